/*
 * Preview dialog that shows one image passed in by resource id, with a confirm and a cancel
 * button. builder() inflates the layout, applies the image and wires both buttons, so it must run
 * before show() or dismiss(). Each button calls its matching method on the listener and then
 * dismisses; setOnitemsel() must be called before either button is pressed.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import quarador.phone.com.bjjt_jyb.R;

public class AlertDialogSelaccidenttype {
    private AlertDialogRecord2 dialog;
    private Button bt_popsel;
    private Button bt_sec2;

    private Context context;
    private Display display;

    /**
     * Drawable resource applied as the background of the preview image in builder().
     */
    private final int resourceId;

    public AlertDialogSelaccidenttype(Context context, int resourceId) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.resourceId = resourceId;
    }

    public AlertDialogSelaccidenttype builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.pub_popwindow_selaccident,
                null);
        // 获取自定义Dialog布局中的控件
        bt_popsel = (Button) view.findViewById(R.id.bt_popsel);
        bt_sec2 = (Button) view.findViewById(R.id.bt_sec2);
        ImageView iv_popSec = (ImageView) view.findViewById(R.id.iv_popSec);

        //得到传入的id
        iv_popSec.setBackgroundResource(resourceId);

        // 定义Dialog布局和参数
        dialog = new AlertDialogRecord2(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // Calls the listener before dismissing, so the caller updates its state while the dialog
        // is still open; a missing listener throws NullPointerException here.
        bt_popsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onitemsel.onItemsec();
                dialog.dismiss();
            }
        });
        // Cancel path: the caller is told through onItemsecfalse() rather than left without a
        // callback.
        bt_sec2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onitemsel.onItemsecfalse();
                dialog.dismiss();
            }
        });

        // With outside touches and the back key both blocked, only the two buttons can close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);

        return this;
    }

    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }


    public void setOnitemsel(onitemsecl onitemsel) {
        this.onitemsel = onitemsel;
    }

    private onitemsecl onitemsel;

    public interface onitemsecl {
        public void onItemsec();

        public void onItemsecfalse();

    }

}
