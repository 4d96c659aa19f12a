/*
 * Shows the detail screen for one accident case, built from two beans: the base bean gives the
 * case type, state code and case number, and the data bean gives the time, address, vehicle list,
 * photo list and certificate address. init inflates the layout, finds the text views, makes this
 * view their click listener and then fills them through setData, which ends by sorting the vehicle
 * list into own-side and other-side beans. Clicks on the info rows open a sub-form with the
 * matching bean, or show a toast when there is nothing to show. OnDestroy detaches the listeners
 * and drops the view and vehicle references.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.compensate.WebViewLoad;

/**
 * 事故信息详情
 */
public class AccidentDetailView extends LFView implements View.OnClickListener {
	private View mView; // 视图
	private Context mContext; // 上下文
	private EntityBean baseBean; // 基础信息
	private EntityBean dataBean; // 其他数据信息
	private TextView cTimeTV; // 事故时间
	private TextView stateTV; // 案件状态
	private TextView addTV; // 事故地点
	private TextView otherInfoTV; // 对方情况
	private TextView myInfoTV; // 己方情况
	private TextView respPicTV; // 定责照片
	private TextView tv_web; // 查看定责书
	private BaseApplication mApplication;
	private TextView adetail_appcaseno;//业务编号
	
	
	private String isSingle;
	private EntityBean otherBean; // 对方车辆信息
	private EntityBean myBean; // 己方车辆信息
	private String appcaseno;
	private BaseApplication application;

