/*
 * Collects a handwritten signature on a full-screen drawing pad and returns it as the path of a
 * saved JPEG file. onCreate builds the views and a PaintView whose strokes go into an off-screen
 * cache bitmap, sized from UiUtil.getWindow() or from the screen metrics. Tapping the cover layout
 * reveals the pad and the rewrite button blanks the cache. Once a stroke has moved, the confirm
 * button may scale the cache down to 160x90, compresses it, writes it through FileUtils and
 * returns the file path as the result extra "bitmap". The screen width and height must be set
 * before PaintView is built, because its init reads them.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.FileUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/**
 * responsibility_signature_main界面
 */
public class SignatureActivity extends Activity implements View.OnClickListener {

    private Button signature_btn1, signature_btn2; //书写版的重写、确认
    private LinearLayout btn_back;
    private TextView tv_title;
    /**
     * Screen size in pixels from the display metrics. changeBitmapWHBig reads these, so initView
     * fills them before the PaintView is created.
     */
    private int width, height;//书写版的宽高
    private RelativeLayout signature_rl;
    private FrameLayout frameLayout;
    /**
     * Set only inside SaveBitmaptoSdcard when non-empty bytes reach it, and null until then.
     */
    private String absolutePath;//签字后保存本地的地址
    /**
     * Size of the cache bitmap as {first, second}, taken from UiUtil.getWindow() in
     * PaintView.init. It is replaced by changeBitmapWHBig when the integer quotient of second by
     * first is 1, and the confirm step tests it again to decide on downscaling.
     */
    private int[] chmap;
    /**
     * Becomes true only once a move event lands beyond 2 pixels on both axes. Confirm refuses to
     * save until then, and rewrite resets it.
     */
    private boolean ismove = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responsibility_signature_main);
        initView();
        regEvent(true);
    }

    private void initView() {
        //确认和重写
        signature_btn1 = (Button) findViewById(R.id.signature_btn1);
        signature_btn2 = (Button) findViewById(R.id.signature_btn2);
        //返回按钮和标题栏
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_back = (LinearLayout) findViewById(R.id.hn_btn_back);

        //整个布局和笔锋所在的布局
        signature_rl = (RelativeLayout) findViewById(R.id.signature_rl);
        frameLayout = (FrameLayout) findViewById(R.id.signatureview);

        /**
         * 初始化笔锋的高宽
         */
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;//随机手机品牌高宽也在变
        height = dm.heightPixels;
        // Constructing the view runs PaintView.init, which allocates the cache bitmap at once,
        // before any layout pass.
        mView = new PaintView(this);
        frameLayout.addView(mView);
    }

    /**
     * With register false the same five views get a null listener. Each is null-checked because
     * onDestroy nulls these fields.
     */
    private void regEvent(boolean register) {
        if (signature_btn1 != null) {
            signature_btn1.setOnClickListener(register ? this : null);
        }
        if (signature_btn2 != null) {
            signature_btn2.setOnClickListener(register ? this : null);
        }
        if (tv_title != null) {
            tv_title.setOnClickListener(register ? this : null);
        }
        if (btn_back != null) {
            btn_back.setOnClickListener(register ? this : null);
        }
        if (signature_rl != null) {
            signature_rl.setOnClickListener(register ? this : null);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.signature_btn1 = null;
        this.signature_btn2 = null;
        this.tv_title = null;
        this.btn_back = null;
        this.signature_rl = null;
        this.mView = null;
        this.frameLayout = null;
    }

    private PaintView mView;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hn_btn_back://返回按钮
                onDestroy();
                finish();
                break;
            // The cover layout hides itself and shows the drawing frame, and focus is requested
            // for the pad.
            case R.id.signature_rl://第一次点击之后，进去书写按钮
                signature_rl.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
                mView.requestFocus();
                break;
            case R.id.signature_btn1://重写
                // Resetting ismove together with the canvas means confirm again needs a fresh
                // stroke.
                ismove = false;
                mView.clear();
                break;
            case R.id.signature_btn2:
                if(!ismove){
                    UiUtil.showToast(this,"请签名后再点击确定");
                }else{
                    // The cache may be larger than chmap if onSizeChanged grew it, so the scaling
                    // step reads the bitmap's own size.
                    Bitmap bitmap = mView.getCachebBitmap();
                    Bitmap newbitmap;
                    //new一个高宽跟手机各方面一样的，所以非常大的。此时要等比压缩成现拍的样式
                     if(chmap[0]/chmap[1] == 1){
                         newbitmap = changeBitmapWH(bitmap);
                     }else{
                         newbitmap = bitmap;
                     }
                    //newbitmap就是压缩好，交给你处理吧
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // JPEG drops the alpha channel. The pad was filled white, so the background
                    // stays white.
                    newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] bitmapBytes = baos.toByteArray();
                    SaveBitmaptoSdcard(bitmapBytes);
                    //页面跳转，保存
                    Intent intent = new Intent();
                    Bundle bitm = new Bundle();
                    // The caller gets the saved file path under the key "bitmap", not the image
                    // bytes.
                    bitm.putString("bitmap", absolutePath);//把签完的图传递过去
                    intent.putExtras(bitm);
                    setResult(RESULT_OK, intent);
                    onDestroy();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Writes the JPEG bytes to a new file in the directory FileUtils.getDir gives for "KCKP",
     * named by FileUtils.dateformaterfilename(), and records its absolute path. It returns what
     * writeFile reports, or false for null or empty bytes, or on an exception, which also shows a
     * toast.
     */
    private boolean SaveBitmaptoSdcard(byte[] bitmapBytes) {
        boolean issuccess = false;
        try {
            if (null != bitmapBytes && !bitmapBytes.equals("") && bitmapBytes.length > 0) {
                String dir = FileUtils.getDir("KCKP", SignatureActivity.this);//文件目录
                File file = new File(dir, FileUtils.dateformaterfilename());//文件名
                absolutePath = file.getAbsolutePath();
                issuccess = FileUtils.writeFile(bitmapBytes, absolutePath, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UiUtil.showToast(SignatureActivity.this, "照片拍摄出错请重新拍此张照片");
        }
        return issuccess;
    }

    /**
     * 把newBitmap压缩成现拍的格式
     */
    private Bitmap changeBitmapWH(Bitmap newBitmap) {
        // 得到图片的宽，高
        int width = newBitmap.getWidth();
        int height = newBitmap.getHeight();
        // 设置想要的大小
        int newWidth = 160;//BASEWIDTH 160  BASEHEIGHT 90
        int newHeight = 90;//图片为160:90
        newWidth = newWidth * 1;
        newHeight = newHeight * 1;
        // 计算缩放比例
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap changeBitmap = Bitmap.createBitmap(newBitmap, 0, 0, width, height, matrix, true);
        Log.e("test", changeBitmap.getWidth() + "???" + changeBitmap.getHeight());
        return changeBitmap;
    }

    /**
     * 获得和现拍同等宽高，并且不被压缩的宽高
     */
    private int[] changeBitmapWHBig() {
        int newWidth = 160;
        int newHeight = 90;
        // Integer ratios: on a 1080x1920 screen widthRatio is 6 and heightRatio is 21. The larger,
        // 21, is taken, giving 3360x1890, a 160:90 size wider than the screen.
        int widthRatio = width / newWidth;
        int heightRatio = height / newHeight;
        int ratio = widthRatio <= heightRatio ? heightRatio : widthRatio;
        newWidth = newWidth * ratio;
        newHeight = newHeight * ratio;
        return new int[]{newWidth, newHeight};
    }

    /**
     * 写字用去的类
     */
    class PaintView extends View {
        private Paint paint;
        private Canvas cacheCanvas;
        /**
         * Holds every finished stroke. onDraw paints it first and the live path over it.
         */
        private Bitmap cachebBitmap;
        /**
         * Holds only the stroke in progress. It is emptied on each ACTION_UP after being drawn
         * into the cache.
         */
        private Path path;
        /**
         * Last touch point, used as the control point of the next curve segment.
         */
        private float cur_x, cur_y;

        public Bitmap getCachebBitmap() {
            return cachebBitmap;
        }

        public PaintView(Context context) {
            super(context);
            init();
        }

        /**
         * 初始化
         */
        private void init() {
            chmap = UiUtil.getWindow();
            paint = new Paint();
            paint.setAntiAlias(true);//防锯齿
            paint.setStrokeWidth(25);//这里改变笔锋粗细
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);//改变笔锋颜色
            path = new Path();
            //判断高宽是否行
            if (chmap[1]/chmap[0] == 1){
                chmap = changeBitmapWHBig();
            }
            // ARGB_8888 costs 4 bytes per pixel, so a 3360x1890 cache takes about 25 MB.
            cachebBitmap = Bitmap.createBitmap(chmap[0], chmap[1], Bitmap.Config.ARGB_8888);
            Log.e("test",cachebBitmap.getWidth()+":::"+cachebBitmap.getHeight());
            cacheCanvas = new Canvas(cachebBitmap);
            cacheCanvas.drawColor(getResources().getColor(R.color.white));//笔锋背景颜色
        }

        /**
         * 清空
         */
        public void clear() {
            // Both the white drawPaint and drawColor blank the whole cache, whatever the paint
            // style. The paint is then set back to black so later strokes draw in black.
            if (cacheCanvas != null) {
                paint.setColor(Color.WHITE);
                cacheCanvas.drawPaint(paint);
                paint.setColor(Color.BLACK);
                cacheCanvas.drawColor(Color.WHITE);
                invalidate();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A recycled bitmap cannot be drawn, hence the check.
            if (cachebBitmap != null && !cachebBitmap.isRecycled()) {//isRecycled 回收
                canvas.drawBitmap(cachebBitmap, 0, 0, null);
            }
            // Drawing the live path on every frame shows a stroke before ACTION_UP commits it to
            // the cache.
            canvas.drawPath(path, paint);
        }

        /**
         * Scratch references used while onSizeChanged builds a larger cache.
         */
        Bitmap newBitmap;
        Canvas newCanvas;

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            //判断cachebBitmap(内存里) 是不是=null，如果不是的话，就返回宽，否则返回0；
            int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
            int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;

            // The cache only grows, to the larger of its own and the view's size on each axis. A
            // 1000x500 cache on a 1080x1700 view becomes 1080x1700, while a 3360x1890 cache stays
            // as is. The replacement uses RGB_565, which has no alpha.
            if (curW < w || curH < h) {
                curW = curW >= w ? curW : w;
                curH = curH >= h ? curH : h;
                newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
                newCanvas = new Canvas();
                newCanvas.setBitmap(newBitmap);
                // The grown part takes the pad's white background, as init gives the first cache.
                newCanvas.drawColor(Color.WHITE);
                Bitmap oldBitmap = cachebBitmap;
                if (cachebBitmap != null) {
                    newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
                }
                cachebBitmap = newBitmap;
                cacheCanvas = newCanvas; //真的对画板进行改造
                // The old bitmap is recycled only after its pixels were copied and the fields
                // point at the new one.
                if (oldBitmap != null && !oldBitmap.isRecycled()) {
                    newCanvas = null;
                    oldBitmap.recycle(); //释放旧的缓存
                    newBitmap = null;
                }
            }

        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    cur_x = x;
                    cur_y = y;
                    path.moveTo(cur_x, cur_y);//定点
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The previous point is the control and the new point the end, so each move
                    // adds one curved segment.
                    path.quadTo(cur_x, cur_y, x, y);//划线
                    cur_x = x;
                    cur_y = y;
                    // This tests the new position, not the distance moved.
                    if (cur_x > 2 && cur_y > 2) {
                        ismove = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Committing the stroke to the cache keeps it after path.reset(), so the reset
                    // must come second.
                    cacheCanvas.drawPath(path, paint);
                    path.reset();
                    break;
            }
            invalidate();
            // Returning true claims the gesture, so the view keeps getting the move and up events.
            return true;
        }

    }
}
