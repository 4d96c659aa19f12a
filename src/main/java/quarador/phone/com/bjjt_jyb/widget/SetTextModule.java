/*
 * A compound input row that inflates one layout holding several input sections and, based on the
 * textAttr XML attribute, leaves only one of them visible. The constructor reads textAttr, then
 * init looks up every child view and hides the unused sections. Callers then use the getters and
 * setters that belong to the visible section. For the plate section, showPop passes the province
 * list and this view, as listener, to a popup helper. onItemClick writes the chosen abbreviation
 * into the province TextView, which getCarNo later joins with the typed remainder.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.AllCapTransformationMethod;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.View.AbstractSpinerAdapter;

public class SetTextModule extends LinearLayout implements AbstractSpinerAdapter.IOnItemSelectListener {
    /**
     * Section selector read from XML. Values 1 to 6 pick a section, and 0 (the default when the
     * attribute or attrs is absent) or any other value hides nothing.
     */
    private int textAttr;
    private LinearLayout  ll_setTextCheck;
    private RadioGroup rg_cartype;
    private RadioButton rb_cartype1,rb_cartype2,rb_cartype3;

    private TextView tv_select_province;
    private EditText  et_text1,et_text3;

    private TextView tv_text2, tv_gettext,tv_text6;
    private EditText et_text4,  et_text6;
    private ImageView  tv_gettext6;

    private CheckBox cb_yes;
    private final Context context;

    /**
     * Filled only when textAttr is 3, and only once per instance, so it holds no duplicates; with
     * any other textAttr it stays empty.
     */
    private List<String> provinceList = new ArrayList<>();

    public SetTextModule(Context context) {
        this(context, null);
    }

    public SetTextModule(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SetTextModule(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With a null attrs, as from the one-argument constructor, getInteger falls back to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.SetTextModule);
        textAttr = ta.getInteger(R.styleable.SetTextModule_textAttr,0);
        // recycle must come after the last read from ta.
        ta.recycle();

        this.context =context;
        // textAttr is assigned before init because init's switch depends on it.
        init(context);
    }
    private void init(Context context) {
        // Inflating with this as root attaches the layout's views to this LinearLayout, so the
        // findViewById calls below search them.
        View view = LayoutInflater.from(context).inflate(R.layout.settextmoduleview, this);

        LinearLayout ll_settextkind1 = (LinearLayout) view.findViewById(R.id.ll_settextkind1);
        rg_cartype = (RadioGroup) view.findViewById(R.id.rg_cartype);
        rb_cartype1 = (RadioButton) view.findViewById(R.id.rb_cartype1);
        rb_cartype2 = (RadioButton) view.findViewById(R.id.rb_cartype2);
        rb_cartype3 = (RadioButton) view.findViewById(R.id.rb_cartype3);

        LinearLayout ll_settextkind2 = (LinearLayout) view.findViewById(R.id.ll_settextkind2);
        tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
        et_text1 = (EditText) view.findViewById(R.id.et_text1);
        et_text1.setTransformationMethod(new AllCapTransformationMethod());//设置全大写

        LinearLayout ll_settextkind3 = (LinearLayout) view.findViewById(R.id.ll_settextkind3);
        ll_setTextCheck = (LinearLayout) view.findViewById(R.id.ll_setTextCheck);
        tv_select_province = (TextView) view.findViewById(R.id.tv_select_province);
        et_text3 = (EditText) view.findViewById(R.id.et_text3);
        cb_yes = (CheckBox) view.findViewById(R.id.cb_yes);
        et_text3.setTransformationMethod(new AllCapTransformationMethod());

        LinearLayout ll_settextkind4 = (LinearLayout) view.findViewById(R.id.ll_settextkind4);
        tv_gettext = (TextView) view.findViewById(R.id.tv_gettext);
        et_text4 = (EditText) view.findViewById(R.id.et_text4);

        LinearLayout ll_settextkind6 = (LinearLayout) view.findViewById(R.id.ll_settextkind6);
        tv_text6 = (TextView) view.findViewById(R.id.tv_text6);
        tv_gettext6 = (ImageView) view.findViewById(R.id.tv_gettext6);
        et_text6 = (EditText) view.findViewById(R.id.et_text6);
        et_text6.setTransformationMethod(new AllCapTransformationMethod());


        //按textAttr只显示对应的一个模块
        switch (textAttr){
            case 1:
                ll_settextkind2.setVisibility(View.GONE);
                ll_settextkind3.setVisibility(View.GONE);
                ll_settextkind4.setVisibility(View.GONE);
                ll_settextkind6.setVisibility(View.GONE);
                rb_cartype1.setText(" 两轮车");
                rb_cartype2.setText(" 三轮车");
                rb_cartype3.setText(" 四轮车");
                break;
            case 2:
                ll_settextkind1.setVisibility(View.GONE);
                ll_settextkind3.setVisibility(View.GONE);
                ll_settextkind4.setVisibility(View.GONE);
                ll_settextkind6.setVisibility(View.GONE);
                break;
            case 3:
                ll_settextkind1.setVisibility(View.GONE);
                ll_settextkind2.setVisibility(View.GONE);
                ll_settextkind4.setVisibility(View.GONE);
                ll_settextkind6.setVisibility(View.GONE);
                initProvinceList();//初始化车牌省份简称
                break;
            case 4:
                ll_settextkind1.setVisibility(View.GONE);
                ll_settextkind2.setVisibility(View.GONE);
                ll_settextkind3.setVisibility(View.GONE);
                ll_settextkind6.setVisibility(View.GONE);
                break;
            case 5:
                ll_settextkind2.setVisibility(View.GONE);
                ll_settextkind3.setVisibility(View.GONE);
                ll_settextkind4.setVisibility(View.GONE);
                ll_settextkind6.setVisibility(View.GONE);
                rb_cartype1.setText(" 小型汽车");
                rb_cartype2.setText(" 大型汽车");
                rb_cartype3.setVisibility(View.GONE);
                break;
            case 6:
                ll_settextkind1.setVisibility(View.GONE);
                ll_settextkind2.setVisibility(View.GONE);
                ll_settextkind3.setVisibility(View.GONE);
                ll_settextkind4.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public RadioGroup getRadioGroup(){
        return rg_cartype;
    }
    public int getRadioButtonOneId(){
        return rb_cartype1.getId();
    }
    public int getRadioButtonTwoId(){
        return rb_cartype2.getId();
    }
    public int getRadioButtonThreeId(){
        return rb_cartype3.getId();
    }

    //设置标题，并以去掉最后一个字符的标题作输入提示
    public void setTextModleParameter(String text) {
        tv_text2.setText(text);
        // Drops the last character, e.g. "姓名：" gives the hint "请输入姓名". An empty text makes
        // substring(0, -1) throw StringIndexOutOfBoundsException, and a null text throws
        // NullPointerException.
        String substring = text.substring(0, text.length() - 1);
        et_text1.setHint("请输入"+substring);
    }
    public void setText(String s){
        et_text1.setText(s);
    }
    /**
     * 获取输入的文字，去掉其中所有空格
     */
    public String getTextModuleText() {
        // replace removes only ASCII spaces anywhere in the text, then trim removes any remaining
        // leading or trailing control characters such as tabs or newlines, e.g. " AB 12\t" becomes
        // "AB12".
        String replaceStr = et_text1.getText().toString().replace(" ","");
        return replaceStr.trim();
    }

    public void showPop(){
        // Passes this as the selection listener, so a pick comes back through onItemClick. The
        // list is empty unless textAttr is 3.
        UiUtil.showSelectPopWindow(context,provinceList,this,tv_select_province);
    }

    //获取车牌省份简称
    public String getProvinceText(){
        return tv_select_province.getText().toString().trim();
    }
    public TextView getProvinceFirstView(){
        return tv_select_province;
    }
    public EditText getProvinceNextView(){
        return  et_text3;
    }
    public String getProvinceNext(){
        // Uppercases with the default locale, so the returned value is uppercase whatever the
        // field displays.
        return et_text3.getText().toString().trim().toUpperCase();
    }

    /**
     * 获取车牌
     */
    public String getCarNo(){
        String province = getProvinceText();
        String carNoNext = getProvinceNext();

        // Plain concatenation with no separator or validation, e.g. "京" and a typed "ab123" give
        // "京AB123".
        return province + carNoNext;
    }


    //获取复选框所在的布局
    public LinearLayout getCheckecLinear(){
        return ll_setTextCheck;
    }

    public CheckBox getCheckbox(){
        return cb_yes;
    }

    /**
     * 复选框是否选中
     */
    public boolean isChecked(){
        return cb_yes.isChecked();
    }




    public TextView getGainTextView(){
       return tv_gettext;
    }
    public EditText getGainEdittext(){
        return et_text4;
    }
    public void setGainText(String s){
        et_text4.setText(s);
    }
    public String getGainText(){
        // Unlike getTextModuleText, only trims, so inner spaces are kept.
        return  et_text4.getText().toString().trim();
    }

    public void setTextModleParameter6(String text) {
        tv_text6.setText(text);
        // Same hint rule as setTextModleParameter, applied to section 6, with the same exceptions
        // on empty or null text.
        String substring = text.substring(0, text.length() - 1);
        et_text6.setHint("请输入"+substring);
    }
    public ImageView getImageView(){
        return  tv_gettext6;
    }
    public EditText getGainEdittext6(){
        return et_text6;
    }
    public void setGainText6(String s){
        et_text6.setText(s);
    }
    public String getGainText6(){
        // Same space stripping as getTextModuleText, applied to et_text6.
        String replaceStr = et_text6.getText().toString().replace(" ","");
        return replaceStr.trim();
    }

    private void initProvinceList(){
        // The order here defines the positions onItemClick receives, so index 0 maps to the first
        // entry.
        String[] strs={"豫","京","津","冀","晋","蒙","辽","吉","黑","沪","苏","浙","皖","闽","赣","鲁","鄂","湘","粤","桂","琼","渝","川","贵","云","藏","陕","甘","青","宁","新"};
        for (String str : strs){
            provinceList.add(str);
        }
    }

    @Override
    public void onItemClick(int pos, View view) {
        // pos indexes provinceList directly. A position outside the list throws
        // IndexOutOfBoundsException, which happens for any pos when the list was never filled.
        String carProvince = provinceList.get(pos);
        tv_select_province.setText(carProvince);
    }
}
