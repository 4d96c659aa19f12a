/*
 * Builds the Android form that files an insurance report for a traffic case, either for a single
 * car or for two parties. init inflates the layout and fills in owner, plate and liability fields
 * from the vehicle beans passed in and from any insurer data already set through setCpBeans. It
 * then binds click handlers and a message listener. Tapping an insurer field shows a pick list
 * built from cpLists, or fetches the insurer data through ApiImpI first if none is loaded. Each
 * pick is stored as an index into that list. The submit button runs checkData, then submitRespInfo
 * turns those indexes, the text fields and application-wide session and location values into a
 * request posted through LoadDataManager4.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.AllCapTransformationMethod;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.View.AbstractSpinerAdapter;

/**
 * 保险报案界面
 * */
public class InsuranceReportView extends LFView implements View.OnClickListener,AbstractSpinerAdapter.IOnItemSelectListener,ILSMsgListener{
	private Button bt_insurancereport;
	/**
	 * initView checks these in pairs according to the other party's duty type: "0" checks 1 and 5,
	 * "1" checks 2 and 4, and "2" checks 3 and 6.
	 */
	private RadioButton rb_createinsurance1,rb_createinsurance2,rb_createinsurance3,rb_createinsurance4,rb_createinsurance5,rb_createinsurance6;
	private TextView tv_insurancereport1,tv_insurancereport2,tv_insurancereport3,tv_insurancereport4,tv_insurancereport5,tv_insurancereport6;
	/**
	 * These are checked only for duty types "3" and "4": the other party's main button goes with
	 * my next button, and the other party's next button goes with my main button.
	 */
	private RadioButton otherMainRBtn,otherNextRBtn,myMainRBtn,myNextRBtn;
	/**
	 * 返回按钮
	 * **/
	private LinearLayout hn_btn_back;
	/*** 标题*/
	private TextView tv_title;
	/**
	 * Kept for inflating the layout, showing toasts and dialogs, and for the API singletons.
	 */
	private Context context = null;
	/**
	 * Created by initView, so getView returns null until init has run.
	 */
	private View view = null;
	/**
	 * Only "0" selects the single-car layout and rules; any other value, including the null left
	 * by the three-argument constructor, takes the multi-car path.
	 */
	private String singleCar;//单车标志
	private String carownname1;//姓名 我的
	private String carownphone1;//电话 我的
	private String dutytype1;//责任类型   我的
	private String casecarno1;//案件车牌号 我的
	private String carownname2;//姓名 对方
	private String carownphone2;//电话 对方
	private String dutytype2;//责任类型   对方
	private String casecarno2;//案件车牌号 对方
	/**
	 * Holds the "own" and "other" default insurer beans and the "allcpslist" array; while it is
	 * null, tapping an insurer field fetches it before showing the list.
	 */
	private EntityBean cpsBean;//承保信息
	/**
	 * 投保公司名称list 由承保信息获取
	 * */
	private List<String> cpLists;
	/** 加载动画弹窗 */
	private Dialog processDialog;
	/**
	 * 对方商业险投保公司
	 * */
	private TextView otherComET;
	/**
	 * 对方交强险投保公司
	 * */
	private TextView otherVehET;
	/**
	 * 对方交强险保单号
	 * */
	private EditText otherInsnoET;
/**
 * 对方商业险承保公司弹窗
 * */
private RelativeLayout otherComRLayout;	
	/**
	 * 己方商业险投保公司
	 * */

	private TextView myComET;
/**
 * 己方商业险承保公司弹窗
 * */
private RelativeLayout myComRLayout;	
/**
 * 己方交强险投保公司
 * */
private TextView myVehET;
	/**
	 * 己方交强险保单号
	 * */
	private EditText myInsnoET;
	/**
	 * 交强险投保公司弹窗
	 * **/
	private RelativeLayout otherVehRLayout,myVehRLayout;
	/**
	 * Hidden together with the related title in single-car mode.
	 */
	private LinearLayout ll_insurancehe;
	private ImageView iv_insurancehe;
	private TextView tv_insurrancehe;
	/**
	 * 对方商业险投保公司弹窗辅助index
	 * */
	private int otherSelect = -1;
	/**
	 * 己方商业险投保公司弹窗辅助index
	 * */
	private int mySelect = -1;
	/**
	 * 己方交强险投保公司弹窗辅助index ------所选中的投保公司
	 * **/
	private int myVeh = -1;
	/**
	 * 对方交强险投保公司弹窗辅助index ------所选中的投保公司
	 * **/
	private int otherVeh = -1;
	
/**
 * 报案类型标记，为1时上传的type为1，否则为0
 * */
private int flag = 0;
	
