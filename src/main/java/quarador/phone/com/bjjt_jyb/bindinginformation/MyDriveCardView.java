/*
 * Shows one driving-licence record (name, ID number, file number and photo) from an EntityBean on
 * a form that hides the framework title bar and uses the layout's own title and back button. init
 * inflates the layout, attaches click handlers and fills the fields. Tapping the photo opens a
 * viewer with that image URL, and tapping the modify row opens BindDriveCardView with the same
 * bean. The bean is replaced and the fields refilled on message 101, which reads the binding
 * response that PersonalInfoView stores under the "carinfo" preference, or after a successful
 * getCarOwner call.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILSMsgListener;
import com.quarador.android.LFView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import com.quarador.android.util.PrefUtils;
import quarador.phone.com.bjjt_jyb.myaccident.PhotoImageView;

/**
 * 我的驾驶证
 */
public class MyDriveCardView extends LFView implements View.OnClickListener,ILSMsgListener {

    private Context context = null;
    private View view = null;
    // 修改资料的布局
    private LinearLayout modifyLayout;
    // 名字
    private TextView nameET;
    // 身份证号
    private TextView identityNumET;
    // 档案编号
    private TextView fileNumET;
    // 驾驶证照片
    private ImageView driveCardIV;
    /**
     * Licence record read by setData through the keys carownername, cardno, driverfileno and
     * drivernoimg; when it is null the fields stay as inflated.
     */
    private EntityBean bean;
    private BaseApplication application;
    public MyDriveCardView(Context c,EntityBean bean) {
        super(c);
        context = c;
        this.bean = bean;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter fp = new FormParameter();
        // The framework title is hidden because the inflated layout supplies its own title text
        // and back button.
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
        // initView must run first: regEvent and setData use the views it looks up, and setData
        // would hit null text views without it.
        initView();
        regEvent(true);
        setData();
    }

    private void initView() {
        view = View.inflate(context, R.layout.view_mydrivecard, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText("我的驾驶证");
        view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Destroying before closing removes the message listener and click handlers while
                // the form is still current.
                OnDestroy();
                closeForm();
            }
        });
        nameET = (TextView) view.findViewById(R.id.mycard_ev_name);
        identityNumET = (TextView) view.findViewById(R.id.mycard_ev_identitynum);
        fileNumET = (TextView) view.findViewById(R.id.mycard_ev_filenum);
        driveCardIV = (ImageView)view.findViewById(R.id.mycard_iv_drivecard);
        modifyLayout = (LinearLayout) view.findViewById(R.id.mycard_layout_modify);
        application = (BaseApplication) context.getApplicationContext();
        // Registration is what lets onLSMsg receive message 101; OnDestroy removes it again.
        addILSMsgListener(this);

    }

    /**
     * true attaches this view as the click handler of the modify row and the photo, false clears
     * both; the null checks let OnDestroy call it even if initView never ran.
     */
    private void regEvent(boolean b) {
        if (modifyLayout != null) {
            modifyLayout.setOnClickListener(b ? this : null);
        }
        if (driveCardIV != null){
            driveCardIV.setOnClickListener(b ? this : null);
        }
    }
    public void setData(){
        if (bean != null) {
            String name = bean.getString("carownername");
            String identity = bean.getString("cardno");
            String fileno = bean.getString("driverfileno");
            String pic = bean.getString("drivernoimg");
            // Null or empty values are shown as blank text, so a partial record still fills every
            // field.
            nameET.setText(TextUtils.isEmpty(name) ? "" : name);
            identityNumET.setText(TextUtils.isEmpty(identity) ? "" :identity);
            fileNumET.setText(TextUtils.isEmpty(fileno) ? "" : fileno);
            // The photo is requested only for a non-empty URL; otherwise the image view keeps its
            // current content.
            if (!TextUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic, driveCardIV, CommontUtils.getOptions());
            }
        }
    }
    @Override
    public void onClick(View view) {
        // Exceptions while building or showing the next form are printed instead of being passed
        // to the click dispatcher.
        try {
            BindDriveCardView cardView;
            switch (view.getId()) {
                case R.id.mycard_iv_drivecard:
                    List<String> picLists = new ArrayList<String>();
                    // The viewer gets a one-element list holding the same URL that setData
                    // displays, added even when it is empty.
                    picLists.add(bean.getString("drivernoimg"));
                    PhotoImageView photoView = new PhotoImageView(context, picLists);
                    FrameworkManager.getInstance().showNewForm(context, photoView);
                    break;
                case R.id.mycard_layout_modify:

                    cardView = new BindDriveCardView(context,bean);
                    showForm(cardView);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks up the licence record for the logged-in user's real name, sending the application's
     * kckp name and token. The progress dialog is closed on both outcomes, and only restate "1"
     * replaces the bean and refreshes the fields.
     */
    private void getDriveCard(){
        String userflag = application.getKckpName();
        String token = application.getToken();
        EntityBean baseBean = application.getLoginInfo().getBean("userinfo");
        String owner = baseBean.getString("name");
        DialogUtils.showDialog(context);
        ApiImpI.getInstance(application).getCarOwner(owner, userflag, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
            }

            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean decardInfo = (EntityBean) result;
                String restate = decardInfo.getString("restate");
                if (TextUtils.equals(restate,"1")){
                    bean = decardInfo.getBean("data");
                    setData();
                }

            }
        });
    }
    @Override
    public Object onLSMsg(int msg, Object... args) {
        // Message 101 deserializes the JSON stored under "carinfo" and takes its data.use object
        // as the new bean; when data is missing the fields are left unchanged.
        if (msg==101){
            String drivedata = PrefUtils.getString(context,"carinfo",null);
            EntityBean infoBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(drivedata, EntityBean.class);
            EntityBean dataBean = infoBean.getBean("data");

            if (dataBean!=null){
                bean = dataBean.getBean("use");
                setData();
            }
        }
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Clearing the view makes getView return null once the form is destroyed.
        view = null;
        removeILSMsgListener(this);
        regEvent(false);
        DialogUtils.destroyDialog();
    }
}
