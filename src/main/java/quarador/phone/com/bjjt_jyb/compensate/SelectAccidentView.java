/*
 * Lets the user describe an accident and, for one user type, pick up to three accident forms from
 * a fixed list of 22, then opens one of three upload forms with the result. init builds the layout
 * and the ProcessInfo list, and the ListView adapter draws rows straight from that list. Tapping a
 * row opens a picture dialog whose callbacks update both the row's checkbox and its ProcessInfo.
 * Confirming gathers the checked rows into a comma-separated string of 1-based numbers, checks
 * that one was picked when the list is shown, and passes the case number, that string and the
 * description to the next form.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.widget.AlertDialogSelaccidenttype;

/**
 * The same instance handles the back and confirm clicks and the list item clicks, which is why
 * init and regEvent pass this as the listener.
 */
public class SelectAccidentView extends LFView implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext = null;
    private View mView = null;
    private TextView title = null;
    private LinearLayout back = null;
    private EditText supplementaryCase_text = null;//事故情况描述
    private Button accident_confirm = null;//事故信息确认按钮
    /**
     * This is also the gate checked in accidentInfo, and it is only valid right after
     * collectSelectedTypes().
     */
    private int currentSelectType = -1;//-1:未选择；其他：最后一个选中的事故形态编号
    /**
     * Count of checked rows. It is recounted by countselecttotleitem each time a selection is
     * confirmed in the dialog, so it is stale between calls.
     */
    private int selecteditem =  0;
    private String desc = null;
    /**
     * Chooses the next form in accidentInfo: 1 opens AccidentLoadingView with an extra argument of
     * 2, 2 opens AccidentLoadingViewNew, and any other value opens AccidentLoadingViewNewTwo.
     * Because the comparison unboxes it, it must not be null.
     */
    private Integer takepicKind = -1;//决定跳转到哪个上传界面
    private String mySelect;//多个事故形态逗号相隔
    private String kckpUserType;//为9时显示事故形态选择

    /**
     * Only stores the application, case number and form selector; the view itself is not built
     * until init runs.
     */
    public SelectAccidentView(Context context,String appCaseno, Integer takepicKind) {
        super(context);
        mContext = context;
        this.mApplication = (BaseApplication) context.getApplicationContext();
        this.appCaseno=appCaseno;//初始化案件编号
        this.takepicKind=takepicKind;//初始化takepicKind
    }

    @Override
    public FormParameter getFormParameter() {
        // The framework title is turned off because the inflated layout has its own tv_title,
        // which init fills in.
        FormParameter fp = new FormParameter();
        fp.setShowtitle(false);// 不要标题
        return fp;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        // Read once here; both the list visibility below and the must-select check in accidentInfo
        // depend on this value being "9".
        kckpUserType = mApplication.getKckpUserType();

        LayoutInflater inflater = null;
        if (mContext != null){
            inflater = LayoutInflater.from(mContext);
        }

        // If the context is null, no inflater is made, mView stays null and none of the setup
        // below runs, so getView then returns null.
        if (inflater != null) {
            mView = inflater.inflate(R.layout.responsibility_select_accident,null);
        }
        if (mView != null) {
            title = (TextView) mView.findViewById(R.id.tv_title);
            accident_confirm = (Button) mView.findViewById(R.id.accident_confirm);
            back = (LinearLayout) mView.findViewById(R.id.hn_btn_back);
            ListView lv_select = (ListView) mView.findViewById(R.id.lv_select);

            if (kckpUserType!=null && "9".equals(kckpUserType)){
                if (title != null) title.setText("选择事故形态");
                lv_select.setVisibility(View.VISIBLE);//显示事故形态选择菜单
            }else{
                if (title != null) title.setText("事故情况描述");
                lv_select.setVisibility(View.GONE);//隐藏事故形态选择菜单
            }

            supplementaryCase_text = (EditText) mView.findViewById(R.id.supplementaryCase_text);
            regEvent(true);

            //初始化数据
            initProcessList();

            //给ListView设置数据适配器
            MySelectAdapter adapter = new MySelectAdapter(mContext);
            // The adapter reads userProcessInfos on every call, so initProcessList must have run
            // before the list asks for its rows.
            lv_select.setAdapter(adapter);

            //给ListView设置点击监听
            lv_select.setOnItemClickListener(this);

            // Limits the description to 80 characters while typing, with a toast when input is
            // cut; see MaxLengthFilter.
            supplementaryCase_text.setFilters(new InputFilter[]{new MaxLengthFilter(80,mContext)});

        }
    }


    /**
     * A true flag attaches this instance to the back and confirm controls, and a false flag
     * detaches them, so no clicks reach a destroyed form.
     */
    private void regEvent(boolean flag) {
        if (back != null) { back.setOnClickListener(flag == true ? this : null); }
        if (accident_confirm != null){accident_confirm.setOnClickListener(flag == true ? this : null); }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        // Detaches listeners and clears the view, selection marker and description; the
        // ProcessInfo list and its checked states are kept.
        regEvent(false);
        mView = null;
        title = null;
        back = null;
        currentSelectType = -1;
        desc = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.hn_btn_back:
                // The form is closed first and then torn down, so the listeners are removed only
                // after closeForm returns.
                closeForm();
                OnDestroy();
                break;
            case R.id.accident_confirm:
                //事故信息确认
                accidentInfo();
                break;
        }
    }


    //事故形态list初始化
    private List<ProcessInfo> userProcessInfos;
    /**
     * The number at the start of each label is its index plus one, which matches the numbers
     * collectSelectedTypes sends on.
     */
    private String[] accidentAll = new String[]{
            "1、同车道行驶的车辆追撞前车尾部的",
            "2、借道通行或变更车道时未让正常行驶的车辆先行的",
            "3、通过没有交通信号的交叉路口时，未让优先通行的一方先行的",
            "4、相对方向来车左转弯车辆未让直行车辆，或右转弯车辆未让左转弯车辆先行的",

            "5、不按照交通信号指示通行的",
            "6、交叉路口先放行车辆未驶离路口时，后放行车辆未让行的",
            "7、在道路上会车不按规定通行或让行的",
            "8、逆向行驶的",

            "9 、不按规定强行超车的",
            "10、行经交叉路口、窄桥、弯道、陡坡、隧道、人行横道路段时超车的",
            "11、在只有一条机动车道的道路上，从前车右侧超越的",
            "12、遇前方车辆停车排队或者缓慢行驶时，从前方车辆两侧穿插或者超越行驶的",

            "13、在车道减少的路口、路段，遇前方车辆停车排队或者缓慢行驶的，不依次交替驶入路口、路段的",
            "14、在禁止掉头或者在允许掉头的地方未让正常行驶车辆先行的",
            "15、倒车、溜车、车辆失控与其他车辆发生碰撞的",
            "16、在专用车道内行驶或驶入禁行线的",
            "17、开关车门造成交通事故的",
            "18、车辆进出停车场、停车位或者由路边、非机动车道进出道路与正常行驶车辆、停放车辆发生交通事故的，及在机动车道上违法停车的",
            "19、车辆装载货物超长、超宽、超高部分或者货物在遗洒、飘散过程中导致交通事故的",
            "20、不按规定牵引车辆造成交通事故的",
            "21、单方发生交通事故的",
            "22、未确保安全的其他情形",
    };

    /**
     * Pictures are paired with accidentAll by index, so both arrays must stay the same length and
     * in the same order.
     */
    private int[] mipmap = new int[]{
            R.mipmap.sel_01,R.mipmap.sel_02,R.mipmap.sel_03,R.mipmap.sel_04,
            R.mipmap.sel_05,R.mipmap.sel_06,R.mipmap.sel_07,R.mipmap.sel_08,
            R.mipmap.sel_09,R.mipmap.sel_10,R.mipmap.sel_11,R.mipmap.sel_12,
            R.mipmap.sel_13,R.mipmap.sel_14,R.mipmap.sel_15,R.mipmap.sel_16,
            R.mipmap.sel_17,R.mipmap.sel_18,R.mipmap.sel_19,R.mipmap.sel_20,
            R.mipmap.sel_21,R.mipmap.sel_22
    };
    private void initProcessList() {
        userProcessInfos = new ArrayList<ProcessInfo>();
        // The bound of 22 is fixed, so both arrays must have at least 22 entries or this throws.
        for (int i=0;i<22;i++){
            userProcessInfos.add(new ProcessInfo(accidentAll[i],mipmap[i],false));
        }
    }



    //事故形态list的baseAdapter封装
    private class MySelectAdapter extends BaseAdapter{
        private final Context context;
        public MySelectAdapter(Context context){
            this.context = context;
        }
        @Override
        public int getCount() {
            return userProcessInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null){
                holder = (ViewHolder) convertView.getTag();
            }else{
                convertView = LayoutInflater.from(context).inflate(R.layout.lv_process_list_item,null);
                holder = new ViewHolder();
                holder.tv_process_name = (TextView) convertView.findViewById(R.id.tv_process_name);
                holder.iv_picsel = (ImageView) convertView.findViewById(R.id.iv_picsel);
                holder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);

                convertView.setTag(holder);
            }

            // Every field is set again from the model on each call, because a recycled convertView
            // still shows the state of whatever row used it last.
            ProcessInfo info = userProcessInfos.get(position);
            holder.cb_checked.setChecked(info.isChecked());
            holder.tv_process_name.setText(info.getPackageName());
            holder.iv_picsel.setBackgroundResource(info.getMipmap());
            return convertView;

        }
    }

    private class ViewHolder {
        private CheckBox cb_checked;
        private TextView tv_process_name;
        private ImageView iv_picsel;
    }


    //给ListView设置点击监听
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        final CheckBox cb_checked = (CheckBox) view.findViewById(R.id.cb_checked);
        final ProcessInfo info = userProcessInfos.get(position);

        // The dialog shows the tapped row's picture; its two callbacks below capture that row's
        // checkbox and ProcessInfo.
        AlertDialogSelaccidenttype builder = new AlertDialogSelaccidenttype(mContext, userProcessInfos.get(position).getMipmap()).builder();

        builder.setOnitemsel(new AlertDialogSelaccidenttype.onitemsecl() {
            @Override
            public void onItemsec() {
                // The count is taken before this row is marked. With three rows already checked it
                // is 3, so the row is unchecked and a toast is shown. With two checked it is 2, so
                // the row becomes the third checked one.
                countselecttotleitem();
                if (selecteditem>2){
                    UiUtil.showToast(mContext,"事故形态最多选择三个");
                    cb_checked.setChecked(false);
                    info.setChecked(cb_checked.isChecked());
                }else {
                    cb_checked.setChecked(true);
                    info.setChecked(cb_checked.isChecked());
                }
            }

            @Override
            public void onItemsecfalse() {
                // Declining in the dialog always unchecks the row, even if it was checked before.
                cb_checked.setChecked(false);
                info.setChecked(cb_checked.isChecked());
            }
        });

        builder.show();
    }


    private BaseApplication mApplication;
    private String appCaseno;
    private void accidentInfo() {
        //获取事故形态编号
        collectSelectedTypes();
        // Only user type "9" must pick a form. For other types this check is skipped, and mySelect
        // stays null when nothing is checked.
        if (kckpUserType!=null && "9".equals(kckpUserType)){
            //没有选择事故形态
            if (currentSelectType == -1) {
                UiUtil.showToast(mContext, "请选择事故形态");
                return;
            }
        }
        //事故情况描述
        desc = supplementaryCase_text.getText().toString();
        //传递事故形态mySelect
        if (1 == takepicKind) {
            //参数（context，事故编号，事故形态，事故情况描述）
            AccidentLoadingView accidentloadingview = new AccidentLoadingView(mContext,appCaseno,mySelect, desc,2);
            FrameworkManager.getInstance().showNewForm(mContext, accidentloadingview);
        } else if (2==takepicKind) {
            AccidentLoadingViewNew accidentloadingviewnew = new AccidentLoadingViewNew(mContext,appCaseno,mySelect, desc);
            FrameworkManager.getInstance().showNewForm(mContext, accidentloadingviewnew);
        }else {
            AccidentLoadingViewNewTwo accidentloadingviewnewtwo = new AccidentLoadingViewNewTwo(mContext,appCaseno,mySelect, desc);
            FrameworkManager.getInstance().showNewForm(mContext,accidentloadingviewnewtwo);

        }

    }

    //遍历list，拼接所有选中的事故形态编号
    private void collectSelectedTypes() {
        // Both results are reset first, so rows unchecked since the last confirm do not linger.
        currentSelectType = -1;
        mySelect = null;
        for ( int i =0 ; i < userProcessInfos.size() ; i++){
            if (userProcessInfos.get(i).isChecked()) {
                // Each checked row adds its 1-based number in list order. For example, checked
                // indices 1, 4 and 21 give mySelect "2,5,22" and leave currentSelectType at 22.
                currentSelectType = i + 1;
                if (mySelect!=null) {
                    mySelect = mySelect + "," + currentSelectType;
                } else {
                    mySelect = String.valueOf(currentSelectType);
                }
            }
        }

    }
    //选择完成后判断选择的个数
    private void countselecttotleitem() {
        // This scans the whole list, so it counts checked rows from every position, not only the
        // visible ones.
        selecteditem = 0;
        for ( int i =0 ; i < userProcessInfos.size() ; i++){
            if (userProcessInfos.get(i).isChecked()) {
                selecteditem = selecteditem+1;
            }
        }
    }


    private  static  class MaxLengthFilter implements InputFilter {
        private final int mMax;
        private Context context;

        private MaxLengthFilter(int max,Context context) {
            mMax = max;
            this.context = context;
        }

        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced span is removed. For example, with 78
            // characters in dest, nothing replaced and 5 typed, keep = 80 - 78 = 2, so a toast is
            // shown and 2 characters are kept.
            int keep = mMax - (dest.length() - (dend - dstart));
             if (keep < end - start)
                UiUtil.showToast(context,"最多只能写80字！");
            // If there is no room, the input is dropped. If everything fits, null tells Android to
            // accept the input unchanged. Otherwise the input is cut to keep characters.
            if (keep <= 0) {
                return "";
            } else if (keep >= end - start) {
                return null; // keep original
            } else {
                keep += start;
                // Backs off one character so that a surrogate pair is not split. If that leaves
                // nothing, the input is dropped.
                if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }

    }

}
