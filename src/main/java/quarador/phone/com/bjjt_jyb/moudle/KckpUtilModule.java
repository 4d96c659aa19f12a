/*
 * Exposes two Weex script methods on the UI thread: one reports whether the GPS location provider
 * is enabled, the other opens the system location settings screen.
 */
package quarador.phone.com.bjjt_jyb.moudle;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexActivity;
import com.solmera.app.WeexValue;

public class KckpUtilModule extends WXModule {
	private LocationManager locationManager;
	
	@JSMethod(uiThread = true)
	public void isGpsOpen(JSCallback callback) {
		// Starts false, so any failure, such as a missing location service, is reported to script
		// as GPS off.
		boolean isOpen = false;
		try {
			locationManager = (LocationManager) mWXSDKInstance.getContext().getSystemService(Context.LOCATION_SERVICE);
			isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Sits in finally, so a supplied callback fires even after an exception.
			if (callback != null) {
				callback.invoke(isOpen);
			}
		}
	}

	@JSMethod(uiThread = true)
	public void openGps() {
		try {
			// A context that is not this activity type throws here and is swallowed, so nothing
			// opens.
			QuaradorWeexActivity activity=(QuaradorWeexActivity)mWXSDKInstance.getContext();
			if(activity!=null){
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivityForResult(intent, WeexValue.RESULT_CODE_FOR_WEEX2ACTIVITY);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}


}
