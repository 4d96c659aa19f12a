/*
 * Builds the screen on which the party marked "0" in the agreement beans confirms their name and
 * phone, accepts or refuses the liability finding, signs, and submits both parties' data to the
 * server. init inflates the layout and fills it from the beans, attaches the click and radio
 * listeners, then asks the server for the case place. The refuse flag, set by the radio group,
 * decides whether a verification code and a signature are needed and what gets sent. The other
 * party's signature, code and refusal come in through the constructor. A successful submit opens
 * WebViewLoad with the returned url, while a rejected submit or the back action tears the view
 * down and opens HomePageView.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import quarador.phone.com.bjjt_jyb.Activity.MainActivity;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;

/**
 * 一方联系方式
 *
 */
public class CreateAgreementViewYF extends LFView implements View.OnClickListener, 
															MainActivity.OnActivityReturnBitmap, ILFMsgListener {

	/**
	 * activityReturnBitmap only accepts a signature result carrying this same value, so the
	 * request and the check must change together.
	 */
	private static final int SIDE_REQUEST_CODE = 17; // 驾驶员签名

	private Context context = null;
	private View view = null;

	private Button bt_createappointmen1;
	private Button bt_createappointmen2;
	private Button bt_sign_yf;
	private EditText et_createagreement2;
	private RadioGroup rg_ifnosure1yf;
	private RelativeLayout rl_sign_yf;
	private TextView tv_createappointment2;
	private Dialog processDialog;
	private TimeCount time;
	/**
	 * Set by the radio group. When true, the code request and the signature are skipped, and this
	 * party is sent as refused with an empty code and signature.
	 */
	private boolean refuse = false;
	private EditText tv_createagreement6;// 姓名
	private TextView tv_createagreement7;// 车牌号
	private EditText tv_createagreement8;// 联系电话
	private ImageView iv_deletesign_me;
	private ImageView iv_createagreement_me;
	private LinearLayout hn_btn_back;
	/**
	 * Holds the last decoded signature file. After a successful signature it points to the same
	 * Bitmap object as ownBitmap.
	 */
	private Bitmap bitmap;
	private BaseApplication mApplication;
	private String kckpUserType;
	private EntityBean[] agreementBeans;
	private String myName;
	private String myphone;
	private String carownname2;
	private String carownphone2;
	private String casecarno2;
	/**
	 * This party's signature. It stays null until SignatureActivity returns and is reset to null
	 * when the signature is deleted; a non-refusing submit is blocked while it is null.
	 */
	private Bitmap ownBitmap;
	/**
	 * The other party's signature, handed in by the caller. It is sent as bytes unless jfrefuse is
	 * true, and it is recycled in OnDestroy.
	 */
	private Bitmap otherBitmap;
	private String dutytype1;
	private String dutytype2;
	private String url;
	private String appCaseno;
	private String et_createagreement1;
	/**
	 * When true, the other party is submitted as refused, with an empty signature and an empty
	 * code.
	 */
	private Boolean jfrefuse;
	private RadioButton rb_ifnosure_2yf;
	private Integer fromwhere;

	public CreateAgreementViewYF(Context context,EntityBean[] bean,String appCaseno,
			Bitmap otherBitmap,String et_createagreement1,Boolean jfrefuse,Integer fromwhere) {
		// The constructor only stores its arguments; the widgets are built later in init.
		// Registering with MainActivity routes activity results to activityReturnBitmap, and
		// outside a MainActivity the sign button starts nothing.
		super(context);
		this.context=context;
		mApplication = (BaseApplication) context.getApplicationContext();
		agreementBeans=bean;
		this.appCaseno = appCaseno;
		if (context instanceof MainActivity){
			((MainActivity) context).setOnActivityReturnBitmap(CreateAgreementViewYF.this);
		}
		this.otherBitmap = otherBitmap;
		this.et_createagreement1 = et_createagreement1;// 甲方验证码
		this.jfrefuse = jfrefuse;// 甲方是否拒绝
		this.fromwhere = fromwhere;
	}

	
	@Override
	public void refreshByTime() {	
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}
	
	@Override
	public void refresh() {
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init() {
		// initView must run first, because regEvent null-checks the widgets it creates. The place
		// query then runs with its own progress dialog.
		initView();
		regEvent(true);
		queryAddress();
	}

	private void initView() {
		view = View.inflate(context, R.layout.view_createagreementviewyf, null);
		bt_createappointmen1 = (Button) view.findViewById(R.id.bt_createappointmen1);
		bt_createappointmen2 = (Button) view.findViewById(R.id.bt_createappointmen2);
		bt_sign_yf = (Button) view.findViewById(R.id.bt_sign_yf);
		rg_ifnosure1yf = (RadioGroup) view.findViewById(R.id.rg_ifnosure1yf);
		rb_ifnosure_2yf = (RadioButton) view.findViewById(R.id.rb_ifnosure_2yf);
		// This is checked before regEvent attaches the radio listener, so no change event fires.
		// refuse keeps its initial false, which matches this default.
		rb_ifnosure_2yf.setChecked(true);
		rl_sign_yf = (RelativeLayout) view.findViewById(R.id.rl_sign_yf);
		tv_createappointment2 = (TextView) view.findViewById(R.id.tv_createappointment2);
		TextView tv_createagreement5 = (TextView) view.findViewById(R.id.tv_createagreement5);
		TextView tv_new5 = (TextView) view.findViewById(R.id.tv_new5);
		tv_createagreement6 = (EditText) view.findViewById(R.id.tv_createagreement6);
		tv_createagreement7 = (TextView) view.findViewById(R.id.tv_createagreement7);
		tv_createagreement8 = (EditText) view.findViewById(R.id.tv_createagreement8);
		iv_createagreement_me = (ImageView) view.findViewById(R.id.iv_createagreement_me);
		iv_deletesign_me = (ImageView) view.findViewById(R.id.iv_deletesign_me);
		et_createagreement2 = (EditText) view.findViewById(R.id.et_createagreement2);
		hn_btn_back = (LinearLayout) view.findViewById(R.id.hn_btn_back);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		
		kckpUserType = mApplication.getKckpUserType();
		
		tv_title.setText("生成认定书");
		bt_createappointmen1.setText("提交并生成认定书");
		// User type "9" hides the second button; any other value, including null, shows it.
		if (kckpUserType != null && "9".equals(kckpUserType)){
			bt_createappointmen2.setVisibility(View.GONE);
		}else{
			bt_createappointmen2.setVisibility(View.VISIBLE);
		}
		
		EntityBean bean1 = null;
		EntityBean bean2 = null;
		// agreementBeans needs one entry with party "0" (this side) and one with party "1"
		// (the other side). If several share a party, the last one wins.
		for (EntityBean element : agreementBeans) {
			String ownother = element.getString("party");
			if (TextUtils.equals(ownother,"0")){
				bean1 = element;
			}else if (TextUtils.equals(ownother,"1")){
				bean2 = element;
			}
		}
		// The values of party "0" fill the editable form. Those of party "1" are kept in fields
		// and sent unchanged at submit.
		String carownphone1 = (String) bean1.get("carownphone");
		dutytype1 = (String) bean1.get("dutytype");
		String carownname1 = (String) bean1.get("carownname");
		String casecarno1 = (String) bean1.get("casecarno");

		carownphone2 = (String) bean2.get("carownphone");
		dutytype2 = (String) bean2.get("dutytype");
		carownname2 = (String) bean2.get("carownname");
		casecarno2 = (String) bean2.get("casecarno");

		// Codes "0" to "4" each pick one liability label. Any other value leaves the layout's own
		// text.
		if ("0".equals(dutytype1)) {
			tv_createagreement5.setText("全责");
		}
		if ("1".equals(dutytype1)) {
			tv_createagreement5.setText("无责");
		}
		if ("2".equals(dutytype1)) {
			tv_createagreement5.setText("同责");
		}
		if ("3".equals(dutytype1)){
			tv_createagreement5.setText("主责");
		}
		if ("4".equals(dutytype1)){
			tv_createagreement5.setText("次责");
		}
		tv_createagreement6.setText(carownname1);
		tv_createagreement7.setText(casecarno1);
		tv_createagreement8.setText(carownphone1);
		// fromwhere is unboxed to int here, so the values are compared, not the Integer objects.
		if (fromwhere == 3 || fromwhere == 4 || fromwhere == 11 || fromwhere == 10 ){
			tv_new5.setText("车辆品牌");
		}
	}
	/**
	 * Drives the resend label. Each tick shows the whole seconds left, dropping the fraction, so
	 * 42500 ms shows "42s", and keeps the label unclickable. onFinish restores the resend text and
	 * clickability.
	 */
	private class TimeCount extends CountDownTimer {

	     private TimeCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

		@Override
	     public void onFinish() {
	        tv_createappointment2.setText("重发验证码");
	        tv_createappointment2.setClickable(true);
	        time.cancel();
	    }

		@Override
		public void onTick(long millisUntilFinished) {
			tv_createappointment2.setClickable(false);
			tv_createappointment2.setText(millisUntilFinished /1000+"s");
		}
	 } 
	
	/**
	 * true makes this object the listener for every button and for framework messages; false
	 * detaches them. The radio listener is installed either way.
	 */
	private void regEvent(boolean b) {
		if (bt_createappointmen1 != null) {
			bt_createappointmen1.setOnClickListener(b ? this : null);
		}
		if (bt_createappointmen2 != null) {
			bt_createappointmen2.setOnClickListener(b ? this : null);
		}
		if (bt_sign_yf != null) {
			bt_sign_yf.setOnClickListener(b ? this : null);
		}
		if (tv_createappointment2 != null) {
			tv_createappointment2.setOnClickListener(b ? this : null);
		}
		if (hn_btn_back != null) {
			hn_btn_back.setOnClickListener(b ? this : null);
		}
		if (iv_createagreement_me != null){
			iv_createagreement_me.setOnClickListener(b ? this : null);
		}
		if (iv_deletesign_me != null){
			iv_deletesign_me.setOnClickListener(b ? this : null);
		}
		if (b){
			addILFMsgListener(this);
		}else {
			removeILFMsgListener(this);
		}

		if (rg_ifnosure1yf != null){
			rg_ifnosure1yf.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Only the two known radio ids change refuse; any other id leaves it as it
					// was.
					switch (checkedId) {
					case R.id.rb_ifnosure_1yf:
						refuse = true;
						break;
					case R.id.rb_ifnosure_2yf:
						refuse = false;
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hn_btn_back:
			showHomeView();
			break;
		case R.id.tv_createappointment2:// 发验证码
			// The code goes to the phone currently typed in this party's form, not to the other
			// party.
			String myPhone = tv_createagreement8.getText().toString().trim();
			if (!refuse){
				getCode(myPhone);
				// The label is set right away. If a countdown starts, it then shows the seconds
				// left until it finishes.
				tv_createappointment2.setText("重发验证码");
			}else{
				UiUtil.showToast(getContext(), "拒绝责任认定无须填写验证码");
			}
			break;
		case R.id.bt_sign_yf:// 签字
			if (!refuse){
				Intent intent1 = new Intent(context,SignatureActivity.class);		
				if (context instanceof MainActivity){
					((MainActivity) context).startActivityForResult(intent1, SIDE_REQUEST_CODE);
				}
			}else{
				UiUtil.showToast(getContext(), "拒绝责任认定无须签字确认");
			}
			break;
		case R.id.iv_deletesign_me:
			// Deleting the signature brings back the sign button and clears ownBitmap, so a
			// non-refusing submit is blocked until the user signs again.
			bt_sign_yf.setVisibility(View.VISIBLE);
			rl_sign_yf.setVisibility(View.GONE);
			ownBitmap = null;
			break;
		case R.id.bt_createappointmen1:// 提交并生成责任认定书
			myphone = tv_createagreement8.getText().toString().trim();
			myName = tv_createagreement6.getText().toString().trim();
			// The checks run in order: name present, phone format, then phone different from the
			// other party's. The first failure shows one toast and nothing is sent.
			if (TextUtils.isEmpty(myName)){
				UiUtil.showToast(context, "姓名不能为空");
			}else if (!StringUtils.isPhone(myphone)) {
				UiUtil.showToast(context, "联系电话错误");
			}else if (carownphone2.equals(myphone)){
				UiUtil.showToast(context,"事故双方联系电话相同");
			} else {
				// A missing signature blocks submission only when not refusing. The break leaves
				// the switch before submitCreateArg.
				if (refuse == false){
					if (ownBitmap == null){
						UiUtil.showToast(context, "请乙方驾驶员签名");
						break;
					}
				}
				submitCreateArg();
			}
			break;
		case R.id.bt_createappointmen2:// 拨打报警电话
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			// NEW_TASK lets the view's context start it.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"110"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);	
			break;
		default:
			break;
		}
	}
	
	private void showHomeView() {
		// The first button's listener is empty, so it only closes the dialog. Confirming closes
		// all forms, releases this view's listener and bitmaps, then opens a new HomePageView.
		UiUtils.showDialog(context, null, null, "是否放弃输入，结束本次快处并返回首页", "返回", "确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAllForm();
				OnDestroy();
				HomePageView homepageview = new HomePageView(context);
				FrameworkManager.getInstance().showNewForm(context, homepageview);
			}
		});
	}
	
	/**
	 * 提交责任认定书参数
	 */
	private void submitCreateArg() {
		// processDialog is shared with queryAddress, and this call replaces the reference.
		processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
		EntityBean entityBean = new EntityBean();
		entityBean.set("appcaseno", appCaseno);
		// 甲方签名
		if (jfrefuse == true){
			entityBean.set("othersig", "");
		}else{
			entityBean.set("othersig", CommontUtils.Bitmap2Bytes(otherBitmap));
		}
		// 自己签名
		if (refuse == true){
			entityBean.set("ownsig", "");
		}else{
			entityBean.set("ownsig", CommontUtils.Bitmap2Bytes(ownBitmap));
		}
		// kcbean
		EntityBean kcBean = new EntityBean();
		// The case summary carries only the case number and this party's phone; time and place are
		// sent empty.
		kcBean.set("appcaseno", appCaseno);
		kcBean.set("appphone", myphone);
		kcBean.set("casehaptime", "");
		kcBean.set("accidentplace", "");
		entityBean.set("kcbean", kcBean);

		// carbeans
		EntityBean bfBean = new EntityBean();
		bfBean.set("carownname", myName);
		bfBean.set("carownphone", myphone);
		bfBean.set("casecarno", tv_createagreement7.getText().toString().trim());
		bfBean.set("dutytype", dutytype1);
		// isrefused is "0" for a refusing party and "1" otherwise. The typed verification code is
		// sent only when accepting.
		if(refuse == true){
			bfBean.set("isrefused", "0");
			bfBean.set("code", "");
		}else{
			bfBean.set("isrefused", "1");
			bfBean.set("code", et_createagreement2.getText().toString().trim());
		}
		bfBean.set("party", "0");
		EntityBean dfBean = new EntityBean();
		dfBean.set("carownname", carownname2);
		dfBean.set("carownphone", carownphone2);
		dfBean.set("casecarno", casecarno2);
		dfBean.set("dutytype", dutytype2);
		if (jfrefuse == true){
			dfBean.set("isrefused", "0");
			dfBean.set("code", "");
		}else{
			dfBean.set("isrefused", "1");
			dfBean.set("code", et_createagreement1);
		}
		dfBean.set("party", "1");
		// This party goes first with party "0" and the other second with "1", matching the party
		// values read in initView.
		EntityBean[] casecarlist = { bfBean, dfBean };
		entityBean.set("carbeans", casecarlist);
		entityBean.set("username", mApplication.getKckpName());
		entityBean.set("token", mApplication.getToken());

		LoadDataManager4.getInstance(context).callService(null, mApplication.getServerUrl(),
				"kckphnapprest/hnjjappCreateResponImg", entityBean,
				new LoadDataManagerFather.OnRequestCompleteListener() {
					@Override
					public void onSuccess(String key, String service, Object result) {
						// Dismissal is repeated in onFinished; the isShowing check turns the later
						// call into a no-op.
						if (processDialog != null&& processDialog.isShowing()) {
							processDialog.dismiss();
						}
						EntityBean bean = (EntityBean) result;
						String restate = bean.getString("restate");
						String redes = bean.getString("redes");
						
						// restate "1" means the response carries data.url, which showNext hands to
						// WebViewLoad. Any other state shows redes in a dialog whose confirm
						// returns home.
						if ("1".equals(restate)){
							EntityBean dataBean = bean.getBean("data");
							url = dataBean.getString("url");
							showNext();
						}else{
							showsingle(context, redes);
						}
					}						

					@Override
					public void onError(String key, String service,
							LoadDataManagerFather.ResultType resultType) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
						// The same toast is shown for every error result type.
						UiUtil.showToast(context, "连接超时，请检查网络后重试。");
					}

					@Override
					public void onFinished(String key, String service) {
						if (processDialog != null && processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * 跳转
	 */
	private void showNext(){		
		// This uses the url stored by the submit callback, so it runs only after a "1" restate has
		// set it.
		WebViewLoad webviewload = new WebViewLoad(context,agreementBeans,appCaseno,kckpUserType,url,0);
		FrameworkManager.getInstance().showNewForm(context, webviewload);
	}
	
	private void showsingle(Context context,String redes){
		// This dialog has a single button, and confirming it ends the flow the same way as the
		// back dialog.
		UiUtils.showSingleDialog(context, R.mipmap.a_32, redes, "确认",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeAllForm();
						OnDestroy();
						HomePageView homepageview = new HomePageView(context);
						FrameworkManager.getInstance().showNewForm(context, homepageview);
					}
				});
	}
	
	/**
	 * 查询地点
	 */
	private void queryAddress() {
		BaseApplication mapplication = (BaseApplication)context.getApplicationContext();
		String url2 = mapplication.getServerUrl();
		EntityBean entityBean = new EntityBean();
		// The request carries the user name and token from the application plus the case number.
		// Only restate is checked, and a non-"1" state shows redes as a toast.
		entityBean.set("userflag", mapplication.getKckpName());
		entityBean.set("token", mapplication.getToken());
		entityBean.set("appcaseno",appCaseno);
		processDialog = UiUtil.showProcessDialog(context, "查询数据中...");
		LoadDataManager4.getInstance(context).callService(null, url2,
				"kckphnapprest/jjappgetplace", entityBean,
				new LoadDataManagerFather.OnRequestCompleteListener() {
					@Override
					public void onSuccess(String key, String service, Object result) {
						if (processDialog != null
								&& processDialog.isShowing()) {
							processDialog.dismiss();
						}
						EntityBean bean = (EntityBean) result;
						
						String restate =bean.getString("restate");
						String redes =bean.getString("redes");
						bean.getString("data");
						
						if (!"1".equals(restate)) {
							UiUtil.showToast(context,redes);
						}
					}

					@Override
					public void onError(String key, String service,
							LoadDataManagerFather.ResultType resultType) {
						if (processDialog != null
								&& processDialog.isShowing()) {
							processDialog.dismiss();
						}
						// Other error result types close the dialog without any message.
						if (resultType == LoadDataManagerFather.ResultType.Failure) {
							UiUtil.showToast(getContext(), "网络服务故障，请稍后重试");
						}
					}										

					@Override
					public void onFinished(String key, String service) {
						if (processDialog != null
								&& processDialog.isShowing()) {
							processDialog.dismiss();
						}
					}
				});
	}
	
	/**
	 * 获取验证码
	 */
	private void getCode(String phonenum){
		// An invalid number stops here with a toast, before any dialog or request.
		if(!StringUtils.isPhone(phonenum)){
			Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		DialogUtils.showDialog(context);
		ApiImpI.getInstance(mApplication).getAgreementCode(phonenum,"11",
				new ApiImpI.RequestCallBack() {
					
					@Override
					public void onSuccess(Object obj) {
						DialogUtils.closeDialog();
						EntityBean result = (EntityBean) obj;
						String redes = result.getString("redes");
						// The countdown starts only when the response has a non-empty redes.
						// Otherwise the label stays clickable, so the user can ask again at once.
						if (!TextUtils.isEmpty(redes)) {
							UiUtil.showToast(getContext(),redes);
						    time = new TimeCount(60000,1000);
						    time.start();
						}
					}

					@Override
					public void onError(String error) {
						// On error the dialog closes and the label stays clickable for another
						// try.
						DialogUtils.closeDialog();
					}
				});
	}
	
	@Override
	public Object onLFMsg(int what, Object... o) {
		// Any message other than -10 is ignored, and every call returns false.
		if (what == -10){
			// 返回
			showHomeView();
		}
		return false;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void activityReturnBitmap(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK, such as a cancelled signature, are ignored.
		if (resultCode == Activity.RESULT_OK) {// RESULT_OK 系统常量 值为-1
			String bitmapPath = data.getExtras().getString("bitmap");
			// decodeFile gives null for a file it cannot decode. The widgets and ownBitmap then
			// keep their earlier state, but the bitmap field is cleared.
			bitmap = BitmapFactory.decodeFile(bitmapPath);
			switch (requestCode) {							
				case SIDE_REQUEST_CODE:
					if (bitmap != null) {
						bt_sign_yf.setVisibility(View.GONE);
						rl_sign_yf.setVisibility(View.VISIBLE);
						iv_createagreement_me.setImageBitmap(bitmap);
						ownBitmap = bitmap;
					}
					break;
	
				default:
					break;
				}
			}
		}

	@Override
	public void OnDestroy() {
		// This releases the message listener and all three bitmaps and drops the view. The
		// recycled otherBitmap came from the caller, which must not draw it afterwards.
		super.OnDestroy();
		removeILFMsgListener(this);
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		if (ownBitmap != null){
			ownBitmap.recycle();
			ownBitmap = null;
		}
		if (otherBitmap != null){
			otherBitmap.recycle();
			otherBitmap = null;
		}
		view=null;
	}


}
