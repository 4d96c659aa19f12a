/*
 * Debug launcher that lets a developer choose which Weex bundle URL to open, switch between local
 * and remote loading, and scan a QR code to reach a Weex debug server. The URL starts as the
 * Welcome page on a fixed development host. It switches to Login when the firstopen flag is "1",
 * and is replaced by any text in the edit box when the start button is pressed. A scanned code
 * with _wx_devtool reconfigures the Weex environment and reloads the engine while this screen
 * stays open.
 */
package quarador.phone.com.bjjt_jyb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.quarador.android.util.PrefUtils;
import com.quarador.android.util.PreferenceUtils;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.solmera.app.FirstQuaradorWeexActivity;

/**
 * 调试界面，可以扫描二维码
 */

public class FirstDebugActivity extends Activity
{
    public final int CUSTOMIZED_REQUEST_CODE = 0x0000ffff;
    private String BaseUrl = "http://192.168.6.223:8081/";
    /**
     * The URL is built from BaseUrl when the field is initialized, and getNOFirstLoginUrl later
     * rebuilds it from the same base.
     */
    private String url = BaseUrl + "dist/views/Welcome.js";
    private EditText edit;
    private CheckBox checkBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstdebuglayout);

        //查询是否第一次打开本app
        getNOFirstLoginUrl();

        Button scanBtn = (Button) findViewById(R.id.scanBtn);
        PrefUtils.setBoolean(this, "FirstInstallAppKey", false);
        scanBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scanBarcode();
            }
        });

        Button startWeexBtn = (Button) findViewById(R.id.startWeexBtn);
        startWeexBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startIntent();
            }
        });

        edit = (EditText) findViewById(R.id.editText);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        // The load mode is stored under loadUrlTypeKey: 2 when checked (label 加载本地) and 1 when
        // unchecked. Nothing is stored until the box changes state.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
            {
                if (isChecked)
                {
                    checkBox.setText("加载本地");
                    PrefUtils.setInt(FirstDebugActivity.this, "loadUrlTypeKey", 2);
                } else
                    {
                    checkBox.setText("加载远程");
                    PrefUtils.setInt(FirstDebugActivity.this, "loadUrlTypeKey", 1);
                }
            }
        });
    }

    /**
     * 配置中firstopen为"1"时跳转到登录界面，否则跳转到欢迎界面
     */
    private void getNOFirstLoginUrl()
    {
        if (PreferenceUtils.getPrefString("config", Context.MODE_PRIVATE, this, "firstopen", "0").equals("1"))
        {
            url = BaseUrl + "dist/views/Login.js";
        }
    }

    private void startIntent()
    {
        Intent intent = new Intent(this, FirstQuaradorWeexActivity.class);
        // Typed text takes priority over the preset. For example, entering a full bundle address
        // replaces the Welcome or Login URL entirely, while empty text keeps the preset.
        if (edit != null && edit.getText().toString() != null && !TextUtils.isEmpty(edit.getText().toString()))
        {
            url = edit.getText().toString();
        }
        intent.putExtra("bundleUrl", url);
        startActivity(intent);
        // Finishing means Back from the Weex page does not return to this debug screen.
        finish();
    }

    private void scanBarcode()
    {
        IntentIntegrator integrator = new IntentIntegrator(this);
        // Starts the ZXing scanner, and its result comes back through onActivityResult.
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // parseActivityResult returns null for results that do not belong to the scan request, so
        // those results are left alone.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null)
        {
            // Null contents means the scan produced nothing, for example when it was cancelled,
            // and only a toast is shown.
            if (result.getContents() == null)
            {
                Toast.makeText(this, "结果为空", Toast.LENGTH_SHORT).show();
            } else
                {
                Uri uri = Uri.parse(result.getContents());
                // Only codes carrying a _wx_devtool query parameter change anything; other scans,
                // opaque ones (tel:, mailto:) too, are silently ignored.
                if (uri.isHierarchical() && uri.getQueryParameterNames().contains("_wx_devtool"))
                {
                    // The parameter's value becomes the remote debug proxy URL, with both debug
                    // flags turned on.
                    initDebugEnvironment(true, true, uri.getQueryParameter("_wx_devtool"));
                }

            }
        }
    }

    /**
     * The static Weex environment flags are written first so that the engine reloaded by
     * WXSDKEngine.reload() sees them.
     */
    private void initDebugEnvironment(boolean isDebug, boolean isRemoteDebug, String host)
    {
        WXEnvironment.sDebugServerConnectable = isDebug;
        WXEnvironment.sRemoteDebugMode = isRemoteDebug;
        WXEnvironment.sRemoteDebugProxyUrl = host;
        WXSDKEngine.reload();
    }
}
