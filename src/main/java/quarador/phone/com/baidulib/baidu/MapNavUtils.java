/*
 * Launches turn-by-turn navigation in an installed Baidu or Gaode map app for a coordinate pair or
 * a destination name. The constructor records which of the two apps is installed and prepares a
 * chooser dialog. start stores the target and opens the only installed app directly, offers the
 * dialog when both are present, or shows a toast when neither is. The dialog reports the choice
 * back through onSelect, which runs the same launch methods, so start must run before a choice is
 * made.
 */
package quarador.phone.com.baidulib.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.baidulib.R;

public class MapNavUtils implements SelectMapDialog.OnSelectPhotoListener {
    private Activity mContext;
    /** 目的地名 */
    private String mTerminal;
    private double mLatitude, mLongitude;
    private SelectMapDialog mDialog;

    private boolean hasBaiduMap, hasGaodeMap;

    public MapNavUtils(Activity aContext) {
        mContext = aContext;
        init();
    }

    private void init() {
        // Installation is checked once here; an app added or removed later is not seen by this
        // instance.
        hasBaiduMap = isAvilible(mContext, "com.baidu.BaiduMap");
        hasGaodeMap = isAvilible(mContext, "com.autonavi.minimap");
        initSelectMapDialog();
    }

    public void start(double latitude, double longitude, String terminal) {
        mLatitude = latitude;
        mLongitude = longitude;
        mTerminal = terminal;
        // Exactly one branch applies, since the four conditions cover every combination of the two
        // flags.
        if (!hasBaiduMap && !hasGaodeMap) {
            Toast.makeText(mContext, "您的手机未安装百度或高德地图，无法为您导航", Toast.LENGTH_LONG).show();
        } else if (hasBaiduMap && !hasGaodeMap) {
            //安装了百度地图
            navToBaiduMap();
        } else if (!hasBaiduMap && hasGaodeMap) {
            //有高德地图
            navToGaodeMap();
        } else if (hasBaiduMap && hasGaodeMap) {
            if (mDialog != null) {
                mDialog.show();
            }
        }
    }

    /**
     * 启用百度地图进行导航
     */
    private void navToBaiduMap() {
        try {
            Intent intent = new Intent();
            // A zero in either coordinate counts as "no coordinates" and falls back to the
            // destination name; with neither available the intent carries no data.
            if (mLongitude != 0 && mLatitude != 0) {
                String tempLocation = mLatitude + "," + mLongitude;
                intent.setData(Uri.parse("baidumap://map/navi?location=" + tempLocation));
            } else if (!isEmpty(mTerminal)) {
                intent.setData(Uri.parse("baidumap://map/direction?destination=" + Uri.encode(mTerminal)));
            }
            mContext.startActivity(intent);
        }catch (Exception e){
            Log.e("intent", e.getMessage());
        }
    }

    /**
     * 启用高德地图进行导航
     */
    private void navToGaodeMap() {
        try {
            // The destination name is also sent as sourceApplication; the intent is pinned to the
            // Gaode package.
            if (mLongitude != 0 && mLatitude != 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://navi?sourceApplication=" + Uri.encode(mTerminal) + "&lat=" + mLatitude + "&lon=" + mLongitude + "&dev=0"));
                intent.setPackage("com.autonavi.minimap");
                mContext.startActivity(intent);
            } else if (!isEmpty(mTerminal)) {
                // Name-based route; with zero coordinates and a blank name nothing is launched.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("androidamap://route?sourceApplication=softname&dname=" + Uri.encode(mTerminal) + "&dev=0&m=0&t=1"));
                mContext.startActivity(intent);
            }
        }catch (Exception e){
            Log.e("intent", e.getMessage());
        }
    }

    private void initSelectMapDialog() {
        mDialog = new SelectMapDialog(mContext, R.style.dialog_style);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnSelectPhotoListener(this);
    }

    /**
     * 检测是否安装目标应用
     *
     * @param packageName 包名 如百度地图com.baidu.BaiduMap
     * @return true 表示已安装
     */
    public static boolean isAvilible(Context context, String packageName) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // 用于存储所有已安装程序的包名
        List<String> packageNames = new ArrayList<String>();
        // 从packageInfos中取出包名放入pName List中
        if (packageInfos != null) {
            // Collects every installed package name, then tests for an exact, case-sensitive match
            // of the given name.
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        // 判断packageNames中是否有目标程序的包名，有则返回true
        return packageNames.contains(packageName);
    }

    @Override
    public void onSelect(int mapType) {
        // Any type other than the two known constants launches nothing and only closes the dialog.
        switch (mapType){
            case SelectMapDialog.BAIDU_MAP://百度地图
                navToBaiduMap();
                break;
            case SelectMapDialog.GAODE_MAP://高德地图
                navToGaodeMap();
                break;
            default:
                break;
        }
        mDialog.dismiss();
    }

    /** 判断是否为空 */
    private boolean isEmpty(CharSequence cs) {
        // Same blank test as in MapModule: null, "" or only whitespace of the four listed kinds.
        if (cs == null || "".equals(cs)) {
            return true;
        } else {
            for (int i = 0; i < cs.length(); i++) {
                char c = cs.charAt(i);
                if (c != ' ' && c != '\r' && c != '\n' && c != '\t') {
                    return false;
                }
            }
            return true;
        }
    }
}
