/*
 * Shows a full-screen landscape camera preview, with a top caption, a bottom caption and an
 * optional overlay image taken from the launching intent. The camera is opened when the preview
 * surface is created and released when it is destroyed. Tapping the preview focuses the camera and
 * shows a marker for two seconds. The shutter button captures a JPEG, writes it to a file and
 * returns its path to the caller as the activity result, then finishes. The flag safeToTakePicture
 * gates both capture and autofocus: it is set once preview is running and cleared while a capture
 * is in progress.
 */
package com.quarador.kckppicture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@SuppressLint("HandlerLeak")
public class HeNanSurfaceViewCameraActivity extends Activity implements OnTouchListener, OnClickListener {

    private SurfaceView sv_camera;
    private Camera mCamera;
    private SurfaceHolder mHolder;
    private ImageView iv_photo;
    private ImageView iv_flash;
    private ImageView tv_return;
    private TextView tv_title;
    private TextView tv_title_bottom;
    private ImageView iv_frame;
    private String title;
    private String titleBottom;
    private String backgroundImage;
    private float focusX;
    private float focusY;
    private ImageView imageBox;
    private Bitmap focus_bitmap;
    private RelativeLayout fl_sv;
    private Bundle mBundle;
    private String absolutePath;
    private int midX;
    private int midY;

