/*
 * Self-contained variant of the record dialog that subclasses the back-key-blocking dialog
 * directly instead of wrapping one. The constructor inflates the same text layout and installs it
 * without a title bar, and onCreate() centers the window and sets it to 55% of the display width.
 * setRecordOver() wires the text to a caller's listener followed by dismissal.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import quarador.phone.com.bjjt_jyb.R;

public class AlertDialogRecordTest extends AlertDialogRecord2 {

    private TextView recordTextView;
    private Context context;

    public AlertDialogRecordTest(Context context) {
        super(context);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.pub_popwindow_record,
                null);
        recordTextView = (TextView)  view.findViewById(R.id.public_popup_text);
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);//这里可以调弹出窗口出现的位置
        WindowManager m = getWindow().getWindowManager(); //获取窗口管理
        Display d = m.getDefaultDisplay(); //获得屏幕尺寸
        WindowManager.LayoutParams p = getWindow().getAttributes();//创建窗口参数
        // On a 1080-pixel-wide display this gives (int)(1080 * 0.55) = 594 pixels.
        p.width = (int) (d.getWidth() * 0.55); //宽度设置为屏幕0.55
        getWindow().setAttributes(p); //设置生效
    }

    /**
     * 点击事件
     */
    public AlertDialogRecordTest setRecordOver(
            final View.OnClickListener listener) {
        // With a null listener the text keeps no click handler, so nothing in this class closes
        // the dialog, since the back key is blocked as well.
        if (listener != null) {
            recordTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss();
                }
            });
        }
        return this;
    }
}