	/**
	 * Only stores its inputs; no view exists until init runs, so getView returns null before then.
	 */
	public AccidentDetailView(Context context, EntityBean baseInfo, EntityBean bean) {
		super(context);
		mContext = context;
		baseBean = baseInfo;
		dataBean = bean;
		mApplication=(BaseApplication) context.getApplicationContext();
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter lp = new FormParameter();
		lp.setShowtitle(false);
		return lp;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		
		// 先加载这个xml
		if (mContext != null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidentdetail, null);
			if (mView != null) {
				TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
				titleTV.setText(R.string.accident_detail_info);
				// Closing the form alone does not release anything; OnDestroy is called right
				// after to clear listeners and references.
				mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeForm();
						OnDestroy();
					}
				});
				cTimeTV = (TextView) mView.findViewById(R.id.adetail_tv_ctime);
				tv_web = (TextView) mView.findViewById(R.id.tv_web);
				adetail_appcaseno=(TextView)mView.findViewById(R.id.adetail_appcaseno);
				stateTV = (TextView) mView.findViewById(R.id.adetail_tv_state);
				addTV = (TextView) mView.findViewById(R.id.adetail_tv_add);
				otherInfoTV = (TextView) mView.findViewById(R.id.adetail_tv_oinfo);
				myInfoTV = (TextView) mView.findViewById(R.id.adetail_tv_minfo);
				respPicTV = (TextView) mView.findViewById(R.id.adetail_tv_responsepic);
				// Runs only after every view has been looked up, so each row gets this view as its
				// listener.
				setListener(true);
				application = (BaseApplication) mContext.getApplicationContext();
				setData();
			}
		}
	}

	/**
	 * Passing true registers this view on the four clickable rows and false clears them; views
	 * that are still null are skipped.
	 */
	public void setListener(boolean isListener) {
		if (otherInfoTV != null) {
			otherInfoTV.setOnClickListener(isListener ? this : null);
		}
		if (myInfoTV != null) {
			myInfoTV.setOnClickListener(isListener ? this : null);
		}
		if (respPicTV != null) {
			respPicTV.setOnClickListener(isListener ? this : null);
		}
		if (tv_web != null) {
			tv_web.setOnClickListener(isListener ? this : null);
		}
	}

	private void setData() {
		// With no data bean nothing is filled in. When it is present, baseBean is read without a
		// check, so it must not be null.
		if (dataBean != null) {

			// 事故类型：0单方事故 1多方事故
			isSingle = baseBean.getString("casetype");
			// A case type of "0" hides the other-party block and the ll_rending block, and
			// relabels the other-party row as single-vehicle information.
			if(TextUtils.equals("0", isSingle)){
				mView.findViewById(R.id.adetail_layout_oinfo).setVisibility(View.GONE);
				otherInfoTV.setText("单车事故信息");
				mView.findViewById(R.id.ll_rending).setVisibility(View.GONE);
				
			}
			// casehaptime 事故时间
			String casetime = dataBean.getString("casehaptime");
			if (TextUtils.isEmpty(casetime)) {
				casetime = "";
			} else {
				// 去掉小数点后的部分
				int index = casetime.indexOf(".");
				if (index > -1) {
					casetime = casetime.substring(0, index);
				}
			}
			cTimeTV.setText(casetime);
			// 展示状态
			String sState = baseBean.getString("state");
			stateTV.setText(getStateStr(sState));

			// caseaddress 事故地点
			String caseaddress = dataBean.getString("caseaddress");
			addTV.setText(caseaddress);
			
			// Kept in a field because the certificate click passes it to WebViewLoad.
			appcaseno = baseBean.getString("casenumber");//业务编号
			adetail_appcaseno.setText(appcaseno);//业务编号
			// 车辆,保险信息
			getAccidentInfo();
		}
	}

	/**
	 * 获取状态描述
	 * 
	 * @param state
	 *            状态编码
	 * @return 状态描述
	 */
	private String getStateStr(String state) {
		// Maps state codes to labels; "1" and "15" both give 待定责, while "14", null or any other
		// code gives 未知.
		return TextUtils.equals(state, "1") ? "待定责" : TextUtils.equals(state, "2") ? "待保险报案"
				: TextUtils.equals(state, "3") ? "待理赔" : TextUtils.equals(state, "4") ? "待评价"
						: TextUtils.equals(state, "5") ? "完成" : TextUtils.equals(state, "6") ? "撤销案件"
								: TextUtils.equals(state, "7") ? "定责图片待审"
										: TextUtils.equals(state, "8") ? "线下理赔" : TextUtils.equals(state, "9") ? "案件信息未上传"
												: TextUtils.equals(state, "10") ? "未生成认定书" : TextUtils.equals(state, "11") ? "定损待审" : TextUtils.equals(state, "12") ? "未上传银行卡信息"
														: TextUtils.equals(state, "13") ? "定损照片未上传" : TextUtils.equals(state, "15") ? "待定责" : "未知";
	}

	private void getAccidentInfo() {

		EntityBean[] aBeans = dataBean.getBeans("casecarlist");
		// An empty or absent list leaves myBean and otherBean null, so their rows later show the
		// 暂无信息 toast.
		if (aBeans == null || aBeans.length < 1) {
			return;
		}
		// Party "0" is own side and "1" is other side; other values are ignored, and if two
		// vehicles share a party the later one wins.
		for (int i = 0; i < aBeans.length; i++) {
			String partystr = aBeans[i].getString("party");
			// 车辆归属信息 0：我方车辆，1：对方车辆
			if (TextUtils.equals(partystr, "0")) {
				myBean = aBeans[i];
			} else if (TextUtils.equals(partystr, "1")) {
				otherBean = aBeans[i];
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.adetail_tv_oinfo:
			// 对方情况
			if (otherBean == null) {
				UiUtil.showToast(mContext, "暂无信息");
				return;
			}
			// isSingle is passed along so the sub-form also knows whether this is a single-vehicle
			// case.
			AccidentOtherView otherForm = new AccidentOtherView(mContext, otherBean, isSingle);
			showForm(otherForm);
			break;
		case R.id.adetail_tv_minfo:
			// 己方情况
			if (myBean == null) {
				UiUtil.showToast(mContext, "暂无信息");
				return;
			}
			AccidentMyView myForm = new AccidentMyView(mContext, myBean, isSingle);
			showForm(myForm);

			break;
		case R.id.adetail_tv_responsepic:
			// 定责照片
			// A view built without data has no photos and no certificate either.
			EntityBean[] aBeans = dataBean == null ? null : dataBean.getBeans("accidentimagelist");
			// Only a missing list gives the toast; an empty array still opens the photo form.
			if (aBeans == null ) {
				UiUtil.showToast(mContext, "暂无定责照片信息");
				return;
			}
			AccidentPicView rpicForm = new AccidentPicView(mContext, aBeans);
			rpicForm.setType(0);
			showForm(rpicForm);
			break;
		case R.id.tv_web:
			String userType = mApplication.getKckpUserType();
			String resbookImgurl = dataBean == null ? null : dataBean.getString("resbookImgurl");
				// The certificate opens only when the data bean has a non-empty resbookImgurl; the
				// case number and user type go along with it.
				if(TextUtils.isEmpty(resbookImgurl)){
					UiUtil.showToast(mContext, "暂无认定书");
					return;
				}
			WebViewLoad webviewload=new WebViewLoad(mContext, appcaseno, userType, resbookImgurl,1);
			// Opened through FrameworkManager with the context, not through this view's showForm.
			FrameworkManager.getInstance().showNewForm(mContext, webviewload);
			
			break;
		}
	}

	// 增量
	@Override
	public void refresh() {

	}

	// 按时间片定时刷新
	@Override
	public void refreshByTime() {

	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// Must run before the views are nulled, otherwise setListener would skip them and the
		// listeners would stay attached.
		setListener(false);
		mView = null;
		otherInfoTV = null;
		myInfoTV = null;
		respPicTV = null;
		// With the vehicle beans cleared, later clicks would show the no-info toast, though the
		// listeners are removed by then.
		otherBean = null;
		myBean = null;
	}
}