    public int resultCode = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws when the title
        // feature is requested.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);  //横屏显示
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题
        setContentView(R.layout.custome_camera_layout);
        // initView has to run first, because initdata writes into the text and image views that
        // initView looks up.
        initView();
        initdata();
    }

    /**
     * Without extras the captions keep their layout defaults; a missing or empty caption is shown
     * as "", and the overlay is shown only when a URL is given.
     */
    private void initdata() {
        Intent intent = getIntent();
        if (intent != null) {
            mBundle = intent.getExtras();
            if (mBundle != null) {
                title = mBundle.getString("title");
                titleBottom = mBundle.getString("titleBottom");
                backgroundImage = mBundle.getString("backgroundImage");
                if (PictureStringUtils.isEmpty(title))
                    title = "";
                if (PictureStringUtils.isEmpty(titleBottom))
                    titleBottom = "";
                tv_title.setText(title);
                tv_title_bottom.setText(titleBottom);
                if (!PictureStringUtils.isEmpty(backgroundImage)) {
                    iv_frame.setVisibility(View.VISIBLE);
                    // Picasso loads the overlay in the background and sets it on iv_frame when the
                    // load finishes.
                    Picasso.with(this).load(backgroundImage).into(iv_frame);
                } else {
                    iv_frame.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Stores the screen centre, for example 960 and 540 on a 1920x1080 display, then wires up the
     * views, and ties the camera's lifetime to the preview surface's callbacks.
     */
    private void initView() {
        WindowManager windowManager = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics(); // 创建对象
        windowManager.getDefaultDisplay().getMetrics(metrics); // 获取屏幕的宽高
        setMidX(metrics.widthPixels / 2);
        setMidY(metrics.heightPixels / 2);

        fl_sv = (RelativeLayout) findViewById(R.id.fl_sv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title_bottom = (TextView) findViewById(R.id.tv_title_bottom);
        iv_frame = (ImageView) findViewById(R.id.iv_frame);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_flash = (ImageView) findViewById(R.id.iv_flash);
        tv_return = (ImageView) findViewById(R.id.tv_return);
        sv_camera = (SurfaceView) findViewById(R.id.sv_camera);
        fl_sv.setOnTouchListener(this);
        iv_photo.setOnClickListener(this);
        iv_flash.setOnClickListener(this);
        tv_return.setOnClickListener(this);
        mHolder = sv_camera.getHolder();
        mHolder.addCallback(new Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // 释放摄像头资源
                releasecamera();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Camera.open returns null when the device has no back-facing camera; that
                    // case and any exception both lead to the settings dialog, unless the activity
                    // is already finishing.
                    mCamera = Camera.open();
                    if (mCamera == null) {
                        if (!isFinishing()) {
                            showAlertDialog(getString(R.string.crmerastate));
                        }
                    } else
                        initCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        showAlertDialog(getString(R.string.crmerastate));
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // Asks for a focus on each size change; this does nothing until initCamera has
                // started preview and set the flag.
                CameraAutoForcus();
            }
        });
        // 设置surfaceview不维护自己的缓冲区
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // 初始化相机
    @SuppressLint("InlinedApi")
    protected void initCamera() {
        try {
            if (mCamera != null) {
                Camera.Parameters param = mCamera.getParameters();
                // 640x480 is set only where the camera offers it, because an unsupported size makes
                // setParameters fail; otherwise the camera's own sizes stay.
                Camera.Size size = mCamera.new Size(640, 480);
                if (param.getSupportedPreviewSizes().contains(size))
                    param.setPreviewSize(640, 480); // 设置预览大小
                if (param.getSupportedPictureSizes().contains(size))
                    param.setPictureSize(640, 480); // 设置照片尺寸
                param.setJpegQuality(100);
                param.setPictureFormat(PixelFormat.JPEG);
                // Flash starts off, which matches flashFlag starting true, meaning the next flash
                // tap turns the torch on.
                param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                List<String> focusModes = param.getSupportedFocusModes();
                // Auto focus mode is chosen only where the camera supports it; otherwise the
                // camera's default focus mode stays.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }
                mCamera.setParameters(param);
                mCamera.setPreviewDisplay(mHolder); // 设置使用哪个surfaceview做预览
                // 开始预览
                mCamera.startPreview();
                // Preview is running now, so capture and focus requests are allowed from here on.
                safeToTakePicture = true;
                if (mCamera != null) {
                    // Cancels any focus still running, so the first tap starts from a clear state.
                    mCamera.cancelAutoFocus();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With no open camera the touch is not consumed.
        if (mCamera == null)
            return false;
        // Only the initial press starts a focus; returning true still consumes the move and up
        // events of the same gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                focusX = event.getX();
                focusY = event.getY();
                startFocus(focusX, focusY);
                break;
        }
        return true;
    }

    /**
     * true means the torch is off and the next flash tap turns it on.
     */
    boolean flashFlag = true;

    /**
     * Only one marker is shown at a time, centred on the touch point; a 100x100 marker tapped at
     * (500,300) is placed at (450,250), and the delayed message 1 removes it after 2000 ms.
     */
    private void startFocus(float x, float y) {
        if (imageBox != null) {
            fl_sv.removeView(imageBox);
            imageBox = null;
        }
        imageBox = new ImageView(this);
        focus_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.touch_focus);
        imageBox.setImageBitmap(focus_bitmap);
        imageBox.setAlpha(0.0F);
        imageBox.setX(x - focus_bitmap.getWidth() / 2);
        imageBox.setY(y - focus_bitmap.getHeight() / 2);
        imageBox.setAlpha(1.0F);
        fl_sv.addView(imageBox);
        // 自动对焦
        CameraAutoForcus();
        mHandler.sendEmptyMessageDelayed(1, 2000);
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared right after takePicture is called, so further taps are ignored until
        // MyPictureCallBack restarts preview and sets it again.
        if (v.getId() == R.id.iv_photo) {
            // 拍照
            if (safeToTakePicture) {
                TakeAndSavePicture();
                safeToTakePicture = false;
            }

        } else if (v.getId() == R.id.iv_flash) {
            try {
                // flashFlag flips only after setParameters succeeds, so if the call throws on a
                // device without a flash, the next tap tries the same mode again.
                if (flashFlag) {
                    iv_flash.setSelected(true);
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                        mCamera.setParameters(parameters);
                    }
                    flashFlag = false;
                } else {
                    iv_flash.setSelected(false);
                    if (mCamera != null) {
                        Camera.Parameters parameters = mCamera.getParameters();
                        parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                        mCamera.setParameters(parameters);
                    }
                    flashFlag = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                PictureUIUtils.showToast(this, "对不起没有获取到您设备的闪光灯，请直接拍照");
            }
        } else if (v.getId() == R.id.tv_return) {
            finish();
        }
    }


    /**
     * Removes the focus marker before capture; only the JPEG callback is passed, and the shutter
     * callback does nothing.
     */
    private void TakeAndSavePicture() {
        if (imageBox != null) {
            imageBox.setAlpha(0.0F);
            if (fl_sv != null)
                fl_sv.removeView(imageBox);
        }
        if (mCamera != null)
            mCamera.takePicture(new ShutterCallback() {

                @Override
                public void onShutter() {

                }
            }, null, new MyPictureCallBack());
    }

    /**
     * The dialog cannot be dismissed by tapping outside it: the negative button closes this
     * screen, and the positive button opens system settings and then closes it.
     */
    protected void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.hint));
        builder.setMessage(message);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
                finish();
            }
        });

        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    /**
     * Set by initCamera and MyPictureCallBack, and cleared by onClick while a capture is in
     * progress.
     */
    private boolean safeToTakePicture = false;

    /**
     * Releases the focus lock only after a successful focus; a failed focus is left as is.
     * autoFocus needs a running preview too, so it waits for the same flag as the shutter.
     */
    private void CameraAutoForcus() {
        if (mCamera != null && safeToTakePicture) {
            mCamera.autoFocus(new AutoFocusCallback() {

                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success && mCamera != null) {

                        mCamera.cancelAutoFocus();

                    }
                }
            });
        }
    }

    /**
     * 保存照片到SD卡
     */

    public boolean SavePicturetoSdcard(byte[] data) {
        // Returns true only when writeFile reports success; null or empty data returns false and
        // leaves absolutePath unchanged.
        boolean success = false;
        if (data != null) {
            if (!data.equals("") && data.length > 0) {
                try {
                    // The file goes in the "KCKP" directory from PictureFileUtils.getDir, with a
                    // name from dateformaterfilename; absolutePath is set before writing so the
                    // picture callback can return it.
                    String dir = PictureFileUtils.getDir("KCKP", this);
                    File file = new File(dir, PictureFileUtils.dateformaterfilename());
                    absolutePath = file.getAbsolutePath();
                    success = PictureFileUtils.writeFile(data, absolutePath, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                    PictureUIUtils.showToast(this, "照片拍摄出错请重新拍此张照片");
                }
            }
        }
        return success;
    }

    // 释放资源
    private void releasecamera() {
        // Preview is stopped before the camera is released, and the field is nulled so onDestroy
        // and other callbacks see that no camera is open.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            System.gc();
        }
    }

    /**
     * On a successful save, sendImage sets the result and finishes; preview is restarted and
     * capture re-enabled in either case, so a failed save still allows another shot.
     */
    class MyPictureCallBack implements PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (SavePicturetoSdcard(data))
                sendImage(absolutePath);
            mCamera.startPreview();
            safeToTakePicture = true;
        }
    }

    /**
     * Message 1, sent by startFocus, hides and removes whichever marker is showing when the
     * message arrives.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (imageBox != null) {
                        imageBox.setAlpha(0.0F);
                        if (fl_sv != null)
                            fl_sv.removeView(imageBox);
                    }
                    break;
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (focus_bitmap != null) {
            focus_bitmap.recycle();
            focus_bitmap = null;
        }
        if (iv_frame != null) {
            iv_frame = null;
        }
        if (mCamera != null) {
            releasecamera();
            mCamera = null;
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * 对照片进行压缩（按照分辨率）
     *
     * @param data
     * @return
     */
    private byte[] minData(byte[] data) {
        Bitmap oldimgeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap imgeBitmap = bitmapNewWaH(oldimgeBitmap);
        return BitmaptoBytes(imgeBitmap);
    }

    /**
     * Returns the saved path under the key "image" with RESULT_OK, then closes the screen.
     */
    public void sendImage(String path) {
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putString("image", path);
        intent.putExtras(b);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public int getMidX() {
        return midX;
    }

    public void setMidX(int midX) {
        this.midX = midX;
    }

    public int getMidY() {
        return midY;
    }

    public void setMidY(int midY) {
        this.midY = midY;
    }

    /**
     * 按分辨率进行压缩
     *
     * @param imgeBitmap
     * @return
     */
    private Bitmap bitmapNewWaH(Bitmap imgeBitmap) {
        // 获得图片的宽高
        int oldWidth = imgeBitmap.getWidth();
        int oldHeight = imgeBitmap.getHeight();
        // 设置想要的大小
        int times = oldWidth / 640;
        int newWidth = 640;
        int newHeight = oldHeight / times;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / oldWidth;
        float scaleHeight = ((float) newHeight) / oldHeight;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbitmap = Bitmap.createBitmap(imgeBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
        Log.e("test", newbitmap.getWidth() + ":" + newbitmap.getHeight());
        return newbitmap;
    }

    /**
     * Bitmap转byte[]
     *
     * @param bm
     * @return
     */
    private byte[] BitmaptoBytes(Bitmap bm) {
        // The whole JPEG is encoded into memory at quality 100.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }
}
