/*
 * Static helpers that build and show the app's dialogs: two-button and one-button HeNanDialog
 * prompts, a spinner progress dialog, AlertDialog builders and a remarks notice laid out in code.
 * The one-button prompt and the progress dialog's label are kept in static fields. missDialog and
 * changeText therefore act on whichever dialog of that kind was created last, and they depend on
 * one having been shown first. The HeNanDialog helpers and the code-built dialogs call show()
 * themselves, while the AlertDialog helpers return a dialog the caller must still show.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarador.android.util.Util;
import com.quarador.android.widget.LBackground;
import com.quarador.android.widget.LButtonBg;
import com.quarador.android.widget.LLinearLayoutView;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.View.HeNanDialog;

public class UiUtils{
   /**
    * Last dialog made by showSingleDialog; each call replaces it, so missDialog only reaches the
    * most recent one while older ones stay on screen untracked.
    */
   private static HeNanDialog dialog1;
    /**
     * Label of the most recent progress dialog, replaced on each showProcessDialogPro call and
     * read by changeText.
     */
    private static TextView textView;
    private HeNanDialog dialog;
    /**
     * Shows a two-button HeNanDialog and returns it so the caller can dismiss it later; a null
     * ResourceId selects the HeNanDialog constructor without a resource argument.
     */
    public static HeNanDialog showDialog(Context context, Integer ResourceId,
                                  String title, String content, String leftStr,
                                  String rightStr, View.OnClickListener leftClick,
                                  View.OnClickListener rightClick)
    {
        HeNanDialog dialog;
        if(ResourceId !=null)
        {
             dialog=new HeNanDialog(context,ResourceId).builder();
        }else {
             dialog=new HeNanDialog(context).builder();
        }
        dialog.setTitle(title);
        // Both flags are switched off for every dialog from this helper, whatever title is passed,
        // so callers cannot turn them back on through this method.
        dialog.setShowTitle(false);
        dialog.setShowEditText(false);
        dialog.setMsg(content);
        // leftStr and leftClick go to the negative button, rightStr and rightClick to the positive
        // one; the short overload below puts its cancel label on the left and its confirm label on
        // the right.
        dialog.setNegativeButton(leftStr,leftClick);
        dialog.setPositiveButton(rightStr, rightClick);
        dialog.show();
        return dialog;
    }
    /**
     * One-button prompt with a fixed title, stored in dialog1 so missDialog can close it; unlike
     * the two-button helper it also calls setCancelable(false).
     */
    public static HeNanDialog showSingleDialog(Context context,Integer ResourceId,
                                                 String content, String login ,
                                                 View.OnClickListener rightClick)
    {   dialog1=null;
        if(ResourceId !=null)
        {
            dialog1=new HeNanDialog(context,ResourceId).builder();
        }else {
            dialog1=new HeNanDialog(context).builder();
        }
        dialog1.setTitle("提示");
        dialog1.setShowTitle(false);
        dialog1.setShowEditText(false);
        dialog1.setMsg(content);
        dialog1.setPositiveButton(login,rightClick);
        dialog1.setCancelable(false);
        dialog1.show();
        return dialog1;
    }
    /**
     * Dismisses the dialog from the latest showSingleDialog call; that call must come first,
     * because dialog1 starts out null.
     */
    public static void missDialog(){
        dialog1.dismiss();
    }
    /**
     * Shortcut for the common confirm case: no resource id, a fixed title, and fixed cancel and
     * confirm labels.
     */
    public static HeNanDialog showDialog(Context context,String content,
                                  View.OnClickListener leftClick,
                                  View.OnClickListener rightClick)
    {
        return showDialog(context,null,"提示",content,"取消","确定", leftClick, rightClick);
    }
    /**
     * Builds a small loading dialog in code: a spinner above a label inside a square content area,
     * shown before it is returned.
     */
    public static Dialog showProcessDialogPro(Context context, String text)
    {
        Dialog processDialog=new Dialog(context,R.style.dialog_style);
        // Touches outside do not dismiss it, but setCancelable is not called, so the back key can
        // still cancel it.
        processDialog.setCanceledOnTouchOutside(false);
        LLinearLayoutView dialogView = new LLinearLayoutView(context);
        // #55000000 is black at alpha 0x55, which is 85 of 255 or about one third, giving a
        // translucent dark panel behind the spinner.
        dialogView.setBackgroundColor(Color.parseColor("#55000000"), LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, LBackground.NO_COLOR, Util.dip2px(context, 5), 0, Color.parseColor("#55000000"));
        dialogView.setGravity(Gravity.CENTER);
        dialogView.setOrientation(LLinearLayoutView.VERTICAL);

        ProgressBar bar = new ProgressBar(context);
        bar.setIndeterminate(true);
        bar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.lcontainerview_anim_loading));
        int w = Util.dip2px(context, 30);
        dialogView.addView(bar, w, w);


            // The label goes into the static field rather than a local so that changeText can
            // update it while the dialog is open.
            textView = new TextView(context);
            textView.setText(text);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(14f);
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setPadding(0, Util.dip2px(context, 10), 0, 0);
            dialogView.addView(textView);

        int widthDialog=Util.dip2px(context,100);
        LLinearLayoutView.LayoutParams dialogLP = new LLinearLayoutView.LayoutParams(widthDialog, widthDialog);

        processDialog.setContentView(dialogView, dialogLP);

        processDialog.show();
        return processDialog;
    }

    /**
     * Updates the label of the most recent progress dialog; showProcessDialogPro must have run
     * first, otherwise textView is still null.
     */
    public static void changeText(String text){
        textView.setText(text);
    }

    /**
     * Same dialog as showMainDialog, with its window moved to the system-alert type so it is not
     * tied to an activity window; it is returned unshown.
     */
    public static AlertDialog showWindowDIalog(Context context, String title,
                                               String message, String negebutton,
                                               String posibutton, DialogInterface.OnClickListener listener){
        final AlertDialog alertDialog=showMainDialog(  context,   title,
                message,  negebutton,
                posibutton,   listener);
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        return  alertDialog;

    }

    /**
     * Creates but does not show an AlertDialog in R.style.AlertDialogStyle; the negative button
     * has no listener, so it only closes the dialog, and listener receives only positive-button
     * clicks.
     */
    public static AlertDialog showMainDialog(Context context, String title,
                                            String message, String negebutton,
                                            String posibutton, DialogInterface.OnClickListener listener)
    {


        AlertDialog.Builder builder=new AlertDialog.Builder(context,R.style.AlertDialogStyle);
        return builder.setTitle(title).setMessage(message).setNegativeButton(negebutton,null)
                .setPositiveButton(posibutton, listener).create();
    }

    /**
     * Shows a white rounded notice with a fixed heading, the given remarks and a single OK button;
     * a null context shows nothing.
     */
    public  static void  showRemarksDialog(Context context,String remarks){
        if(context!=null){

            final Dialog exitDialog=new Dialog(context, R.style.dialog_style);

            // Neither outside touches nor the back key close it, so the OK button's listener is
            // its only way out.
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setCancelable(false);
            int roundRadius = Util.dip2px(context, 10);

            LLinearLayoutView dialogBody = new LLinearLayoutView(context);
            dialogBody.setOrientation(LLinearLayoutView.VERTICAL);
            dialogBody.setBackgroundColor(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), roundRadius, 0, Color.parseColor("#ffffff"));

            int  pad=Util.dip2px(context, 10);
            TextView setTitle= new TextView(context);
            setTitle.setGravity(Gravity.CENTER);
            setTitle.setText("亲，请关注增加的功能");
            setTitle.setTextSize(20);
            setTitle.setTextColor(context.getResources().getColor(R.color.homePageyellow));
            setTitle.setPadding(0, pad, 3, pad);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the heading spans the body's width and
            // takes its text's height.
            dialogBody.addView(setTitle, -1, -2);

            LLinearLayoutView bodyLayout = new LLinearLayoutView(context);
            bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            bodyLayout.setOrientation(LLinearLayoutView.VERTICAL);
            bodyLayout.setBackgroundColor2(Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE,Color.WHITE, new float[]{0, 0, 0, 0, roundRadius, roundRadius, roundRadius, roundRadius}, 0, Color.parseColor("#55E0E0E0"));
            // The body width is 80% of Util.getScreenWidth, truncated to int; for example, 1080
            // gives 864, and the outer dialogBody wraps around it.
            dialogBody.addView(bodyLayout, (int) (Util.getScreenWidth(context) * 0.8), -2);

            int padNoticeStr = Util.dip2px(context,20);
            TextView noticeStr = new TextView(context);
            noticeStr.setPadding(padNoticeStr, 0, padNoticeStr, 0);
            noticeStr.setBackgroundColor(Color.WHITE);
            noticeStr.setText(remarks);
            noticeStr.setTextSize(17);
            noticeStr.setTextColor(Color.parseColor("#AA000000"));

            LLinearLayoutView.LayoutParams noticeStrLP = new LLinearLayoutView.LayoutParams(-1, -2);
            // Weight 1 lets the remarks text take any leftover height in bodyLayout.
            noticeStrLP.weight = 1;
            bodyLayout.addView(noticeStr, noticeStrLP);

            View line = new View(context);
            line.setBackgroundColor(Color.parseColor("#E0E0E0"));
            // A full-width grey bar one pixel high separates the text from the button row.
            bodyLayout.addView(line, -1, 1);

            LinearLayout btnLayout = new LinearLayout(context);
            bodyLayout.addView(btnLayout, -1, -2);

            int roundRadiusMy = Util.dip2px(context, 10);
            // Mirrors the radius array given to bodyLayout: zeros in the first four entries and
            // the radius in the last four.
            float[] myRoundRadius = new float[]{0, 0, 0, 0, roundRadiusMy, roundRadiusMy, roundRadiusMy, roundRadiusMy};

            LButtonBg setOK = new LButtonBg(context);
            setOK.setBackgroundColor2(Color.WHITE, Color.parseColor("#E0E0E0"), Color.parseColor("#E0E0E0"), LBackground.NO_COLOR, Color.parseColor("#E0E0E0"), myRoundRadius, 0, Color.parseColor("#E0E0E0"));
            setOK.setText("确定");
            setOK.setTextColor(Color.parseColor("#299de5"));
            setOK.setTextSize(15);

            // WRAP_CONTENT width with weight 1 makes the single button stretch across the row's
            // free width.
            LinearLayout.LayoutParams setOKLP = new LinearLayout.LayoutParams(-2, Util.dip2px(context, 45));
            setOKLP.weight = 1;
            btnLayout.addView(setOK, setOKLP);


            setOK.setTag(null);
            setOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();

                }
            });

            exitDialog.setContentView(dialogBody);
            exitDialog.show();

        }
    }

}
