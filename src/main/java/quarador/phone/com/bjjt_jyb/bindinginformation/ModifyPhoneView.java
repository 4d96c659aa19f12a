/*
 * Shows a form for binding or changing the user's mobile number. init inflates the layout and
 * reads the current number from the cached login info. Tapping the get-code label asks the server
 * to text a code to the new number, and tapping the bind button sends the old number, new number,
 * SMS code and stored credentials. Both taps run only when the picture code passes its check. On a
 * restate of "1" the cached login info takes the new number before the form closes. OnDestroy
 * detaches the listeners, drops the dialog and cancels the resend countdown.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.util.Util;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.StringUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.VerifityHelper;

/**
 * description:修改手机号
 */

public class ModifyPhoneView extends LFView implements View.OnClickListener {


	private Context mContext;
	private View mView;
	private TextView getCodeTV;
	/**
	 * Picture-code helper built once on the inflated view; getCode and modify both require
	 * checkPicCode to pass, and refresh reloads its image.
	 */
	private VerifityHelper codeHelper;
	private EditText newPhoneNumET, codeET;
	private Button bindBtn;
	/**
	 * Countdown created only after a successful code request; kept in a field so OnDestroy can
	 * cancel it.
	 */
	private TimeCount time;
	private BaseApplication application;
	/**
	 * Number read from the cached userinfo bean in init; null switches the form to binding mode,
	 * and the value is sent as the old number in modify.
	 */
	private String oldPhone;

	public ModifyPhoneView(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter tFormParameter = new FormParameter();
		tFormParameter.setShowtitle(false);
		return tFormParameter;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		application = (BaseApplication) mContext.getApplicationContext();
		if (mContext != null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.view_modifyphone, null);
			if (mView != null) {
				// Read before the title is chosen, since the title text and the visibility of
				// ll_bind depend on whether this is null.
				oldPhone = application.getLoginInfo().getBean("userinfo").getString("mobilephone");
				TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
				LinearLayout ll_bind = (LinearLayout) mView.findViewById(R.id.ll_bind);
				//如果有旧手机号，那么就显示：修改手机号，否则就是：绑定手机号
				if(oldPhone != null){
					titleTV.setText(R.string.modify_phone);
					ll_bind.setVisibility(View.VISIBLE);
				}else{
					titleTV.setText("绑定手机号");
					ll_bind.setVisibility(View.GONE);
				}

				// Runs OnDestroy before closeForm so the countdown and progress dialog do not
				// outlive the form.
				mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Util.hideSoftInput(mContext);
						OnDestroy();
						closeForm();
					}
				});

				TextView oldPhoneNumTV = (TextView) mView.findViewById(R.id.mphone_tv_curphone);
				getCodeTV = (TextView) mView.findViewById(R.id.mphone_tv_getcode);
				newPhoneNumET = (EditText) mView.findViewById(R.id.mphone_et_newphone);
				codeET = (EditText) mView.findViewById(R.id.mphone_et_code);
				bindBtn = (Button) mView.findViewById(R.id.mphone_btn_modify);
				setListener(true);
				// The guard keeps a repeated init from replacing an existing helper.
				if (codeHelper == null)
					codeHelper = new VerifityHelper(mView, mContext);
				oldPhoneNumTV.setText(oldPhone);
			}
		}
	}

	/**
	 * Attaches this view as click handler of the get-code label and bind button when b is true and
	 * clears both when false; the null checks let it run before the views exist.
	 */
	public void setListener(boolean b) {
		if (getCodeTV != null)
			getCodeTV.setOnClickListener(b ? ModifyPhoneView.this : null);
		if (bindBtn != null)
			bindBtn.setOnClickListener(b ? ModifyPhoneView.this : null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.mphone_tv_getcode:
				getCode();
				break;
			case R.id.mphone_btn_modify:
				modify();
				break;
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCode() {
		// Trimmed so surrounding spaces do not fail the isPhone check; if checkPicCode fails
		// nothing further happens here.
		String phone = newPhoneNumET.getText().toString().trim();
		if (codeHelper.checkPicCode()) {
			if (!StringUtils.isPhone(phone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			String imgCode = codeHelper.getImgCode();
			// The image id of the loaded picture goes with the typed picture code so the server
			// can match them.
			String imageId = codeHelper.getPicBean().getString("imgid");
			DialogUtils.showDialog(mContext);
			ApiImpI.getInstance(application).getPhoneCode(phone, imgCode, imageId, new ApiImpI.RequestCallBack() {
				@Override
				public void onError(String error) {
					// Errors only close the progress dialog; no message is shown for a failed
					// request.
					DialogUtils.closeDialog();
				}

				@Override
				public void onSuccess(Object result) {
					DialogUtils.closeDialog();
					EntityBean bean = (EntityBean) result;
					String redes = bean.getString("redes");
					String restate = bean.getString("restate");
					// Only restate "1" starts the lockout; the redes message is shown either way.
					if ("1".equals(restate)) {
						// 60000 ms in 1000 ms steps: onTick shows whole seconds left, e.g. 45500
						// ms shows "45s".
						time = new TimeCount(60000, 1000);
						time.start();
					}
					Toast.makeText(mContext, redes, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 修改手机号
	 */
	public void modify() {
		final String phone = newPhoneNumET.getText().toString().trim();
		if (codeHelper.checkPicCode()) {
			if (!StringUtils.isPhone(phone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				return;
			}
			String code = codeET.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				Toast.makeText(mContext, "请输入手机验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Token, user flag and the stored encrypted password come from the application and go
			// with the request.
			String token = application.getToken();
			final String userflag = application.getKckpName();
			String pwd = application.getKckpPass();
			DialogUtils.showDialog(mContext);
			ApiImpI.getInstance(application).modifyPhone(userflag, oldPhone, phone, code, token, pwd, new ApiImpI.RequestCallBack() {
				@Override
				public void onError(String error) {
					DialogUtils.closeDialog();
					if (!TextUtils.isEmpty(error)) {
						UiUtil.showToast(getContext(), error);
					}
				}

				@Override
				public void onSuccess(final Object result) {
					DialogUtils.closeDialog();
					EntityBean bean = (EntityBean) result;
					String redes = bean.getString("redes");
					if (!TextUtils.isEmpty(redes)) {
						Toast.makeText(mContext, redes, Toast.LENGTH_SHORT).show();
					}
					String restate = bean.getString("restate");
					// The cached userinfo is updated first so later reads see the new number, then
					// LSMsgCall(98, "modifyphone") is sent and the form tears down.
					if (TextUtils.equals("1", restate)) {
						application.getLoginInfo().getBean("userinfo").set("mobilephone",phone);
						LSMsgCall(98, "modifyphone");
						OnDestroy();
						closeForm();
					}
				}
			});
		}
	}

	@Override
	public void refresh() {
		// Reloads the picture code on each refresh; codeHelper is created in init, so this needs
		// init to have run.
		codeHelper.loadPicCode();
	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		// After this getView returns null; cancelling the timer stops its ticks from writing to
		// getCodeTV.
		mView = null;
		setListener(false);
		DialogUtils.destroyDialog();
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * Drives the resend lockout on getCodeTV: each tick keeps it unclickable and shows the seconds
	 * left, and on finish it shows the resend text and becomes clickable again.
	 */
	private class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长，和计时的时间间隔
		}

		@Override
		public void onFinish() {//计时完毕
			getCodeTV.setText("重发验证码");
			getCodeTV.setClickable(true);
			time.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {//计时中
			getCodeTV.setClickable(false);
			getCodeTV.setText(millisUntilFinished / 1000 + "s");

		}
	}
}
