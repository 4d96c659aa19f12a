/*
 * Builds a plain vertical list with two map rows and a cancel row. Each row's tag carries its map
 * code. On a tap, a map row with a registered listener reports its code, while the cancel row, or
 * any row with no listener, closes the dialog.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选择用哪个地图导航: 百度地图(0)或高德地图(1), 选中的交给OnSelectPhotoListener
 */
public class SelectMapDialog extends Dialog implements View.OnClickListener {

    /**
     * These codes are what the listener receives and what the row tags hold.
     */
    public static final int BAIDU_MAP = 0;
    public static final int GAODE_MAP = 1;

    private OnSelectPhotoListener mListener;

    public SelectMapDialog(Activity context, int theme) {
        super(context, theme);
    }

    public void setOnSelectPhotoListener(OnSelectPhotoListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout body = new LinearLayout(getContext());
        body.setOrientation(LinearLayout.VERTICAL);
        body.setBackgroundColor(Color.WHITE);
        body.addView(item("百度地图", BAIDU_MAP, Color.parseColor("#287AC4")));
        body.addView(item("高德地图", GAODE_MAP, Color.parseColor("#287AC4")));
        // Tag -1 marks the cancel row, which onClick treats as "close without selecting".
        body.addView(item("取消", -1, Color.GRAY));
        setContentView(body);
    }

    private TextView item(String text, int mapType, int color) {
        TextView view = new TextView(getContext());
        // Converts 14dp to pixels; at density 2.0 this gives 28px vertical padding and 84px
        // horizontal padding.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getContext().getResources().getDisplayMetrics());
        view.setPadding(pad * 3, pad, pad * 3, pad);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(16);
        view.setTextColor(color);
        view.setText(text);
        view.setTag(mapType);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int mapType = (Integer) v.getTag();
        // Selecting a map does not dismiss the dialog here, so closing it is left to the listener.
        if (mapType >= 0 && mListener != null) {
            mListener.onSelect(mapType);
        } else {
            dismiss();
        }
    }

    public interface OnSelectPhotoListener {
        void onSelect(int mapType);
    }
}
