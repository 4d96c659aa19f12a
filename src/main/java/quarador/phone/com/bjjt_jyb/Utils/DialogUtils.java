/*
 * Keeps one shared progress dialog ("加载数据中...") that showDialog creates or reuses, closeDialog
 * hides and destroyDialog also discards. showDialog rebuilds the dialog whenever
 * checkContextFinish reports that the stored one has no live activity.
 */
package quarador.phone.com.bjjt_jyb.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

public class DialogUtils {
	private static Dialog processDialog;
	
	public static void showDialog(Context context) {
		if(!checkContextFinish(processDialog))
		{
			//activity结束了，要重新创建一个对象
			processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
		}
		if (!processDialog.isShowing()) {
			processDialog.show();
		}
	}

	/**
	 * Returns true only when the dialog exists and its activity is not finishing. It assumes the
	 * dialog's context is a ContextWrapper whose base is an Activity, and throws
	 * ClassCastException otherwise.
	 */
	public static boolean checkContextFinish(Dialog dlg) {
		boolean result=false;
		if (dlg!=null) {
			ContextWrapper contextWrapper = (ContextWrapper) dlg.getContext();
			if(contextWrapper!=null)
			{
				Activity currentActivity = (Activity) contextWrapper.getBaseContext();
				if(currentActivity!=null&&!currentActivity.isFinishing())
				{
					result=true;
				}
			}
		}
		
		return result;
	}

	public static void closeDialog() {
		if (null != processDialog) {
			if (processDialog.isShowing()) {
				processDialog.dismiss();
			}
		}
	}
	
	public static void destroyDialog() {
		closeDialog();
		processDialog=null;
	}
}