	/**
	 * Supplies the user name, token, location, address, area id and server URL used by both
	 * requests.
	 */
	private BaseApplication mApplication;
	/**
	 * 车辆信息
	 * */
	private EntityBean[] agreementBeans;
	/**
	 * 外部传入的appcaseno
	 * */
	private String appCaseno;
	
	/**
	 * Each bean in the array is read for "party", "dutytype", "id" and "casecarno". Because
	 * singleCar stays null here, the form always takes the multi-car path.
	 */
	public InsuranceReportView(Context context, EntityBean[] bean,String appcaseno) {
		super(context);
		this.context =context;
		this.mApplication = (BaseApplication) context.getApplicationContext();
		this.agreementBeans = bean;
		this.appCaseno = appcaseno;
	}
	
	/**
	 * With singleCar "0", agreementBeans[0] is taken as the own car and no other-party entry is
	 * read.
	 */
	public InsuranceReportView(Context context, EntityBean[] bean,String appcaseno,String singleCar) {
		super(context);
		this.context =context;
		this.mApplication = (BaseApplication) context.getApplicationContext();
		this.agreementBeans = bean;
		this.appCaseno = appcaseno;
		this.singleCar = singleCar;
	}

	@Override
	public void refreshByTime() {

	}

	/**
	 * The value is read only at submit, where 1 sends type "1" and anything else sends "0";
	 * onLSMsg can overwrite it with 2.
	 */
	public void setFlag(int flag){
		this.flag = flag;
	}
	@Override
	public void refresh() {

	}

	/**
	 * Hides the framework title bar, since the inflated layout has its own title and back button.
	 */
	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	/**
	 * 赋值承保信息，并取到投保公司名称列表
	 * @param bean 
	 * **/
	public void setCpBeans(EntityBean bean){
		// The list is cleared and refilled rather than replaced, so cpLists keeps the same object;
		// a missing "allcpslist" leaves it empty.
		cpsBean = bean;
		if (cpLists == null) {
			cpLists = new ArrayList<String>();
		}else{
			cpLists.clear();
		}
		// The order of this array defines the positions that onItemClick stores and that
		// submitRespInfo later uses to index back into "allcpslist".
		EntityBean[] allCps = bean.getBeans("allcpslist");
		if (allCps != null) {
			for (EntityBean entityBean : allCps) {
				cpLists.add(entityBean.getString("inscomname"));
			}
		}
	}
	
	@Override
	public View getView() {
		return view;
	}
	
	@Override
	public void init() {
		// initView must come first because regEvent binds listeners to the views it creates.
		initView();
		regEvent(true);
	}

