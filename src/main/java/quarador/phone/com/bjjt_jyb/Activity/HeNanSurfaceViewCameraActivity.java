/*
 * Runs a landscape camera screen that previews through a SurfaceView, lets the user tap to focus,
 * toggle the torch and take a JPEG photo, then returns the saved file's path to the calling
 * activity. The surface callback opens the camera when the surface appears, configures and starts
 * preview in initCamera, and releases the camera when the surface is destroyed. The
 * safeToTakePicture flag ties the steps together: it turns true once preview runs, is cleared when
 * the shutter button is pressed, and is set again after the picture callback restarts preview.
 * Focusing and shooting are both gated on that flag.
 */
package quarador.phone.com.bjjt_jyb.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.io.ByteArrayOutputStream;
import java.io.File;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.FileUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/**
 * 添加点击对焦
 * 
 */
@SuppressLint("HandlerLeak")
public class HeNanSurfaceViewCameraActivity extends Activity implements OnTouchListener, OnClickListener
{

	private ImageView iv_photo;
	public int resultCode = 110;
	private RelativeLayout fl_sv;
	private SurfaceView sv_camera;
	private SurfaceHolder mHolder;
	private ImageView iv_frame;
	private TextView tv_title,tv_title_bottom;
	private ImageView iv_flash, tv_return;
	/**
	 * True means the next flash tap turns the torch on; false means it turns it off. It flips on
	 * every tap even without an open camera, so the button's selected state always follows it.
	 */
	boolean flashFlag = true;
	/**
	 * Set by SavePicturetoSdcard just before writing, then read by the picture callback to report
	 * where the photo went.
	 */
	private String absolutePath;
	/**
	 * 获取中心点的X位置
	 */
	private int midX;
	/**
	 * 获取中心点Y的位置
	 */
	private int midY;
	/**
	 * 点击的图片
	 */
	private ImageView imageBox;
	/**
	 * 点击的X位置
	 */
	private float focusX;
	/**
	 * 点击的Y位置
	 */
	private float focusY;
	/**
	 * 聚焦图片
	 */
	private Bitmap focus_bitmap;
	private Bundle mBundle;
	private String title;
	private String titleBottom;
	private int backGroundResourceId;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Landscape is requested before the layout is inflated.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custome_camera_layout);
		initView();
		initdata();
	}

	/**
	 * 获取外面传递过来的标题等数据源
	 */
	private void initdata()
	{
		// With no extras, the title views and frame overlay keep whatever the layout defines.
		Intent intent = getIntent();
		if (intent != null)
		{
			mBundle = intent.getExtras();
			if (mBundle != null)
			{
				title = mBundle.getString("title");
				titleBottom = mBundle.getString("titleBottom");
				// A resource id of 0 means no overlay was supplied, which hides the frame image
				// below.
				backGroundResourceId = mBundle.getInt("backGroundResourceId", 0);
				// Missing or empty titles are replaced by "" before being shown.
				if (StringUtils.isEmpty(title))
				{
					title = "";
				}
				if (StringUtils.isEmpty(titleBottom))
				{
					titleBottom = "";
				}
				tv_title.setText(title);
				tv_title_bottom.setText(titleBottom);
				if (backGroundResourceId != 0)
				{
					iv_frame.setVisibility(View.VISIBLE);
					iv_frame.setImageResource(backGroundResourceId);
				} else
				{
					iv_frame.setVisibility(View.GONE);
				}
			}
		}

	}

	private void initView()
	{
		// 获取屏幕的宽和高的像素点
		WindowManager wm = (WindowManager) getApplication().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// Halves of the screen size in pixels, e.g. 1920x1080 gives 960 and 540.
		setMidX(dm.widthPixels / 2);
		setMidY(dm.heightPixels / 2);
		/***************************************************************************************************************/
		fl_sv = (RelativeLayout) findViewById(R.id.fl_sv);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_bottom = (TextView) findViewById(R.id.tv_title_bottom);
		iv_frame = (ImageView) findViewById(R.id.iv_frame);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);
		iv_flash = (ImageView) findViewById(R.id.iv_flash);
		tv_return = (ImageView) findViewById(R.id.tv_return);
		sv_camera = (SurfaceView) findViewById(R.id.sv_camera);
		// Touches are taken on the container that also receives the focus indicator, so event
		// coordinates can position the indicator directly.
		fl_sv.setOnTouchListener(this);
		iv_photo.setOnClickListener(this);
		iv_flash.setOnClickListener(this);
		tv_return.setOnClickListener(this);
		mHolder = sv_camera.getHolder();
		mHolder.addCallback(new Callback()
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				releasecamera();
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder)
			{
				try
				{
					// Camera.open() with no argument opens the first back-facing camera and
					// returns null if the device has none; both that case and an exception lead to
					// the settings dialog.
					mCamera = Camera.open();// 打开相机
					if (mCamera == null)
					{
						if (!isFinishing())
						{
							showAlertDialog(getString(R.string.crmerastate));
						}
					} else
					{
						initCamera();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					if (!isFinishing())
					{
						showAlertDialog(getString(R.string.crmerastate));
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
			{
				// Has no effect until initCamera has started preview, because CameraAutoForcus
				// checks safeToTakePicture.
				CameraAutoForcus();// 实现自动聚焦
			}

		});
		// 实现该方法表示该surface拥有自己的缓冲区
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * True only while a preview is running and no capture is pending.
	 */
	private boolean safeToTakePicture = false;
	private Camera mCamera;

	@SuppressLint("InlinedApi")
	protected void initCamera()
	{
		try
		{
			if (mCamera != null)
			{
				Parameters param = mCamera.getParameters();// 获取相机参数
				// Preview and picture are both fixed at 640x480; if the device rejects these,
				// setParameters throws, preview is never started and the flag stays false.
				param.setPreviewSize(640, 480);
				param.setPictureSize(640, 480);// 设置大小
				param.setJpegQuality(100); // 设置照片质量
				param.setPictureFormat(ImageFormat.JPEG); // 设置照片格式
				param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				// Auto focus is only chosen when the device lists it; otherwise the default focus
				// mode stays.
				if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
				{
					param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);// 设置自动聚焦模式
				}

				mCamera.setParameters(param); // 将参数设置到相机
				mCamera.setPreviewDisplay(mHolder); // 设置预览
				mCamera.startPreview(); // 开启预览
				// Set only after startPreview succeeded, so taps and the shutter button stay
				// inactive until then.
				safeToTakePicture = true;
				if (mCamera != null)
				{
					mCamera.cancelAutoFocus();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (mCamera == null)
		{
			// Without a camera the touch is not consumed.
			return false;
		}
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				focusX = event.getX();
				focusY = event.getY();
				startFocus(focusX, focusY);
				break;
		}
		// Returning true consumes the gesture so the view keeps receiving its later events.
		return true;
	}

	/**
	 * Replaces any previous indicator, centres a new one on the tap, starts a focus cycle and
	 * schedules the indicator's removal two seconds later.
	 */
	private void startFocus(float touchX, float touchY)
	{
		// touchX, touchY是手指点击时的焦点坐标
		if (imageBox != null)
		{
			fl_sv.removeView(imageBox);
			imageBox = null;
		}
		imageBox = new ImageView(this);
		// 获得对焦图片
		focus_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.touch_focus);
		imageBox.setImageBitmap(focus_bitmap);
		imageBox.setAlpha(0f);
		// 确定对焦图片位置,使对焦图片的中心在手指点击的位置,这样相对友好
		imageBox.setX(touchX - focus_bitmap.getWidth() / 2);
		imageBox.setY(touchY - focus_bitmap.getHeight() / 2);
		imageBox.setAlpha(1f);
		fl_sv.addView(imageBox);
		/*************************************************************************/
		// 实现聚焦
		CameraAutoForcus();
		// Message 1 removes whichever indicator imageBox refers to when it arrives.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * Created on the main thread as an activity field, so messages are handled there and may touch
	 * views.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					if (imageBox != null)
					{
						imageBox.setAlpha(0f);
						if (fl_sv != null)
						{
							fl_sv.removeView(imageBox);
						}
					}
					break;
			}
		};
	};

	/**
	 * 
	 * 开启闪光灯的方法
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_flash:
				try
				{
					if (flashFlag)
					{ // 开
						iv_flash.setSelected(true);
						if (mCamera != null)
						{
							Parameters parameters = mCamera.getParameters();
							// Torch mode keeps the light on continuously during preview rather
							// than firing only at capture.
							parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
							mCamera.setParameters(parameters);
						}
						flashFlag = false;
					} else
					{ // 关
						iv_flash.setSelected(false);
						if (mCamera != null)
						{
							Parameters parameters = mCamera.getParameters();
							parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
							mCamera.setParameters(parameters);
						}
						flashFlag = true;
					}
				} catch (Exception e)
				{
					e.printStackTrace();
					// Devices without a usable flash throw from setParameters, which lands here.
					UiUtil.showToast(this, "对不起没有获取到您设备的闪光灯，请直接拍照");
				}
				break;
			case R.id.iv_photo:
				if (safeToTakePicture)
				{
					TakeAndSavePicture();
					// Cleared right after the capture request so further taps are ignored until
					// the picture callback runs.
					safeToTakePicture = false;
				}
				break;
			case R.id.tv_return:
				finish();
				break;
		}
	}

	private void TakeAndSavePicture()
	{
		// 隐藏并移除对焦图片
		if (imageBox != null)
		{
			imageBox.setAlpha(0f);
			if (fl_sv != null)
			{
				// The indicator is removed before capture so it does not stay on screen after the
				// shot.
				fl_sv.removeView(imageBox);
			}
		}
		if (mCamera != null)
		{
			mCamera.takePicture(new ShutterCallback()
			{
				@Override
				public void onShutter()
				{
				}
			}, null, new MyPictureCallBack());

		}
	}

	/**
	 * Receives the JPEG bytes, since it is passed as the third takePicture callback.
	 */
	class MyPictureCallBack implements PictureCallback
	{
		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			boolean saved = SavePicturetoSdcard(data);
			if (saved)
			{
				// sendImage finishes the activity, so a successful save ends the screen.
				sendImage(absolutePath);
		}
			// Taking a picture stops preview; restarting it and resetting the flag lets the user
			// try again after a failed save.
			mCamera.startPreview();
			safeToTakePicture = true;
	}
	}

	/**
	 * Not cancelable, so the user must pick a button; both finish the activity, and the positive
	 * one opens system Settings first.
	 */
	protected void showAlertDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.hint));
		builder.setMessage(message);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}
		});
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				finish();
			}
		});
		builder.setCancelable(false);
		builder.create();
		builder.show();
	}

	private void CameraAutoForcus()
	{
		// Focusing needs a running preview: safeToTakePicture is false until initCamera has
		// started it and while a picture is being taken.
		if (mCamera != null && safeToTakePicture)
		{
			mCamera.autoFocus(new AutoFocusCallback()
			{
				@Override
				public void onAutoFocus(boolean success, Camera camera)
				{
					// Cancelling after a successful focus ends the cycle so a later tap or surface
					// change can start a fresh one; a failed focus is left as it is.
					if (success)
					{
						if (mCamera != null)
						{
							mCamera.cancelAutoFocus();
						}
					}
				}
			});
		}
	}

	/**
	 * 保存拍照的图片
	 * 
	 * @param data
	 * @return
	 */
	public boolean SavePicturetoSdcard(byte[] data)
	{
		// Null or empty data returns false without touching absolutePath.
		boolean success = false;
		try
		{
			if (data != null && !data.equals("") && data.length > 0)
			{
				// 存储拍照的图片
				String dir = FileUtils.getDir("KCKP", this);
				// The file goes into the directory FileUtils resolves for "KCKP", named by
				// dateformaterfilename.
				File file = new File(dir, FileUtils.dateformaterfilename());
				absolutePath = file.getAbsolutePath();
				// The result is whatever writeFile reports; an exception shows a toast and yields
				// false.
				success = FileUtils.writeFile(data, absolutePath, false);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			UiUtil.showToast(this, "照片拍摄出错请重新拍此张照片");
			success = false;
		}

		return success;
	}

	private void releasecamera()
	{
		if (mCamera != null)
		{
			// Preview is stopped before release, and the field is nulled so every other path sees
			// no camera and returns early.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			System.gc();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (focus_bitmap != null)
		{
			// Recycles the indicator bitmap held in focus_bitmap.
			focus_bitmap.recycle();
			focus_bitmap = null;
		}
		if (iv_frame != null)
		{
		iv_frame = null;
		}
		// Releases the camera here if the surface callback has not already done so.
		if (mCamera != null)
		{
			releasecamera();
			mCamera = null;
		}
		// 回收垃圾
		System.gc();
	}

	@Override
	public void onBackPressed()
	{
		this.finish();
		super.onBackPressed();
	}


	/**
	 * 处理照片尺寸，分份缩略图的
	 * 
	 * @param data
	 * @return
	 */
	private byte[] minData(byte[] data)
	{
		// Decodes the JPEG, scales it to width 640 via bitmapNewWaH and re-encodes it at full
		// quality.
		Bitmap oldimgeBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap imgeBitmap = bitmapNewWaH(oldimgeBitmap);
		return BitmaptoBytes(imgeBitmap);
	}

	public void sendImage(String path)
	{
		// The path travels back in the "image" extra with RESULT_OK for the caller's activity
		// result.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("image", path);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		this.finish();
	}

	public int getMidX()
	{
		return midX;
	}

	public void setMidX(int midX)
	{
		this.midX = midX;
	}

	public int getMidY()
	{
		return midY;
	}

	public void setMidY(int midY)
	{
		this.midY = midY;
	}

	/**
	 * 将图片按宽度640缩放 参数为源图,Bitmap对象
	 */
	private Bitmap bitmapNewWaH(Bitmap sourceBitmap)
	{
		int oldWidth = sourceBitmap.getWidth();
		int oldHeight = sourceBitmap.getHeight();
		// Height is divided by the integer width quotient: 1280x960 gives times 2 and a 640x480
		// result, while 1600x1200 also gives times 2, so height becomes 600 with scales 0.4 and
		// 0.5.
		int times = oldWidth / 640;
		int width = 640;
		int height = oldHeight / times;
		// 计算缩放比例
		float scaleWidth = ((float) width) / oldWidth;
		float scaleHeight = ((float) height) / oldHeight;
		// 创建矩阵对象
		Matrix matrix = new Matrix();
		// 通过矩阵缩放属性
		matrix.postScale(scaleWidth, scaleHeight);
		// Filtering is enabled to smooth the scaled pixels.
		Bitmap newbitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
		Log.e("test", newbitmap.getWidth() + ":" + newbitmap.getHeight());
		return newbitmap;
	}

	/**
	 * 将图片压缩为JPEG并转化为byte
	 * 
	 * @param bm
	 * @return
	 */
	private byte[] BitmaptoBytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail; the whole encoded image is held in memory before
		// being returned.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
