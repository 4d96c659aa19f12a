/*
 * Lets the logged-in user change the password. init inflates the form and wires the confirm button
 * and two show/hide toggles to onClick. modifyPwd checks the typed old password locally by
 * encrypting it and comparing it with the stored encrypted one, then sends the stored old value
 * and the encrypted new one with the user flag and token. On restate "1" logout clears the saved
 * login data and closes all forms, so the user must sign in again.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;
import com.quarador.android.util.Util;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.EnCryptDeCrypt;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/**
 * description:修改密码界面
 */
public class ModifyPwdView extends LFView implements View.OnClickListener {


	private Context mContext;
	private View mView;
	private EditText oldPwdET, newPwdET;
	private Button confirmBtn;
	/**
	 * Tap areas that toggle plain-text display of the old and new password fields, with iv_1 and
	 * iv_2 as their icons.
	 */
	private LinearLayout ll_1, ll_2;
	private ImageView iv_1, iv_2;
	private BaseApplication application;

	public ModifyPwdView(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public FormParameter getFormParameter() {
		FormParameter tformparameter = new FormParameter();
		tformparameter.setShowtitle(false);
		return tformparameter;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public void init() {
		if (mContext != null) {
			mView = View.inflate(mContext, R.layout.view_modifypwd, null);
			TextView tvtitle = (TextView) mView.findViewById(R.id.tv_title);
			tvtitle.setText(R.string.modify_pwd);
			mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Util.hideSoftInput(mContext);
					OnDestroy();
					closeForm();
				}
			});

			oldPwdET = (EditText) mView.findViewById(R.id.mpwd_et_oldpwd);
			newPwdET = (EditText) mView.findViewById(R.id.mpwd_et_newpwd);
			confirmBtn = (Button) mView.findViewById(R.id.mpwd_btn_confirm);

			ll_1 = (LinearLayout) mView.findViewById(R.id.ll_1);
			ll_2 = (LinearLayout) mView.findViewById(R.id.ll_2);
			iv_1 = (ImageView) mView.findViewById(R.id.iv_1);
			iv_2 = (ImageView) mView.findViewById(R.id.iv_2);

			setListener(true);

			// modifyPwd reads credentials through application, so it depends on init having run.
			application = (BaseApplication) mContext.getApplicationContext();
		}
	}

	private void setListener(boolean b) {
		if (confirmBtn != null) {
			confirmBtn.setOnClickListener(b ? ModifyPwdView.this : null);
		}
		if (ll_1 != null) {
			ll_1.setOnClickListener(b ? ModifyPwdView.this : null);
		}
		if (ll_2 != null) {
			ll_2.setOnClickListener(b ? ModifyPwdView.this : null);
		}

	}

	@Override
	public void onClick(View v) {
		// Exceptions from modifyPwd, including any thrown by EnCrypt, are caught and printed here,
		// leaving the form as it was with no message.
		try {
			switch (v.getId()) {
				case R.id.mpwd_btn_confirm:
					modifyPwd();
					break;
				case R.id.ll_1:
					CommontUtils.setSeePwd(oldPwdET, iv_1);

					break;
				case R.id.ll_2:
					CommontUtils.setSeePwd(newPwdET, iv_2);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 修改密码
	 */
	private void modifyPwd() throws Exception {
		String oldPwd = oldPwdET.getText().toString().trim();
		if (TextUtils.isEmpty(oldPwd)) {
			UiUtil.showToast(mContext, "请输入正确的当前密码");
			return;
		}
		// The login keeps the password only encrypted, as it is sent.
		String saveOld = application.getKckpPass();
		// The typed password passes only if its encrypted form equals the stored string; a
		// mismatch stops here with no network call.
		if (!TextUtils.equals(EnCryptDeCrypt.getInstance().EnCrypt(oldPwd), saveOld)) {
			UiUtil.showToast(mContext, "当前密码输入不正确");
			return;
		}
		// The new password is only required to be non-empty after trimming.
		final String newPwd = newPwdET.getText().toString().trim();
		if (TextUtils.isEmpty(newPwd)) {
			UiUtil.showToast(mContext, "请输入正确的新密码");
			return;
		}
		String userflag = application.getKckpName();
		// The stored value is sent as the old password; the check above has already shown the
		// typed one encrypts to the same string.
		String oldPwdEn = application.getKckpPass();
		String token = application.getToken();
		final String newPwdEn = EnCryptDeCrypt.getInstance().EnCrypt(newPwd);
		DialogUtils.showDialog(mContext);
		ApiImpI.getInstance(application).modifyPwd(userflag, oldPwdEn, newPwdEn, token, new ApiImpI.RequestCallBack() {
			@Override
			public void onError(String error) {
				DialogUtils.closeDialog();
				if (!TextUtils.isEmpty(error)) {
					UiUtil.showToast(getContext(), error);
				}
			}

			@Override
			public void onSuccess(Object result) {
				DialogUtils.closeDialog();
				EntityBean bean = (EntityBean) result;
				String redes = bean.getString("redes");
				if (!TextUtils.isEmpty(redes)) {
					UiUtil.showToast(getContext(), redes);
				}
				String restate = bean.getString("restate");
				if (TextUtils.equals("1", restate)) {
					// On success the application gets the encrypted new password, then logout
					// clears the saved login and closes every form, and OnDestroy and closeForm
					// release this one.
					PrefUtils.setString(mContext, "loginPassword", newPwd);
					application.setKckpPass(newPwdEn);
					logout();
					OnDestroy();
					closeForm();
				}

			}
		});
	}

	@Override
	public void refresh() {

	}

	@Override
	public void refreshByTime() {

	}

	@Override
	public void OnDestroy() {
		super.OnDestroy();
		mView = null;
		setListener(false);
		DialogUtils.destroyDialog();
	}

	/**
	 * Removes the three saved login keys, clears the login info and token in the application,
	 * closes an open pop-up form, then destroys all forms.
	 */
	private void logout() {
		PrefUtils.removeStringData(mContext, "loginInfo");
		PrefUtils.removeStringData(mContext, "loginUserName");
		PrefUtils.removeStringData(mContext, "loginPassword");
		application.setLoginInfo(null);
		application.setToken(null);
		if (FrameworkManager.getInstance().isPopForm()) {
			FrameworkManager.getInstance().closePopForm();
		}
		FrameworkManager.getInstance().destroyAllForm();
	}
}