	/**
	 * 初始化view
	 */
	private void initView()	{
		view = View.inflate(context, R.layout.view_insurancereport, null);
		bt_insurancereport = (Button) view.findViewById(R.id.bt_insurancereport);
		rb_createinsurance1 = (RadioButton) view.findViewById(R.id.rb_createinsurance1);
		rb_createinsurance2 = (RadioButton) view.findViewById(R.id.rb_createinsurance2);
		rb_createinsurance3 = (RadioButton) view.findViewById(R.id.rb_createinsurance3);
		rb_createinsurance4 = (RadioButton) view.findViewById(R.id.rb_createinsurance4);
		rb_createinsurance5 = (RadioButton) view.findViewById(R.id.rb_createinsurance5);
		rb_createinsurance6 = (RadioButton) view.findViewById(R.id.rb_createinsurance6);

		otherMainRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_other_main);
		otherNextRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_other_next);

		myMainRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_my_main);
		myNextRBtn = (RadioButton) view.findViewById(R.id.dispute_rb_my_next);

		tv_insurancereport1 = (TextView) view.findViewById(R.id.tv_insurancereport1);
		tv_insurancereport2 = (TextView) view.findViewById(R.id.tv_insurancereport2);
		tv_insurancereport3 = (TextView) view.findViewById(R.id.tv_insurancereport3);
		tv_insurancereport4 = (TextView) view.findViewById(R.id.tv_insurancereport4);
		tv_insurancereport5 = (TextView) view.findViewById(R.id.tv_insurancereport5);
		tv_insurancereport6 = (TextView) view.findViewById(R.id.tv_insurancereport6);

		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		/** 标题*/
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText("保险报案");

		/** 对方承保公司选择*/
		otherComRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_otherins);
		otherComET = (TextView) view.findViewById(R.id.insurance_et_otherins);
		otherVehRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_othervehicle);
		otherVehET = (TextView) view.findViewById(R.id.insurance_et_othervehicle);
		/** 己方承保公司选择*/
		myComRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_myins);
		myComET = (TextView) view.findViewById(R.id.insurance_et_myins);
		myVehRLayout = (RelativeLayout) view.findViewById(R.id.insurance_rl_myvehicle);
		myVehET = (TextView) view.findViewById(R.id.insurance_et_myvehicle);

		//保单号
		otherInsnoET = (EditText) view.findViewById(R.id.aload_et_otherins);
		myInsnoET = (EditText) view.findViewById(R.id.aload_et_myins);
		// A transformation method changes only what is displayed, which is why submitRespInfo also
		// uppercases the typed policy numbers.
		otherInsnoET.setTransformationMethod(new AllCapTransformationMethod());
		myInsnoET.setTransformationMethod(new AllCapTransformationMethod());
		//初始化时设置默认承保信息
		EntityBean otherbean = null;
		EntityBean myBean = null;
		String ownother;

		// This must run before the branch below, because it sets jName, jPhone, yName and yPhone,
		// which are then copied into the name and phone fields.
		setDefaultCps();
		// Single-car mode hides the extra insurance section and defaults the liability choice to
		// rb_createinsurance4.
		if (TextUtils.equals("0", singleCar)) {//单车
			//隐藏。
			myBean = this.agreementBeans[0];
			tv_insurrancehe = (TextView) view.findViewById(R.id.tv_insurrancehe);
			tv_insurrancehe.setVisibility(View.GONE);
			iv_insurancehe = (ImageView) view.findViewById(R.id.iv_insurancehe);
			iv_insurancehe.setVisibility(View.GONE);
			ll_insurancehe = (LinearLayout) view.findViewById(R.id.ll_insurancehe);
			ll_insurancehe.setVisibility(View.GONE);
			TextView tv_ins = (TextView)view.findViewById(R.id.self_insuinfo_title);
			tv_ins.setVisibility(View.GONE);
			//默认本人承担责任
			rb_createinsurance6.setVisibility(View.GONE);
			myMainRBtn.setVisibility(View.GONE);
			myNextRBtn.setVisibility(View.GONE);
			rb_createinsurance4.setChecked(true);
		}else{//多车
			// If several entries share a party value, the last one wins; entries whose party is
			// neither "0" nor "1" are ignored.
			for (int i = 0; i < this.agreementBeans.length; i++) {
				ownother = this.agreementBeans[i].getString("party");//判断当前车辆为本方还是对方车辆
				if (TextUtils.equals(ownother, "0")) {//己方车辆
					myBean = this.agreementBeans[i];
				} else if (TextUtils.equals(ownother, "1")) {//对方车辆
					otherbean = this.agreementBeans[i];
				}
			}
			
			//对方车辆
			carownphone2 = jPhone;//电话 对方
			// This duty type drives which radio pair is checked below and, at submit, which
			// insurer code the case is filed under.
			dutytype2 = (String) otherbean.get("dutytype");//责任类型   对方
			carownname2 = jName;//姓名 对方
			String carcode2 = (String) otherbean.get("id");//车辆id 对方
			casecarno2 = (String) otherbean.get("casecarno");//案件车牌号 对方

			if ("0".equals(dutytype2)) {//全责
				rb_createinsurance1.setChecked(true);
				rb_createinsurance5.setChecked(true);
			}
			if ("1".equals(dutytype2)) {
				rb_createinsurance2.setChecked(true);
				rb_createinsurance4.setChecked(true);
			}
			if ("2".equals(dutytype2)) {//同责
				rb_createinsurance3.setChecked(true);
				rb_createinsurance6.setChecked(true);
			}
			if ("3".equals(dutytype2)) {//对方主责
				otherMainRBtn.setChecked(true);
				myNextRBtn.setChecked(true);
			}
			if ("4".equals(dutytype2)) {//对方次责
				otherNextRBtn.setChecked(true);
				myMainRBtn.setChecked(true);
			}
			tv_insurancereport1.setText(carownname2); //姓名
			tv_insurancereport2.setText(casecarno2);//案件车牌号
			tv_insurancereport3.setText(carownphone2);//电话
		}
		
		//己方车辆
		carownphone1 = yPhone;//电话 我的
		// myBean comes from agreementBeans[0] in single-car mode, or from the party "0" entry
		// otherwise.
		dutytype1 = (String) myBean.get("dutytype");//责任类型   我的
		carownname1 = yName;//姓名 我的
		String carcode1 = (String) myBean.get("id");//车辆id 我的
		casecarno1 = (String) myBean.get("casecarno");//案件车牌号 我的
		tv_insurancereport4.setText(carownname1);
		tv_insurancereport5.setText(casecarno1);
		tv_insurancereport6.setText(carownphone1);
	}

	/**
	 * 默认设置投保公司
	 * */
	private void setDefaultCps(){
		// Copies default insurer name, policy number, owner name and owner phone from cpsBean into
		// the fields, using "other" only outside single-car mode. It also runs after a fetch in
		// getCplist, where it resets these fields to the fetched values.
		if (cpsBean != null) {
			if (!TextUtils.equals("0", singleCar)) {
				EntityBean ecpsBean = cpsBean.getBean("other");
				if (ecpsBean != null) {
					otherVehET.setText(ecpsBean.getString("inscomname"));
					otherInsnoET.setText(ecpsBean.getString("trafficinsno"));
					jName = ecpsBean.getString("carownname");
					jPhone = ecpsBean.getString("carownphone");
					// Also for data fetched after init, by a tap on an insurer field.
					carownname2 = jName;
					carownphone2 = jPhone;
					tv_insurancereport1.setText(jName);
					tv_insurancereport3.setText(jPhone);
				}
			}
			EntityBean ecpsBean = cpsBean.getBean("own");
			if (ecpsBean != null) {
				myVehET.setText(ecpsBean.getString("inscomname"));
				myInsnoET.setText(ecpsBean.getString("trafficinsno"));
				yName = ecpsBean.getString("carownname");
				yPhone = ecpsBean.getString("carownphone");
				carownname1 = yName;
				carownphone1 = yPhone;
				tv_insurancereport4.setText(yName);
				tv_insurancereport6.setText(yPhone);
			}
		}
	}
	
	/**
	 * 绑定按钮事件
	 * */
	private void regEvent(boolean b){
		// Passing true binds this object as the click and message listener, and false removes
		// both; the null checks skip any view the layout lacks.
		if (bt_insurancereport != null) {
			bt_insurancereport.setOnClickListener(b?this:null);
		}
		if (hn_btn_back != null) {
			hn_btn_back.setOnClickListener(b?this:null);
		}
		if (otherComRLayout != null) {//绑定 并传入点击监听
			otherComRLayout.setOnClickListener(b?this:null);
		}
		if (myComRLayout != null) {
			myComRLayout.setOnClickListener(b?this:null);
		}
		if (otherVehRLayout != null) {
			otherVehRLayout.setOnClickListener(b?this:null);
		}
		if (myVehRLayout != null) {
			myVehRLayout.setOnClickListener(b?this:null);
		}
		if (b) {
			addILSMsgListener(this);
		}else{
			removeILSMsgListener(this);
		}
	}
	
	/**
	 * 检查数据 是否已选择交强险承保公司，单车时还需选择商业险承保公司
	 * @return true|false
	 * */
	private boolean checkData(){
		// A compulsory insurer counts as chosen either when an index has been picked or when the
		// default bean carries a non-empty "inscomcode". For example, in multi-car mode with
		// nothing picked but an "own" code present, only the other side is checked. Single-car
		// mode also requires the commercial insurer text to be non-empty.
		if (TextUtils.equals("0", singleCar)) {//单车
			if (myVeh == -1) {//判断己方车辆选中的投保公司，不能为空
				String dcode = null;
				if (cpsBean != null) {
					EntityBean myCpsBean = cpsBean.getBean("own");
					if (myCpsBean != null) {
						dcode = myCpsBean.getString("inscomcode");
					}
				}
				if (TextUtils.isEmpty(dcode)) {
					UiUtil.showToast(context,"请选择交强险承保公司");
					return false;
				}
			}
			/***
			 * 商业险承保公司不能为空
			 */
			if (TextUtils.isEmpty(myComET.getText().toString().trim())) {
				UiUtil.showToast(context, "请选择商业险承保公司");
				return false;
			}
			return true;
		}else{
			if (otherVeh == -1) {
				String dcode = null;
				if (cpsBean != null) {
					EntityBean myCpsBean = cpsBean.getBean("other");
					if (myCpsBean != null) {
						dcode = myCpsBean.getString("inscomcode");
					}
				}
				
				if (TextUtils.isEmpty(dcode)) {
					UiUtil.showToast(context, "请选择对方交强险承保公司");
					return false;
				}
			}
			if (myVeh == -1) {
				String dcode = null;
				if (cpsBean != null) {
					EntityBean myCpsBean = cpsBean.getBean("own");
					if (myCpsBean != null) {
						dcode = myCpsBean.getString("inscomcode");
					}
				}
				
				if (TextUtils.isEmpty(dcode)) {
					UiUtil.showToast(context, "请选择己方交强险承保公司");
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			// The form is closed before OnDestroy runs.
			this.closeForm();
			OnDestroy();
			break;
		
		// The four insurer fields share one pattern: fetch first with the code that names the
		// field, or show the list anchored on that field; the anchor view's id later tells
		// onItemClick which field was picked.
		case R.id.insurance_rl_othervehicle:
			if (cpsBean == null) {//获取承保信息
				getCplist(2);
			}else{//显示承保信息弹窗
				UiUtil.showSelectPopWindow(context, cpLists, this, otherVehRLayout, true);
			}
			break;
		case R.id.insurance_rl_otherins:
			if (cpsBean == null) {
				getCplist(0);
			}else{
				UiUtil.showSelectPopWindow(context, cpLists, this, otherComRLayout, true);
			}
			break;
		case R.id.insurance_rl_myvehicle:
			if (cpsBean == null) {
				getCplist(3);
			}else{
				UiUtil.showSelectPopWindow(context, cpLists, this, myVehRLayout, true);
			}
			break;
		case R.id.insurance_rl_myins:
			if (cpsBean == null) {
				getCplist(1);
			}else{
				UiUtil.showSelectPopWindow(context, cpLists, this, myComRLayout, true);
			}
			break;
		case R.id.bt_insurancereport://保险报案
			// Nothing is sent, and no dialog is shown, unless validation passes; checkData shows
			// its own toast when it fails.
			if (checkData()) {//检查投保公司是否已选择
				if (TextUtils.equals("0", singleCar)) {//单车报
					submitRespInfo("0");
				}else{
					submitRespInfo("1");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 获取己方案件车牌号
	 * @return 案件车牌号
	 * */
	private String getCaseCarno(){
		// Returns the own car's plate: agreementBeans[0] in single-car mode, otherwise the last
		// entry with party "0", or null if there is none.
		String cno = null;
		if (TextUtils.equals("0", singleCar)) {
			cno = agreementBeans[0].getString("casecarno");
		}else{
			for (int i = 0; i < this.agreementBeans.length; i++) {
				if (TextUtils.equals(this.agreementBeans[i].getString("party"),"0")){
					cno = agreementBeans[i].getString("casecarno");
				}
			}
		}
		return cno;
	}
	/**
	 * 获取投保公司列表
	 * @param flag 查询成功后显示的弹窗：0对方商业险，1己方商业险，2对方交强险，3己方交强险
	 * */
	private void getCplist(final int flag){
		String userflag = mApplication.getKckpName();
		String token = mApplication.getToken();
		// The progress dialog is created on the first fetch and reused on later ones.
		if (cpsDialog == null) {
			cpsDialog = UiUtil.showProcessDialog(context, "查询承保信息中");
		}else{
			cpsDialog.show();
		}
		// The query is keyed by the user name, the session token, the own plate and the case
		// number given to the constructor.
		ApiImpI.getInstance(context).searchCplist(userflag, token, getCaseCarno(),appCaseno, new ApiImpI.RequestCallBack() {
			@Override
			public void onSuccess(Object obj) {
				if (cpsDialog != null && cpsDialog.isShowing()) {
					cpsDialog.dismiss();
				}
				EntityBean resultBean = (EntityBean) obj;
				// Only restate "1" with a non-null "data" bean is a success. That path stores the
				// data, rebuilds cpLists, refills the defaults and opens the list for the field
				// given by flag; any other reply shows "redes" when present.
				if (TextUtils.equals(resultBean.getString("restate"), "1")) {
					cpsBean = resultBean.getBean("data");
					if (cpsBean != null) {
						setCpBeans(cpsBean);
						setDefaultCps();
						if (flag == 0) {
							UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, otherComRLayout, true);
						}else if(flag == 1){
							UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, myComRLayout, true);
						}else if(flag == 2){
							UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, otherVehRLayout, true);
						}else if(flag == 3){
							UiUtil.showSelectPopWindow(context, cpLists, InsuranceReportView.this, myVehRLayout, true);
						}
						return;
					}
				}
				String redes = resultBean.getString("redes");
				if (!TextUtils.isEmpty(redes)) {
					UiUtil.showToast(context, redes);
				}
			}

			@Override
			public void onError(String e) {
				if (cpsDialog != null && cpsDialog.isShowing()) {
					cpsDialog.dismiss();
				}
				if (!TextUtils.isEmpty(e)) {
					UiUtil.showToast(context, e);
				}
			}
		});
	}
	
	/**
	 * pos indexes cpLists, which follows the order of "allcpslist", so the stored index also finds
	 * the full insurer bean at submit. Each field keeps its own index so the four choices stay
	 * independent.
	 */
	@Override
	public void onItemClick(int pos, View view) {
		switch (view.getId()) {
		case R.id.insurance_rl_othervehicle:
			otherVeh = pos;
			otherVehET.setText(cpLists.get(pos));
			break;
		case R.id.insurance_rl_otherins:
			otherSelect = pos;
			otherComET.setText(cpLists.get(otherSelect));
			break;
		case R.id.insurance_rl_myvehicle:
			myVeh = pos;
			myVehET.setText(cpLists.get(pos));
			break;
		case R.id.insurance_rl_myins:
			mySelect = pos;
			myComET.setText(cpLists.get(mySelect));
			break;
		default:
			break;
		}
		
	}

	@Override
	public Object onLSMsg(int what, Object... objs) {
		// Message 399 with "needtype" as its first argument sets flag to 2, so the later submit
		// sends type "0", and clears both commercial insurer picks and their text.
		if (what == 399) {
			if (objs != null && objs.length > 0) {
				if ("needtype".equals(objs[0]))
				{
					//清除商业险选择
					flag = 2;
					mySelect = -1;
					myComET.setText("");
					otherSelect = -1;
					otherComET.setText("");
				}
			}
		}
		return null;
	}

	/**
	 * Owner name and phone for the other party (j) and the own party (y), both filled by
	 * setDefaultCps from cpsBean.
	 */
	private String jName;
	private String jPhone;
	private String yName;
	private String yPhone;
	private Dialog cpsDialog;

	/**
	 * 提交保险报案信息
	 * @param mark 单车为0，多车为1
	 */
	private void submitRespInfo(String mark){
		// The dialog is shown before the request is built and is dismissed in every callback
		// below.
		processDialog = UiUtil.showProcessDialog(getContext(), "上传数据中");
		EntityBean dataBean = new EntityBean();
		dataBean.set("appcaseno",appCaseno);
		dataBean.set("casecarno",casecarno1);
		dataBean.set("casetelephone", carownphone1);
		dataBean.set("caselon", mApplication.getLongitude());
		dataBean.set("caselat", mApplication.getLatitude());
		dataBean.set("caseaddress", mApplication.getAddress());
		dataBean.set("casedate", CommontUtils.getNowTime());
		dataBean.set("reportway", "0");
		dataBean.set("areaid", mApplication.getAreaid());
		dataBean.set("uid", mApplication.getKckpName());
		dataBean.set("token", mApplication.getToken());
		EntityBean myBean = new EntityBean();
		myBean.set("carownname", carownname1);
		myBean.set("carownphone", carownphone1);
		myBean.set("casecarno", casecarno1);
		EntityBean cpBean = null;
		// The own compulsory insurer is the picked "allcpslist" entry, or the "own" default when
		// nothing was picked; checkData has already required one of the two.
		if (myVeh == -1) {
			cpBean = cpsBean.getBean("own");
		}else{
			cpBean = cpsBean.getBeans("allcpslist")[myVeh];
		}
		myBean.set("inscompany", cpBean.getString("inscomname"));
		myBean.set("inscomcode", cpBean.getString("inscomcode"));
		// Commercial insurer fields are added only when one was picked, so the message handler's
		// reset to -1 leaves them out.
		if (mySelect >= 0) {
			EntityBean mySBean = cpsBean.getBeans("allcpslist")[mySelect];
			myBean.set("bussisinscompany", mySBean.getString("inscomname"));
			myBean.set("bussisinscomcode", mySBean.getString("inscomcode"));
		}
		// The text is trimmed and uppercased because the all-caps transformation affected only the
		// display.
		String minsno = myInsnoET.getText().toString().trim().toUpperCase();
		myBean.set("trafficinsno", minsno);
		myBean.set("dutytype", dutytype1);

		EntityBean[] list = null;

		if (!TextUtils.equals("0", singleCar)) {//非单车，获取对方车辆数据
			EntityBean otherBean = new EntityBean();
			otherBean.set("carownname", carownname2);
			otherBean.set("carownphone", carownphone2);
			otherBean.set("casecarno", casecarno2);
			EntityBean ecpBean = null;
			if (otherVeh == -1) {
				ecpBean = cpsBean.getBean("other");
			}else{
				ecpBean = cpsBean.getBeans("allcpslist")[otherVeh];
			}
			otherBean.set("inscompany", ecpBean.getString("inscomname"));
			otherBean.set("inscomcode", ecpBean.getString("inscomcode"));
			if (otherSelect >= 0) {
				EntityBean otherSBean = cpsBean.getBeans("allcpslist")[otherSelect];
				otherBean.set("bussisinscompany", otherSBean.getString("inscomname"));
				otherBean.set("bussisinscomcode", otherSBean.getString("inscomcode"));
			}
			String insno = otherInsnoET.getText().toString().trim().toUpperCase();
			otherBean.set("trafficinsno", insno);
			otherBean.set("dutytype", dutytype2);
			// The case goes to the insurer of whichever side is liable. If the other party's type
			// is "0", their compulsory insurer is used; otherwise, if the own type is "0" or "2",
			// the own insurer is used. For example, other "1" with own "0" selects the own code,
			// and other "3" with own "4" sets no code.
			if (TextUtils.equals(dutytype2, "0")) {//全责方为对方,取对方的保险公司
				dataBean.set("inscomcode", ecpBean.getString("inscomcode"));
			}else if (TextUtils.equals(dutytype1, "0") || TextUtils.equals(dutytype1, "2")) {//本方为全责或同责，取本方的保险公司
				dataBean.set("inscomcode", cpBean.getString("inscomcode"));
			}
			list = new EntityBean[]{myBean,otherBean};
		}else{//单车
			// A single car is always sent with duty type "0" and filed under its own compulsory
			// insurer.
			myBean.set("dutytype", "0");
			dataBean.set("inscomcode", cpBean.getString("inscomcode"));
			list = new EntityBean[]{myBean};
		}
		dataBean.set("casecarlist", list);
		// Only a flag of exactly 1 sends type "1"; the default 0 and the 2 set by onLSMsg both
		// send "0".
		dataBean.set("type", (flag==1)?"1":"0");

		LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
				"kckphnapprest/jjappsubmitCaseInforInscompany", dataBean, new LoadDataManagerFather.OnRequestCompleteListener() {

					@Override
					public void onSuccess(String key, String service, Object result) {
						Log.i("submitCaseInforInscomp", result.toString());
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						// On restate "1", the form opens SingleCarOver with the case number and
						// the follow-up message; otherwise the server's "redes" text is shown.
						if("1".equals(restate)){
							String dialogcontent = "请引导当事人关注微信公众号，即可进行网上快速定损理赔！";
							SingleCarOver singlecarover = new SingleCarOver(context, appCaseno, dialogcontent);
							FrameworkManager.getInstance().showNewForm(context,
									singlecarover);
						}else{
							UiUtil.showToast(context, redes);
						}
					}

					@Override
					public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
						// Only the Failure and NoNetWorks results show a toast; any other result
						// type just dismisses the dialog.
						if (resultType == LoadDataManagerFather.ResultType.Failure) {
							UiUtil.showToast(context, "连接超时，请检查网络后重试。");
						} else if (resultType == LoadDataManagerFather.ResultType.NoNetWorks) {
							UiUtil.showToast(context, "无网络连接，请检查您的网络");
						}
					}

					@Override
					public void onFinished(String key, String service) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
				});
	}
}
