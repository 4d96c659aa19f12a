/*
 * Shows a checklist of 22 accident clauses, each with its own image, and reports the chosen ones
 * to a caller. Tapping a row opens a preview dialog of that row's image; its confirm button checks
 * the row unless three rows are already checked, and its cancel button unchecks it. The confirm
 * button on this dialog turns the checked rows into comma-joined numeric codes and texts and
 * passes both to the listener. Row state lives in userProcessInfos, which the adapter reads on
 * every bind, so row views and the model are kept in step by hand.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.compensate.ProcessInfo;

public class AlertDialogRecordSec implements AdapterView.OnItemClickListener {

    private AlertDialogRecord2 dialog;
    private Context context;
    private Display display;
    private Button bt_sec;
    private ListView lv_sec;
    private List<ProcessInfo> userProcessInfos;
    /**
     * Indexed in parallel with mipmap: initProcessList() reads mipmap[i] for each index here, so
     * mipmap must have at least as many entries.
     */
    private String[] accidentAll = {"1、同车道行驶的车辆追撞前车尾部的"
            , "2、借道通行或变更车道时未让正常行驶的车辆先行的"
            , "3、通过没有交通信号的交叉路口时，未让优先通行的一方先行的"
            , "4、相对方向来车左转弯车辆未让直行车辆，或右转弯车辆未让左转弯车辆先行的"
            , "5、不按照交通信号指示通行的"
            , "6、交叉路口先放行车辆未驶离路口时，后放行车辆未让行的"
            , "7、在道路上会车不按规定通行或让行的"
            , "8、逆向行驶的", "9 、不按规定强行超车的"
            , "10、行经交叉路口、窄桥、弯道、陡坡、隧道、人行横道路段时超车的"
            , "11、在只有一条机动车道的道路上，从前车右侧超越的"
            , "12、遇前方车辆停车排队或者缓慢行驶时，从前方车辆两侧穿插或者超越行驶的"
            , "13、在车道减少的路口、路段，遇前方车辆停车排队或者缓慢行驶的，不依次交替驶入路口、路段的"
            , "14、在禁止掉头或者在允许掉头的地方未让正常行驶车辆先行的"
            , "15、倒车、溜车、车辆失控与其他车辆发生碰撞的"
            , "16、在专用车道内行驶或驶入禁行线的"
            , "17、开关车门造成交通事故的"

            , "18、车辆进出停车场、停车位或者由路边、非机动车道进出道路与正常行驶车辆、停放车辆发生交通事故的，及在机动车道上违法停车的"
            , "19、车辆装载货物超长、超宽、超高部分或者货物在遗洒、飘散过程中导致交通事故的"
            , "20、不按规定牵引车辆造成交通事故的"
            , "21、单方发生交通事故的"
            , "22、未确保安全的其他情形"};


    private int[] mipmap = {R.mipmap.sel_01, R.mipmap.sel_02, R.mipmap.sel_03, R.mipmap.sel_04, R.mipmap.sel_05
            , R.mipmap.sel_06, R.mipmap.sel_07, R.mipmap.sel_08, R.mipmap.sel_09, R.mipmap.sel_10
            , R.mipmap.sel_11, R.mipmap.sel_12, R.mipmap.sel_13, R.mipmap.sel_14
            , R.mipmap.sel_15, R.mipmap.sel_16, R.mipmap.sel_17, R.mipmap.sel_18, R.mipmap.sel_19, R.mipmap.sel_20
            , R.mipmap.sel_21, R.mipmap.sel_22
    };
    private MySelectAdapter adapter;
    private List<Integer> mySelectType = new ArrayList<>();
    /**
     * Stays -1 until clear() meets a checked row; the confirm button uses it to decide whether
     * anything was chosen.
     */
    private int currentSelectType = -1; //默认没有选中
    /**
     * Number of checked rows, recomputed by countselecttotleitem() before each preview
     * confirmation.
     */
    private int selecteditem = 0;
    /**
     * Comma-joined codes built by clear(); it starts null and clear() appends to it.
     */
    private String mySelect;
    /**
     * Comma-joined clause texts, built in the same order as mySelect.
     */
    private String selectedTexts;


    public AlertDialogRecordSec(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must be called before show() or dismiss(), since it creates the dialog, the list and the
     * adapter.
     */
    public AlertDialogRecordSec builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.pub_popwindow_sec,
                null);
        // 获取自定义Dialog布局中的控件
        lv_sec = (ListView) view.findViewById(R.id.lv_sec);
        bt_sec = (Button) view.findViewById(R.id.bt_sec);

        initProcessList();  //填充数据
        adapter = new MySelectAdapter(context);
        lv_sec.setAdapter(adapter);
        // 定义Dialog布局和参数
        dialog = new AlertDialogRecord2(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        bt_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() sets currentSelectType only when it finds a checked row, so a first
                // press with nothing checked leaves it at -1 and shows the toast.
                clear();
                if (currentSelectType == -1) {
                    UiUtil.showToast(context, "请选择违法条款");
                } else {
                    // Throws NullPointerException if setOnitemsel() was never called.
                    onitemsel.onItemsec(selectedTexts, mySelect);
                    dialog.dismiss();
                }

            }
        });
        lv_sec.setOnItemClickListener(this);

        return this;
    }

    public void dismiss() {
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }

    /**
     * 生成填充列表的数据
     */
    private void initProcessList() {
        //new出进程信息的列表
        userProcessInfos = new ArrayList<ProcessInfo>();
        // Builds one unchecked model entry per clause, paired with the image at the same index.
        for (int i = 0; i < accidentAll.length; i++) {
            //new一个进程信息实例，名称在列表中显示。
            ProcessInfo userProcessInfo = new ProcessInfo(accidentAll[i], mipmap[i], false);
            userProcessInfos.add(userProcessInfo);
        }
    }

    public onitemsecl getOnitemsel() {
        return onitemsel;
    }

    public void setOnitemsel(onitemsecl onitemsel) {
        this.onitemsel = onitemsel;
    }

    private onitemsecl onitemsel;


    /**
     * Reads the model by position rather than through the adapter, whose getItem() returns null.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // The checkbox of the tapped row view is set directly, and the model is updated too so
        // getView() restores the state when views are recycled.
        final CheckBox cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
        final ProcessInfo info = userProcessInfos.get(position);

        AlertDialogSelaccidenttype builder = new AlertDialogSelaccidenttype(context, userProcessInfos.get(position).getMipmap()).builder();
        builder.setOnitemsel(new AlertDialogSelaccidenttype.onitemsecl() {
            @Override
            public void onItemsec() {
                // Counts before this row changes: with rows 1, 4 and 7 already checked, confirming
                // row 10 gives 3, which is more than 2, so row 10 stays unchecked. If the tapped
                // row is itself one of three checked rows, confirming unchecks it.
                countselecttotleitem();
                if (selecteditem > 2) {
                    UiUtil.showToast(context, "事故形态最多选择三个");
                    cb_checked.setChecked(false);
                    info.setChecked(cb_checked.isChecked());
                } else {
                    cb_checked.setChecked(true);
                    info.setChecked(cb_checked.isChecked());
                }

            }

            @Override
            public void onItemsecfalse() {
                // Cancelling in the preview always unchecks the row, even if it was checked
                // before.
                cb_checked.setChecked(false);
                info.setChecked(cb_checked.isChecked());

            }
        });
        builder.show();
    }

    /**
     * Appends the codes of checked rows, in list order, to mySelect, and their texts to
     * selectedTexts in the same order; each is started when still null. Rows 0 to 8 map to i + 41
     * and later rows to i + 401, so rows 0 and 9 checked give "41,410".
     */
    public void clear() {
        for (int i = 0; i < userProcessInfos.size(); i++) {
            if (userProcessInfos.get(i).isChecked()) {
                // Boundary of the two code ranges: row 8 gives 49 and row 21 gives 422.
                if (i < 9) {
                    currentSelectType = i + 40 + 1;
                } else {
                    currentSelectType = i + 400 + 1;
                }
                if (mySelect != null) {
                    mySelect += "," + currentSelectType;
                    selectedTexts += "," + userProcessInfos.get(i).getPackageName();
                } else {
                    mySelect = String.valueOf(currentSelectType);
                    selectedTexts = userProcessInfos.get(i).getPackageName();
                }
            }
        }
    }

    /**
     * Walks the model rather than the visible views, so rows scrolled off screen are counted too.
     */
    private void countselecttotleitem() {
        selecteditem = 0;
        for (int i = 0; i < userProcessInfos.size(); i++) {
            if (userProcessInfos.get(i).isChecked()) {
                selecteditem++;
            }

        }
    }


    //分成两步，一个是设置控件，一个是填充控件的值。
    //进程列表的适配器类定义

    private class MySelectAdapter extends BaseAdapter {
        private final Context context;

        public MySelectAdapter(Context context) {
            this.context = context;

        }

        @Override
        public int getCount() {

            return userProcessInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Not used by this class; the click handler and getView() index userProcessInfos
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A recycled view carries its holder in the tag, which avoids repeating the
            // findViewById lookups.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                //布局转为View 布局中已经进行UI设置，根据具体需要调整控件位置和在屏幕占比
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_process_list_item, null);
                holder = new ViewHolder();
                holder.tv_process_name = (TextView) convertView.findViewById(R.id.tv_process_name);
                holder.iv_picsel = (ImageView) convertView.findViewById(R.id.iv_picsel);
                holder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
                convertView.setTag(holder);
            }

            //将要显示的内容存到holder中
            ProcessInfo userProcessInfo = userProcessInfos.get(position);
            // Every bind sets all three views from the model, so a recycled row never shows
            // another row's check state.
            holder.cb_checked.setChecked(userProcessInfo.isChecked());
            holder.tv_process_name.setText(userProcessInfo.getPackageName());
            holder.iv_picsel.setBackgroundResource(userProcessInfo.getMipmap());

            return convertView;
        }
    }

    //viewholder中贮存完整的控件类型，总得来说和布局文件中的控件是对应的。
    private class ViewHolder {
        private TextView tv_process_name;
        private CheckBox cb_checked;
        private ImageView iv_picsel;
    }

    /**
     * Receives the comma-joined clause texts first and the matching comma-joined codes second.
     */
    public interface onitemsecl {
        public void onItemsec(String text, String value);

    }

}
