/*
 * Drives the screen where a driver waits for a remote decision on an accident case, then acts on
 * it. The view type (0–3) picks the texts, the icon and whether a 180-second countdown runs.
 * startListening opens a push connection on a channel named after the case number. Each pushed
 * message is acknowledged to the server, turned into a handler message by dealMsg, and handled on
 * the handler. The outcome is a follow-up form, a re-photo prompt, a cancel notice, or an alarm
 * request that opens the phone dialer. OnDestroy stops the timer and the connection and clears the
 * handler and view references.
 */
package quarador.phone.com.bjjt_jyb.compensate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarador.LEAP.Base.IO.JSONSerializer;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.ILFMsgListener;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.util.Timer;
import java.util.TimerTask;

import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import quarador.phone.com.bjjt_jyb.Utils.ICometManager;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.Utils.UiUtils;
import com.quarador.kckpicomet.icomet.Channel;
import com.quarador.kckpicomet.icomet.ChannelAllocator;
import com.quarador.kckpicomet.icomet.ICometCallback;
import com.quarador.kckpicomet.icomet.IConnCallback;
import com.quarador.kckpicomet.icomet.message.Message;

/**
 * Title: AccidentCheckView
 * Description:事故审核界面
 * <p>
 */
public class AccidentCheckView extends LFView implements View.OnClickListener, ILFMsgListener {
    /**
     * Used for inflating, loading bitmaps, toasts and dialogs, and for building the next forms.
     */
    private Context context = null;
    private View view = null;
    /**
     * Sent to every server call, shown as the push channel name, and passed on to each follow-up
     * form.
     */
    private String appCaseno;// 案件号
    /**
     * Also picks the queried message type: 0 and 1 query "1", 2 and 3 query "2". Only types 0 and
     * 1 get the countdown text and the failure layouts in showView.
     */
    private int type; // 0--单方事故 1--无痕迹拍照 2--有痕迹拍照 3--无痕迹电子取证
    private TextView titleTV;//标题
    private ImageView infoIV;//图标
    private TextView infoTV;//描叙信息
    private LinearLayout waitLayout;//等待view
    private TextView timeTV;//等待时间
    private LinearLayout dealLayout;//处理方式view
    private Button dealOBtn;//处理方式1
    private Button dealTBtn;//处理方式2
    /**
     * Seconds left on the countdown. The timer task lowers it and stopTimer sets it back to 180,
     * so each new wait starts from the full value.
     */
    private int time = 180;//等待时间为180s
    private Timer timer;
    private TimerTask task;
    private Dialog processDialog;
    /**
     * Set only by showCancelView. Once the case is cancelled, back goes straight home with no
     * confirmation dialog.
     */
    private boolean isFinish = false;
    private BaseApplication application;

    /**
     * Values of android.os.Message.what, all routed through the single handler below.
     */
    private static final int TIME = 0;//等待计时
    private static final int REC_SUCCESS = 1;//审核成功
    private static final int REC_FAIL = 2;//审核失败
    private static final int SEARCH_MSG = 3;//查询未接收信息
    private static final int REC_MSG = 4;//接收信息
    private static final int CANCEL_MSG = 5;//案件取消

    /**
     * Stays null until startListening and is set back to null by stopListening. The callbacks
     * check it before use.
     */
    private ICometManager iCometManager;

    /**
     * Only stores the arguments. Nothing is inflated until the framework calls init.
     */
    public AccidentCheckView(Context context, String appCaseno, int type) {
        super(context);
        this.context = context;
        this.appCaseno = appCaseno;
        this.type = type;
    }

    @Override
    public void refreshByTime() {

    }

    /**
     * Hides the framework title bar, because the inflated layout has its own title text and back
     * button.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter parameter = new FormParameter();
        parameter.setShowtitle(false);
        return parameter;
    }

    @Override
    public void refresh() {

    }

    @Override
    public View getView() {
        return view;
    }

    /**
     * The order matters: initView fills the widget fields, regEvent needs the buttons, and setData
     * needs both the widgets and the application reference.
     */
    @Override
    public void init() {
        initView();
        regEvent(true);
        setData();
    }

