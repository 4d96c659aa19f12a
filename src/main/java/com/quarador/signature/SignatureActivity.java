/*
 * Runs a full-screen signature pad. PaintView records finger strokes as a Path and commits each
 * finished stroke into an off-screen bitmap. The confirm button compresses that bitmap to JPEG,
 * writes it to a file and returns the file path as the "signaturePath" extra with RESULT_OK. The
 * nested view and the activity share state: width and height must be read before PaintView is
 * built, PaintView.init fills chmap for onClick to read later, and touch moves set ismove, which
 * the rewrite button clears and confirm requires.
 */
package com.quarador.signature;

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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.kckpsignature.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class SignatureActivity extends Activity implements View.OnClickListener {
	private Button signature_btn1, signature_btn2;// 重写按钮与确定按钮
	private RelativeLayout signature_rl;
	private FrameLayout frameLayout;
	private TextView tv_title;
	private LinearLayout btn_back;

	private PaintView mView;

	private String absolutePath;

	private int width;
	private int height;

	/**
	 * Holds two entries, {width, height}: the screen size from getThisWindow, or the 160:90
	 * multiple from changeBitmapWHBig when init replaces it.
	 */
	private int[] chmap;

	/**
	 * Becomes true only after a move point lands more than 2 px from both the left and top edges;
	 * confirm refuses to save until then.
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
		signature_btn1 = (Button) findViewById(R.id.signature_btn1);
		signature_btn2 = (Button) findViewById(R.id.signature_btn2);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (LinearLayout) findViewById(R.id.hn_btn_back);
		signature_rl = (RelativeLayout) findViewById(R.id.signature_rl);
		frameLayout = (FrameLayout) findViewById(R.id.signatureview);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// width and height are assigned first because the PaintView constructor reaches
		// changeBitmapWHBig, which divides them.
		mView = new PaintView(this);
		frameLayout.addView(mView);
	}

	/**
	 * Passing false detaches the activity from each view that is present; null views are skipped.
	 */
	private void regEvent(boolean b) {
		if (signature_btn1 != null)
			signature_btn1.setOnClickListener(b ? this : null);
		if (signature_btn2 != null)
			signature_btn2.setOnClickListener(b ? this : null);
		if (tv_title != null)
			tv_title.setOnClickListener(b ? this : null);
		if (btn_back != null)
			btn_back.setOnClickListener(b ? this : null);
		if (signature_rl != null)
			signature_rl.setOnClickListener(b ? this : null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		signature_btn1 = null;
		signature_btn2 = null;
		tv_title = null;
		btn_back = null;
		signature_rl = null;
		mView = null;
		frameLayout = null;
	}

	@Override
	public void onClick(View v) {
		// Back finishes without calling setResult, so the caller gets no signature path.
		if (v.getId() == R.id.hn_btn_back) {
			this.onDestroy();
			finish();
		}
		if (v.getId() == R.id.signature_btn1) {
			// Clearing the flag together with the canvas makes confirm demand a fresh stroke.
			ismove = false;
			mView.clear();
		}
		if (v.getId() == R.id.signature_btn2) {
			if (!ismove) {
				SignatureUtils.showToast(this, "请签名后再点击确定");
			} else {
				Bitmap b = mView.getCachebBitmap();
				Bitmap newbitmap = null;
				// chmap holds whatever init left in it. Integer division gives 1 only when height
				// is at least width and below twice it, e.g. 1920/1080 = 1; for a 160:90 multiple
				// such as 3360x1890 it gives 0.
				int changew = chmap[1] / chmap[0];
				if (changew == 1)
					newbitmap = changeBitmapWH(b);
				else
					newbitmap = b;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 keeps JPEG loss lowest; the white fill from init gives the image a
				// solid background, since JPEG stores no alpha.
				newbitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] bitmapBytes = baos.toByteArray();

				// absolutePath is assigned inside the save, so the save has to run before the path
				// is put into the result. When the file is not written the pad stays open, so the
				// user can confirm again.
				if (!SaveBitmaptoSdcard(bitmapBytes)) {
					return;
				}

				Intent intent = new Intent();// 创建Intent对象
				Bundle bundle = new Bundle();// 创建Bundle对象
				bundle.putString("signaturePath", absolutePath);// 装入数据
				intent.putExtras(bundle);// 把Bundle塞入Intent里面

				setResult(RESULT_OK, intent);// 设置返回数据
				this.onDestroy();
				finish();
			}
		}
		else if (v.getId() == R.id.signature_rl) {	
			// Tapping the placeholder layout swaps it out for the drawing frame.
			signature_rl.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);		
			mView.requestFocus();
		}
	}

	/**
	 * Shows the cached bitmap plus the stroke in progress; cachebBitmap holds every committed
	 * stroke and is what confirm saves.
	 */
	class PaintView extends View {
		private Bitmap cachebBitmap;
		private Canvas cacheCanvas;
		private Path path;
		private Paint paint;
		private float cur_x, cur_y;

		public Bitmap getCachebBitmap() {
			return cachebBitmap;
		}

		public PaintView(Context context) {
			super(context);
			init(); // 初始化
		}

		private void init() {

			chmap = getThisWindow();

			paint = new Paint(); // 初始化画笔
			paint.setAntiAlias(true);// 抗锯齿
			paint.setStrokeWidth(25);// 默认像素
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);// 默认是黑色；
			
			path = new Path(); // 初始化路径
			// On a 1080x1920 screen the quotient is 1, so the cache is sized by changeBitmapWHBig
			// to 3360x1890 instead of the screen size; a 1920x1080 screen gives 0 and keeps
			// 1920x1080.
			int changew = chmap[1] / chmap[0];
			if (changew == 1)
				chmap = changeBitmapWHBig();
			cachebBitmap = Bitmap.createBitmap(chmap[0], chmap[1],
					Bitmap.Config.ARGB_8888);

			Log.e("test",cachebBitmap.getWidth()+":::"+cachebBitmap.getHeight());
			
			cacheCanvas = new Canvas(cachebBitmap);
			// Starting from white means untouched areas come out white in the saved JPEG.
			cacheCanvas.drawColor(getResources().getColor(R.color.White));

		}

		/**
		 * 清屏
		 */
		public void clear() {
			if (cacheCanvas != null) {
				// Painting the whole cache white erases every committed stroke; the colour is then
				// set back to black for later strokes.
				paint.setColor(Color.WHITE);
				cacheCanvas.drawPaint(paint);
				paint.setColor(Color.BLACK);
				cacheCanvas.drawColor(Color.WHITE);
				invalidate();
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if ((cachebBitmap != null) && (!cachebBitmap.isRecycled())) {
				canvas.drawBitmap(cachebBitmap, 0, 0, null);
			}
			// The uncommitted path is drawn on top, so the stroke shows while the finger is still
			// moving.
			canvas.drawPath(path, paint);

		}

		Bitmap newBitmap;
		Canvas newCanvas;

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The cache only ever grows. If it already covers the new view size nothing happens;
			// otherwise a larger bitmap is made and the old content is copied at the origin, e.g.
			// a 3360x1890 cache and a 1080x2000 view give 3360x2000.
			int curW = cachebBitmap != null ? cachebBitmap.getWidth() : 0;
			int curH = cachebBitmap != null ? cachebBitmap.getHeight() : 0;
			if (curW >= w && curH >= h) {
				return;
			}

			if (curW < w)
				curW = w;
			if (curH < h)
				curH = h;

			Bitmap oldBitmap = cachebBitmap;
			// RGB_565 has no alpha channel, unlike the ARGB_8888 cache made in init.
			newBitmap = Bitmap.createBitmap(curW, curH, Bitmap.Config.RGB_565);
			newCanvas = new Canvas();
			
			newCanvas.setBitmap(newBitmap);
			if (cachebBitmap != null)
				newCanvas.drawBitmap(cachebBitmap, 0, 0, null);
			cachebBitmap = newBitmap;
			cacheCanvas = newCanvas;

			// The replaced cache is recycled; the new one stays in use.
			if ((oldBitmap != null) && (!oldBitmap.isRecycled())) {
				newCanvas = null;
				oldBitmap.recycle();
				newBitmap = null;
			}
		}

		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// DOWN starts a new sub-path at the touch point.
				cur_x = x;
				cur_y = y;
				path.moveTo(cur_x, cur_y);
			}
				break;
			case MotionEvent.ACTION_UP: {
				// UP commits the stroke into the cache bitmap and empties the path, so onDraw no
				// longer draws it separately.
				cacheCanvas.drawPath(path, paint);
				path.reset();
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				// Each move curves from the previous point to the new one, using the previous
				// point as the control point.
				path.quadTo(cur_x, cur_y, x, y);
				cur_x = x;
				cur_y = y;
				if (cur_x > 2) {
					if (cur_y > 2) {
						ismove = true;
					}
				}
			}
				break;
			default:
				break;
			}
			invalidate();
			return true;

		}

	}

	/**
	 * 保存图片到sd卡
	 */
	@SuppressWarnings("unused")
	private boolean SaveBitmaptoSdcard(byte[] data) {
		// Returns true only when data is non-empty and writeFile reports success; each failure
		// shows a toast and returns false, which keeps the pad open.
		boolean success = false;
		try {
			if (null != data && !data.equals("") && data.length > 0) {
				String dir = SignatureUtils.getDir("KCKP", this);
				File file = new File(dir, SignatureUtils.dateformaterfilename());
				// absolutePath is set before the write, so it changes even when the write fails.
				absolutePath = file.getAbsolutePath();
				success = SignatureUtils.writeFile(data, absolutePath, false);
				if (!success) {
					SignatureUtils.showToast(this, "签名保存失败，请重新点击确定");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SignatureUtils.showToast(this, "照片拍摄出错请重新拍此张照片");
			success = false;
		}
		return success;
	}

	/**
	 * 将bitmap图片的宽高缩放为160x90
	 */
	private Bitmap changeBitmapWH(Bitmap b) {
		// 得到图片的宽，高
		int width = b.getWidth();
		int height = b.getHeight();
		int size = 1;
		// The output is a fixed 160x90; size multiplies both sides.
		int newWidth = size * 160;
		int newHeight = size * 90;
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		// Width and height scale independently, so the aspect ratio is not kept: a 1080x1920
		// bitmap gets factors of about 0.148 and 0.047 and becomes 160x90.
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap changeBitmap = Bitmap.createBitmap(b, 0, 0, width, height,
				matrix, true);
		Log.e("test",changeBitmap.getWidth()+"???"+changeBitmap.getHeight());
		return changeBitmap;
	}

	/**
	 * 按160:90的比例取屏幕宽高倍数中较大者放大
	 */
	private int[] changeBitmapWHBig() {
		int newWidth = 160;
		int newHeight = 90;
		int size = 1;
		// These are the integer quotients of the screen size by 160 and 90, and the larger one
		// becomes the multiplier. For 1080x1920, sw = 6 and sh = 21, giving 3360x1890, larger than
		// the screen.
		int sw = width / newWidth;
		int sh = height / newHeight;
		if (sw <= sh) {
			size = sh;
		} else {
			size = sw;
		}

		int[] changeWH = new int[2];
		changeWH[0] = newWidth * size;
		changeWH[1] = newHeight * size;
		return changeWH;
	}

	/**
	 * 获取当前窗口宽高
	 */
	@SuppressWarnings("deprecation")
	private int[] getThisWindow() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// Reads the display size through the deprecated Display getters, independent of the view's
		// own size.
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		int[] chm = new int[2];
		chm[0] = width;
		chm[1] = height;
		return chm;
	}
}
