package quarador.phone.com.bjjt_jyb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 拍照模块: one slot of the scene-photo screen. The pm_type attribute says what it holds: a
 * photo (placeholder picture and caption; the taken photo replaces the picture), a video (the
 * video plays in the slot) or a voice recording (record button, label and play button). A photo or
 * video slot is tapped as a whole; the record bar's own controls take their taps.
 */
public class PicModule extends LinearLayout {

    public static final int TYPE_PHOTO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_RECORD = 2;

    /** Longest side a taken photo is decoded to for the slot. */
    private static final int MAX_DECODE_SIDE = 800;

    private final int type;
    private final ImageView iv_pic;
    private final VideoView vv_video;
    private final TextView tv_text;
    private final ImageView iv_record;
    private final ImageView iv_recordplay;
    private final Button bt_record;

    public PicModule(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_picmodule, this);
        iv_pic = (ImageView) findViewById(R.id.pm_iv_pic);
        vv_video = (VideoView) findViewById(R.id.pm_vv_video);
        tv_text = (TextView) findViewById(R.id.pm_tv_text);
        iv_record = (ImageView) findViewById(R.id.pm_iv_record);
        iv_recordplay = (ImageView) findViewById(R.id.pm_iv_recordplay);
        bt_record = (Button) findViewById(R.id.pm_bt_record);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PicModule);
        type = ta.getInt(R.styleable.PicModule_pm_type, TYPE_PHOTO);
        tv_text.setText(ta.getString(R.styleable.PicModule_pm_text));
        int src = ta.getResourceId(R.styleable.PicModule_pm_src, 0);
        ta.recycle();
        if (src != 0) {
            iv_pic.setImageResource(src);
        }

        if (type == TYPE_VIDEO) {
            iv_pic.setVisibility(GONE);
            vv_video.setVisibility(VISIBLE);
        } else if (type == TYPE_RECORD) {
            findViewById(R.id.pm_rl_pic).setVisibility(GONE);
            tv_text.setVisibility(tv_text.getText().length() > 0 ? VISIBLE : GONE);
            findViewById(R.id.pm_ll_record).setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return type != TYPE_RECORD;
    }

    /** Shows a placeholder picture and the caption of the slot. */
    public void setModleParameter(int resId, String text) {
        iv_pic.setImageResource(resId);
        tv_text.setText(text);
    }

    /** Shows the photo taken for this slot; a file that cannot be decoded changes nothing. */
    public void setModuleBackground(String filePath) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap != null) {
            iv_pic.setImageBitmap(bitmap);
        }
    }

    public ImageView getIv_pic() {
        return iv_pic;
    }

    public VideoView getVv_video() {
        return vv_video;
    }

    public ImageView getIv_record() {
        return iv_record;
    }

    public ImageView getIv_recordplay() {
        return iv_recordplay;
    }

    public Button getBt_record() {
        return bt_record;
    }
}