    /**
     * All widget lookups sit inside the null check on the inflated view. If inflation gives null,
     * every widget field stays null.
     */
    private void initView() {
        view = View.inflate(context, R.layout.view_accidentcheckview, null);
        if (view != null) {
            titleTV = (TextView) view.findViewById(R.id.tv_title);
            // The on-screen back button and the framework's -10 message in onLFMsg share the same
            // logic: go home when the case is finished, otherwise ask first.
            view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFinish) {
                        backHomeView();
                    } else {
                        showCancelDialog();
                    }
                }
            });

            infoIV = (ImageView) view.findViewById(R.id.check_iv_info);
            infoTV = (TextView) view.findViewById(R.id.check_tv_info);
            waitLayout = (LinearLayout) view.findViewById(R.id.check_layout_wait);
            timeTV = (TextView) view.findViewById(R.id.check_tv_time);
            dealLayout = (LinearLayout) view.findViewById(R.id.check_layout_deal);
            dealOBtn = (Button) view.findViewById(R.id.check_btn_deal1);
            dealTBtn = (Button) view.findViewById(R.id.check_btn_deal2);

            // Supplies the user name, token and server address for every request made from this
            // screen.
            application = (BaseApplication) context.getApplicationContext();
        }

    }

    /**
     * Passing false detaches the listeners, so OnDestroy can release this object from the buttons.
     */
    private void regEvent(boolean b) {
        if (dealOBtn != null) {
            dealOBtn.setOnClickListener(b ? this : null);
        }
        if (dealTBtn != null) {
            dealTBtn.setOnClickListener(b ? this : null);
        }
    }

    /**
     * Registers for framework messages first, then fills the texts for the type. It ends by
     * starting the push connection and the countdown.
     */
    private void setData() {
        addILFMsgListener(this);
        if (type == 0) {//单方事故
            titleTV.setText(R.string.accident_check);
            infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review));
            infoTV.setText(R.string.accident_check_info);
        } else if (type == 1) {
            titleTV.setText(R.string.accident_check);
            infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review));
            infoTV.setText(R.string.accident_check_info);
        } else if (type == 2) {
            titleTV.setText(R.string.response_wait);
            infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.remain_check));
            infoTV.setText(R.string.response_wait_info);
        } else if (type == 3) {
            titleTV.setText(R.string.response_wait);
            infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.remain_check));
            infoTV.setText(R.string.response_wait_info);
        }
        // Types 0 and 1 show the waiting panel with the starting 180. Types 2 and 3 go straight to
        // the action panel with only the alarm button.
        if (type == 0 || type == 1) {
            timeTV.setText(String.valueOf(time));
        } else {
            waitLayout.setVisibility(View.GONE);
            dealLayout.setVisibility(View.VISIBLE);
            dealOBtn.setVisibility(View.GONE);
            // Always true in this branch when type is one of 2 or 3. Any other type gets no alarm
            // text.
            if (type == 2 || type == 3) {
                dealTBtn.setText("不等待，直接报警！");
            }
        }

        //开始监听信息
        startListening();
    }

    /**
     * Returns false whatever the message is.
     */
    @Override
    public Object onLFMsg(int msg, Object... args) {
        // Handles the -10 code the same way as the back button.
        if (msg == -10) {
            if (isFinish) {
                backHomeView();
            } else {
                showCancelDialog();
            }
        }
        return false;
    }

    //案件取消弹窗
    private void showCancelDialog() {
        // The first button closes the dialog and does nothing else. Only the confirm button leaves
        // for the home form.
        UiUtils.showDialog(context, R.mipmap.warn,
                null, "确定结束本次快处服务吗？",
                "取消", "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backHomeView();
                    }
                });
    }

    //返回首页
    private void backHomeView() {
        // Clears every open form before the home form is shown, so the home form ends up as the
        // only one.
        FrameworkManager.getInstance().destroyAllForm();
        HomePageView homepage = new HomePageView(context);
        FrameworkManager.getInstance().showNewForm(context, homepage);
    }

    @Override
    public void onClick(View v) {
        // The first button has two uses. It holds an EntityBean tag only after showView(true, …)
        // has reported a failed review. With no such tag, the button means "keep waiting".
        switch (v.getId()) {
            case R.id.check_btn_deal1://重新拍照上传
                // A tag that is null or of another kind goes to the waiting branch below.
                Object obj = v.getTag();
                if (obj instanceof EntityBean) {
                    EntityBean bean = (EntityBean) obj;
                    // Lists of unqualified and qualified items from the failed review. They are
                    // handed to the re-photo form so it can show what to redo.
                    EntityBean[] unBeans = bean.getBean("unqualifylist").getBeans("key");
                    EntityBean[] isBeans = bean.getBean("isqualifylist").getBeans("key");
                    // The value picks the picture-form mode. For type 0, "0" gives mode 0 and
                    // anything else gives mode 1. For type 1, "11" gives mode 3 and anything else
                    // gives mode 2.
                    String isSingle = bean.getString("issingle");
                    if (type == 0) {
                        if (TextUtils.equals("0", isSingle)) {//单方事故
                            AccidentLoadingPictureView sView = new AccidentLoadingPictureView(context, appCaseno, 1, 0);//重新拍照
                            sView.setUnqualifylist(unBeans);
                            sView.setIsqualifylist(isBeans);
                            showForm(sView);
                        } else {
                            AccidentLoadingPictureView picView = new AccidentLoadingPictureView(context, appCaseno, 1, 1);//重新拍照
                            picView.setUnqualifylist(unBeans);
                            picView.setIsqualifylist(isBeans);
                            showForm(picView);
                        }
                    } else if (type == 1) {
                        if (TextUtils.equals("11", isSingle)) {//无痕且无伤事故
                            AccidentLoadingPictureView sView = new AccidentLoadingPictureView(context, appCaseno, 1, 3);//重新拍照
                            sView.setUnqualifylist(unBeans);
                            sView.setIsqualifylist(isBeans);
                            showForm(sView);
                        } else {
                            AccidentLoadingPictureView picView = new AccidentLoadingPictureView(context, appCaseno, 1, 2);//重新拍照
                            picView.setUnqualifylist(unBeans);
                            picView.setIsqualifylist(isBeans);
                            showForm(picView);
                        }
                    }

                    // Runs after the new form is shown. It tears down the timer, the connection
                    // and the handler before this form is closed.
                    OnDestroy();
                    closeForm();
                } else {
                    //重置为等待
                    waitLayout.setVisibility(View.VISIBLE);
                    // Back to waiting. stopTimer had already set time to 180, so the countdown
                    // restarts from 180. The push connection was left open by the timeout path.
                    dealLayout.setVisibility(View.GONE);
                    startTimer();
                }
                break;
            case R.id.check_btn_deal2:
                // The same request is sent for every view type.
                callPolice(appCaseno);
                break;
            default:
                break;

        }
    }

    //电话报案
    private void callPolice(String appCaseno) {
        // The dialog is kept in a field so that each of the three callbacks can cancel it.
        processDialog = UiUtil.showProcessDialog(context, "加载数据中...");
        EntityBean bean = new EntityBean();
        bean.set("appcaseno", appCaseno);
        bean.set("userflag", application.getKckpName());
        bean.set("token", application.getToken());
        // The server must accept the direct alarm before the dialer is opened. A refusal only
        // shows the server's redes text.
        LoadDataManager4.getInstance(context).callService(null,
                ((BaseApplication) context.getApplicationContext()).getServerUrl(),
                "kckphnapprest/jjappAlarmDirectly",
                bean, new LoadDataManagerFather.OnRequestCompleteListener() {
                    @Override
                    public void onSuccess(String key, String service, Object result) {
                        if (processDialog != null) processDialog.cancel();
                        if (null != result) {
                            String restate = ((EntityBean) result).getString("restate");
                            String redes = ((EntityBean) result).getString("redes");
                            // "1" is the accepted state here and in the other server replies in
                            // this class.
                            if ("1".equals(restate)) {
                                // ACTION_DIAL only opens the dialer with the number filled in. The
                                // user still has to place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                        .parse("tel:" + "110"));
                                // Needed because startActivity may be called on a context that is
                                // not an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(intent);
                                // All forms are closed and this one torn down before a fresh home
                                // form is shown.
                                closeAllForm();
                                OnDestroy();
                                HomePageView homepageview = new HomePageView(context);
                                FrameworkManager.getInstance().showNewForm(context, homepageview);
                            } else {
                                Toast.makeText(context, redes, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
                        // onFinished cancels the dialog again. Dialog.cancel does nothing on a
                        // dialog that is already dismissed.
                        if (processDialog != null) processDialog.cancel();
                        Toast.makeText(context, "数据加载失败，请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinished(String key, String service) {
                        // Cancels the progress dialog once the request ends.
                        if (processDialog != null) processDialog.cancel();
                    }
                });
    }

    //通知监听
    private IConnCallback connCallback = new IConnCallback() {

        // After a first connect or a reconnect, comet() is called again and missed messages are
        // asked for. That covers results sent while the device was offline.
        @Override
        public void onSuccess() {
            Log.i("connect", "onSuccess---");
            // The manager can already be null if stopListening ran before this callback came.
            if (iCometManager != null) {
                iCometManager.comet();
            }
            // The handler is null after OnDestroy. The check keeps late callbacks from reaching a
            // torn-down form.
            if (handler != null) {
                handler.sendEmptyMessage(SEARCH_MSG);
            }
        }

        @Override
        public void onReconnectSuccess(int arg0) {
            Log.i("connect", "onReconnectSuccess---");
            if (iCometManager != null) {
                iCometManager.comet();
            }
            if (handler != null) {
                handler.sendEmptyMessage(SEARCH_MSG);
            }
        }

        @Override
        public void onFail(String arg0) {
            Log.i("connect", "onFail---" + arg0);
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDisconnect() {

        }

        // Returns false for every attempt.
        @Override
        public boolean onReconnect(int arg0) {
            return false;
        }
    };

    /**
     * Push callbacks. Only data messages carry a decision. Any message at all resets the manager's
     * counter.
     */
    private ICometCallback cometCallback = new ICometCallback() {

        @Override
        public void onMsgFormatError() {

        }

        @Override
        public void onErrorMsgArrived(Message arg0) {

        }

        // Deserializes the JSON text into an EntityBean. It is passed to the handler as REC_MSG,
        // so acknowledging and handling start from the handler's thread.
        @Override
        public void onDataMsgArrived(String arg0) {
            Log.i("onDataMsgArrived", arg0);
            if (handler != null) {
                EntityBean respBean = (EntityBean) JSONSerializer.getInstance().DeSerialize(arg0, EntityBean.class);
                android.os.Message msg = android.os.Message.obtain();
                msg.what = REC_MSG;
                msg.obj = respBean;
                handler.sendMessage(msg);
            }
        }

        // Sets cometCount back to 0 on every arriving message.
        @Override
        public void onMsgArrived(Message arg0) {
            if (iCometManager != null) {
                iCometManager.cometCount.set(0);
            }
        }
    };

    /**
     * The case number is the only channel name this screen subscribes to. The channel token is set
     * to null.
     */
    private ChannelAllocator channelAllocator = new ChannelAllocator() {

        @Override
        public Channel allocate() {
            Channel channel = new Channel();
            channel.cname = appCaseno;
            channel.token = null;
            return channel;
        }
    };


    /**
     * Created on the thread that builds the view. The timer ticks, push data and review results
     * all arrive here, so widget changes happen there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // The task lowers time before it posts, and the first run has no delay. So the
                // first value shown after 180 is 179, and the 181st tick shows 0.
                case TIME:
                    timeTV.setText(String.valueOf(time));
                    // On timeout, only the timer stops. The push connection stays open, and
                    // showView(false, null) offers "keep waiting" or alarm.
                    if (time == 0) {
                        stopTimer();
                        showView(false, null);//显示处理意见
                    }
                    break;
                case REC_SUCCESS:
                    // arg1 is the condition number set in dealMsg. Each branch needs both the view
                    // type and that number. Any other pair, such as type 0 with arg1 3, leaves the
                    // screen as it is.
                    if (type == 0 && msg.arg1 == 1) {
                        PromptAfterCreateAppointView promptView = new PromptAfterCreateAppointView(context, appCaseno);
                        promptView.setIsSingleCar((String) msg.obj);
                        FrameworkManager.getInstance().showNewForm(context, promptView);
                        OnDestroy();
                        closeForm();
                    } else if (type == 1 && msg.arg1 == 1) {
                        PromptAfterCreateAppointView promptView = new PromptAfterCreateAppointView(context, appCaseno);
                        String isNoInjuredNoTrace = (String) msg.obj;
                        if ("10".equals(isNoInjuredNoTrace)) {
                            promptView.setIsSingleCar("2");
                        } else {
                            promptView.setIsSingleCar("3");
                        }
                        FrameworkManager.getInstance().showNewForm(context, promptView);
                        OnDestroy();
                        closeForm();
                    } else if (type == 2 && msg.arg1 == 2) {
                        //显示责任分担
                        EntityBean[] beans = (EntityBean[]) msg.obj;
                        // Types 2 and 3 differ only in the last argument of the agreement form, 1
                        // or 4. The duty list from msgdata fills the form.
                        CreateAgreementView createagreementview = new CreateAgreementView(context, beans, appCaseno, 1);
                        FrameworkManager.getInstance().showNewForm(context, createagreementview);
                        OnDestroy();
                        closeForm();
                    } else if (type == 3 && msg.arg1 == 2) {
                        //显示责任分担
                        EntityBean[] beans = (EntityBean[]) msg.obj;
                        // Same as the type 2 branch, but passes 4 to the agreement form.
                        CreateAgreementView createagreementview = new CreateAgreementView(context, beans, appCaseno, 4);
                        FrameworkManager.getInstance().showNewForm(context, createagreementview);
                        OnDestroy();
                        closeForm();
                    }
                    break;

                // A failed review ends the connection and the timer. The rejected message data
                // goes to showView, which makes the first button a re-photo action.
                case REC_FAIL:
                    //显示处理意见
                    stopListening();
                    showView(true, (EntityBean) msg.obj);
                    break;

                // Pushed messages are acknowledged to the server first. dealMsg runs only after
                // the acknowledgement succeeds.
                case REC_MSG:
                    //处理未接收的和新接收的消息
                    receiveMsgCallback((EntityBean) msg.obj);
                    break;
                // Sent by the connect callbacks after a first connect or a reconnect.
                case SEARCH_MSG:
                    searchUnreceiveMsg();
                    break;
                // msg.obj holds the casestate string from the push message.
                case CANCEL_MSG:
                    stopListening();
                    showCancelView((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Reuses a manager that already exists, so a second call only restarts the timer.
     */
    private void startListening() {
        // startIMConnect is called just once for each manager.
        if (iCometManager == null) {
            iCometManager = new ICometManager(connCallback, cometCallback, channelAllocator);
            iCometManager.startIMConnect();
        }
        startTimer();
    }

    /**
     * The timer is stopped before the connection. Both end up released, and the manager is set to
     * null so it can be created again.
     */
    private void stopListening() {
        stopTimer();
        if (iCometManager != null) {
            // Locks on the manager object while stopping the connection.
            synchronized (iCometManager) {
                iCometManager.stopIMConnect();
            }
        }
        // Placed outside the null check, so the field ends up null either way.
        iCometManager = null;
    }

    //从接口中查询未接收的消息
    private void searchUnreceiveMsg() {
        // Maps the view type to the server's message type. Types 0 and 1 ask for "1" (accident
        // review), 2 and 3 ask for "2" (liability).
        if (type == 0) {
            searchMsg("1");
        } else if (type == 1) {
            searchMsg("1");
        } else if (type == 2) {
            searchMsg("2");
        } else if (type == 3) {
            searchMsg("2");
        }
    }

    /**
     * Asks the server for messages not yet received on this case. A success does nothing here, and
     * a failure only shows redes as a toast.
     */
    private void searchMsg(String msgType) {
        String userName = application.getKckpName();
        String token = application.getToken();
        ApiImpI.getInstance(application).searchUnMsg(appCaseno, msgType, userName, token, new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onSuccess(Object o) {
                EntityBean respBean = (EntityBean) o;
                String restate = respBean.getString("restate");
                // An accepted query has no handling in this method.
                if (TextUtils.equals(restate, "1")) {
                    //处理逻辑在回调这个接口的那个方法里
                } else {
                    String redes = respBean.getString("redes");
                    UiUtil.showToast(context, redes);
                }
            }
        });
    }

    //点击接收信息
    private void receiveMsgCallback(final EntityBean respBean) {
        // A null bean from a failed deserialization is dropped without any server call.
        if (respBean != null) {
            String msgType = respBean.getString("msgtype");
            String msgId = respBean.getString("id");
            String userName = application.getKckpName();
            String token = application.getToken();
            ApiImpI.getInstance(application).receiveCallBack(msgId, msgType, userName, token, new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String msg) {

                }

                @Override
                public void onSuccess(Object o) {
                    EntityBean bean = (EntityBean) o;
                    String restate = bean.getString("restate");
                    // Only an accepted acknowledgement goes on to dealMsg, using the message that
                    // was pushed. It does not use the acknowledgement's reply.
                    if (TextUtils.equals(restate, "1")) {
                        dealMsg(respBean);
                    } else {
                        String redes = bean.getString("redes");
                        UiUtil.showToast(context, redes);
                    }
                }
            });
        }
    }

    //消息处理
    private void dealMsg(final EntityBean respBean) {

        try {
            // Blocks whatever thread runs this callback for one second before the handler message
            // is built.
            Thread.sleep(1000);
            android.os.Message msg = android.os.Message.obtain();
            String msgType = respBean.getString("msgtype");
            EntityBean msgBean = respBean.getBean("msgdata");
            // Maps msgtype to the handler message. "1", "3" and "4" split on a pass flag into
            // REC_SUCCESS or REC_FAIL. "2", "5" and "6" are always REC_SUCCESS. "7" is CANCEL_MSG.
            if (TextUtils.equals(msgType, "1")) {//事故认定
                if (TextUtils.equals(msgBean.getString("isqualify"), "1")) {//审核通过
                    String isSingle = msgBean.getString("issingle");
                    msg.what = REC_SUCCESS;
                    msg.arg1 = 1;//表示为第一个条件
                    msg.obj = isSingle;//是否为单方事故
                } else {//审核失败
                    msg.what = REC_FAIL;
                    msg.obj = msgBean;
                }
            } else if (TextUtils.equals(msgType, "2")) {//责任认定
                // The duty list is sent as an EntityBean[] in msg.obj, and the handler casts it
                // back for the agreement form.
                EntityBean[] dutyBeans = msgBean.getBeans("dutylist");
                msg.what = REC_SUCCESS;
                msg.arg1 = 2;//表示为第二个条件
                msg.obj = dutyBeans;
            } else if (TextUtils.equals(msgType, "3")) {//拍照审核
                if (TextUtils.equals(msgBean.getString("isqualify"), "1")) {//审核通过
                    msg.what = REC_SUCCESS;
                    msg.arg1 = 3;//表示为第三个条件
                } else {
                    msg.what = REC_FAIL;
                    msg.obj = msgBean;
                }
            } else if (TextUtils.equals(msgType, "4")) {//电子取证
                if (TextUtils.equals(msgBean.getString("isass"), "1")) {//审核通过
                    msg.what = REC_SUCCESS;
                    msg.arg1 = 4;//表示为第四个条件
                } else {
                    msg.what = REC_FAIL;
                    msg.obj = msgBean;
                }
            } else if (TextUtils.equals(msgType, "5")) {//异常解析
                msg.what = REC_SUCCESS;
                msg.arg1 = 5;//表示为第五个条件
                msg.obj = msgBean;
            } else if (TextUtils.equals(msgType, "6")) {//责任认定书
                msg.what = REC_SUCCESS;
                msg.arg1 = 6;//表示为第六个条件
                msg.obj = msgBean;
            } else if (TextUtils.equals(msgType, "7")) {//案件取消
                String state = msgBean.getString("casestate");
                msg.what = CANCEL_MSG;
                msg.obj = state;
            }
            // The handler is null once OnDestroy has run, so a late message after teardown is
            // dropped.
            if (handler != null) {
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //开始等待计时
    private void startTimer() {
        // A new Timer is made each time. Callers stop the old timer first or have not started one.
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                time--;
                handler.sendEmptyMessage(TIME);
            }
        };
        // First run right away, then once a second. Each run lowers time and posts TIME to the
        // handler.
        timer.schedule(task, 0, 1000);
    }

    //停止等待计时
    private void stopTimer() {
        // Cancels both the task and the timer thread, then resets the countdown so the next wait
        // starts from 180.
        if (task != null) {
            task.cancel();
        }
        task = null;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        // Makes the next startTimer count down from 180 again.
        time = 180;
    }

    /**
     * isFinish true means a rejected review and needs bean. isFinish false means the countdown ran
     * out and bean is null. Types other than 0 and 1 only get the panel swap.
     */
    private void showView(boolean isFinish, EntityBean bean) {
        if (view != null) {
            waitLayout.setVisibility(View.GONE);
            dealLayout.setVisibility(View.VISIBLE);

            if (type == 0) {
                if (isFinish) {
                    infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.zpsh));
                    String notice = bean.getString("notice");
                    String remarks = bean.getString("remarks");
                    // Example: remarks "A" and notice null show as "A" then a second line "照片不清晰".
                    if (notice != null) {
                        infoTV.setText(remarks + "\n" + notice);
                    } else {
                        infoTV.setText(remarks + "\n照片不清晰");
                    }
                    // The tag is what onClick checks to tell re-photo apart from keep waiting.
                    dealOBtn.setVisibility(View.VISIBLE);
                    dealOBtn.setText("重新拍照上传");
                    dealOBtn.setTag(bean);
                } else {
                    // Timeout case. No tag is set, so clicking the first button restarts the wait.
                    infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review02));
                    infoTV.setText(R.string.accident_check_fail);
                    dealOBtn.setText("继续等待！");
                }
                dealTBtn.setText("直接报警！");
            } else if (type == 1) {
                if (isFinish) {
                    infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.zpsh));
                    String notice = bean.getString("notice");
                    String remarks = bean.getString("remarks");
                    if (notice != null) {
                        infoTV.setText(remarks + "\n" + notice);
                    } else {
                        infoTV.setText(remarks + "\n照片不清晰");
                    }
                    dealOBtn.setVisibility(View.VISIBLE);
                    dealOBtn.setText("重新拍照上传");
                    dealOBtn.setTag(bean);
                } else {
                    infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review02));
                    infoTV.setText(R.string.accident_check_fail);
                    dealOBtn.setText("继续等待！");
                }
                dealTBtn.setText("直接报警！");
            }

        }
    }

    //取消案件
    private void showCancelView(String state) {
        // From now on, back and the -10 message go home with no confirmation.
        isFinish = true;
        // The countdown of types 0 and 1 gives way to the alarm button.
        if (view != null) {
            waitLayout.setVisibility(View.GONE);
            dealLayout.setVisibility(View.VISIBLE);
        }
        infoIV.setImageBitmap(CommontUtils.readBitmap(context, R.mipmap.tra_review02));
        String info = context.getResources().getString(R.string.accident_cancel_info);
        // The resource string takes one format argument for how the case ended. A state other than
        // "0" or "1" leaves the earlier text in place.
        if (TextUtils.equals(state, "0")) {//现场处理
            infoTV.setText(String.format(info, "现场处理"));
        } else if (TextUtils.equals(state, "1")) {//撤销案件
            infoTV.setText(String.format(info, "撤销案件"));
        }
        // Only the alarm button stays visible once the case is cancelled.
        dealOBtn.setVisibility(View.GONE);
        dealTBtn.setText("直接报警！");
    }

    /**
     * Also called from this class before it closes the form or opens the home form.
     */
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // The null view makes showView do nothing when a late message arrives.
        view = null;
        waitLayout = null;
        dealLayout = null;
        // Detaches the listeners while the button fields are still set. Only the view and panel
        // fields are cleared.
        regEvent(false);
        stopListening();
        // Cleared after stopListening. The connect and push callbacks then drop any late events
        // through their null checks.
        handler = null;
        removeILFMsgListener(this);
    }
}
