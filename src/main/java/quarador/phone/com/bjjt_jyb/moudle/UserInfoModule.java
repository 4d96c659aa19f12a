/*
 * Weex module that lets script encrypt and decrypt password strings through the shared
 * EnCryptDeCrypt instance, and start an app update check. Results go back through the JS callback
 * from a finally block, so script receives null when the input is empty or the cipher step fails.
 * The update check routes the updater's permission requests into the hosting activity's own
 * permission flow.
 */
package quarador.phone.com.bjjt_jyb.moudle;

import android.content.Intent;

import com.quarador.android.IBaseListener;
import com.quarador.android.checkVersion.UpdataAPK;
import com.quarador.android.util.AppUtils;
import com.quarador.android.util.PrefUtils;
import com.quarador.android.widget.OnRequestPremessionResultListener;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.OnWeexRequestPremessionResultListener;
import com.solmera.app.WeexValue;

import quarador.phone.com.bjjt_jyb.util.EnCryptDeCrypt;

public class UserInfoModule extends WXModule {

    @JSMethod(uiThread = true)
    public void getSignForPwd(String pwd, JSCallback callback) {
    	String result=null;
        try {
        	// Without input a waiting callback just gets null
        	if((pwd==null || pwd.isEmpty()) && callback!=null){
        		return;
        	}
        	// EnCrypt returns null instead of throwing on failure, so a null pwd with no callback
        	// just yields null here.
        	result=EnCryptDeCrypt.getInstance().EnCrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

    @JSMethod(uiThread = true)
    public void getNoSignForPwd(String pwd, JSCallback callback) {
    	String result=null;
        try {
        	// Without input a waiting callback just gets null
        	if((pwd==null || pwd.isEmpty()) && callback!=null){
        		return;
        	}
        	// Expects Base64 text as produced by getSignForPwd; text that is not valid Base64, or
        	// was encrypted with another key, yields null.
        	result=EnCryptDeCrypt.getInstance().deCrypt(pwd);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (callback != null) {
                callback.invoke(result);
            }
        }
    }

	// 检查版本升级
	@JSMethod(uiThread = true)
	public void checkUpdate(JSCallback callback) {
		try {
			// Passed to the updater as the installed version.
			int versionCode = AppUtils.getAppVersionCode(mWXSDKInstance.getContext());
			final QuaradorWeexActivity activity=(QuaradorWeexActivity)mWXSDKInstance.getContext();
			if(activity!=null){
	             UpdataAPK	updata=new UpdataAPK(mWXSDKInstance.getContext(),"<APP_ID>", "https://updates.example/restservices/appgetversion", null, versionCode, new IBaseListener() {
					@Override
					public void requestPermission(String permission,String notice,final OnRequestPremessionResultListener resultListener) {
						// Forwards a single permission to the activity and relays only the granted
						// case; a denial never reaches resultListener.
						activity.requestPermission(new String[]{permission}, notice, new OnWeexRequestPremessionResultListener() {
							@Override
							public void onAllowPremession() {
								if(resultListener!=null){
									resultListener.onAllowPremession();
								}
							}
						});
					}
					@Override
					public void showNOPresessionDialog(int requstCode) {

					}
				});
				updata.setMark(0);
				// Null when no authority has been stored under authoritiesNameKey.
				updata.setProviderAuthority(PrefUtils.getString(activity, WeexValue.authoritiesNameKey, null));
				updata.checkVersion();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
