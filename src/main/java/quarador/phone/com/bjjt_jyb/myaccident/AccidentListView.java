/*
 * Shows one page of accident cases in a pull-to-refresh list and opens the screen that fits a
 * tapped case. The type passed to the constructor decides which paged search loadData calls, which
 * page counter it advances and whether row buttons reach onClick. init must run before getView,
 * refresh or loadData, because it builds the list, the adapter and the application handle they
 * use. Pull-down, refresh and load-more all lead into loadData, whose callbacks append to
 * beanLists and compare its size with the server total in number to stop paging. Clicks either
 * open a form at once or first fetch details, car owners or photo results and open a form from the
 * callback.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.FrameworkManager;
import com.quarador.android.LFView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Adapter.AccidentAdapter;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.ApiImpI;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;
import quarador.phone.com.bjjt_jyb.compensate.AccidentCheckView;
import quarador.phone.com.bjjt_jyb.compensate.AccidentLoadingPictureView;
import quarador.phone.com.bjjt_jyb.compensate.AccidentLoadingView;
import quarador.phone.com.bjjt_jyb.compensate.CreateAgreementView;
import quarador.phone.com.bjjt_jyb.compensate.DisputeView;
import quarador.phone.com.bjjt_jyb.compensate.SelectAccidentView;

public class AccidentListView extends LFView implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnRecyclerViewItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Root view inflated in init and returned by getView; OnDestroy sets it to null, and the
     * loadPasImg callback checks for that before touching any UI.
     */
    private View mView;
    private AccidentAdapter mAdapter;
    private Context mContext;
    /**
     * Passed to the adapter when it is built; loadData clears and appends to this same list and
     * then notifies the adapter. OnDestroy sets it to null, and the load-more runnable and the
     * loadData callbacks check for that before doing anything.
     */
    private List<EntityBean> beanLists;
    /**
     * Empty-state view shown when a page leaves no rows and hidden as soon as one row is present.
     */
    private View emptyIV;
    /**
     * Value 0 selects searchAllCase with pageNumNEW and enables the row-button listener; value 1
     * selects searchAllCaseNew with pageNum; loadData does nothing for any other value.
     */
    private int caseType;
    private BaseApplication application=null;
    /**
     * Next page to request for type 1 and type 0 respectively. Both start at 1, onRefresh resets
     * both to 1, and each advances by one after a successful page is appended. A counter that
     * still reads 1 when a reply arrives makes that callback clear the list first.
     */
    private int pageNum = 1,pageNumNEW =1;
    /**
     * Total case count from the last successful search, starting at 0; paging ends when
     * beanLists.size() equals it, and onLoadMoreRequested only fetches while the list is smaller.
     */
    private int number;
    /**
     * Sent as the page size with every search and also handed to openLoadMore.
     */
    private int pageSize = 20;

    private SwipeRefreshLayout sf_history; //重下拉控件
    private RecyclerView rv_history;

    /**
     * Only stores the context and the list type; all views are built later in init.
     */
    public AccidentListView(Context context, int type) {
        super(context);
        this.mContext=context;
        this.caseType=type;
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Does nothing when the context is null, which leaves mView null so getView returns null.
     * beanLists is created before the adapter setup, because the adapter is built around that
     * list.
     */
    @Override
    public void init() {
        if (mContext != null) {
            beanLists=new ArrayList<>();
            mView= LayoutInflater.from(mContext).inflate(R.layout.view_accidenttlist,null);
            if (mView != null) {
                emptyIV = mView.findViewById(R.id.empty_tv);
                application=(BaseApplication)mContext.getApplicationContext();
                initSwipeRefreshLayoutAndRecyclerView();
            }
        }
    }

    /**
     * Registers this object for pull-to-refresh, sets a vertical layout manager and attaches the
     * adapter over beanLists. The adapter is given this view for load-more and row clicks.
     */
    private void initSwipeRefreshLayoutAndRecyclerView() {
        //初始化SwipeReFreshLayout
        sf_history = (SwipeRefreshLayout)mView.findViewById(R.id.sf_history);
        sf_history.setOnRefreshListener(this);//添加监听
        sf_history.setColorSchemeColors(Color.rgb(47, 223, 189));

        //初始化recyclerView
        rv_history = (RecyclerView)mView.findViewById(R.id.rv_history);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv_history.setLayoutManager(layoutManager);

        mAdapter = new AccidentAdapter(mContext, caseType, beanLists);
        if(caseType==0){
            //待处理的界面才设置点击监听器
            mAdapter.setOnClickListner(this);
        }
        //开启上拉加载更多
        mAdapter.setOnLoadMoreListener(this);
        mAdapter.openLoadMore(pageSize, true);

        mAdapter.setOnRecyclerViewItemClickListener(this);
        rv_history.setAdapter(mAdapter);
    }

    /**
     * The position indexes beanLists directly, so rows must stay in list order; type 0 makes
     * loadDetailInfo open AccidentDetailView.
     */
    @Override
    public void onItemClick(View view, int position) {
        EntityBean caseBean=beanLists.get(position);
        loadDetailInfo(caseBean,0);
    }


    /**
     * Resetting both counters makes the next successful reply clear the list before appending. The
     * load-more state that a finished list switched off is turned back on, and page 1 is then
     * requested.
     */
    @Override
    public void onRefresh() {
        pageNum = 1;
        pageNumNEW=1;
        mAdapter.notifyDataChangedAfterLoadMore(true);
        loadData();
    }

    /**
     * Handles a button inside a row, whose tag must be that row's EntityBean. The case state picks
     * the action and casetype refines it. States 1, 3, 7 and 8 open AccidentCheckView at once.
     * States 2, 10, 11, 12 and 15 go through loadDetailInfo, 9 through loadCarInfo and 14 through
     * loadPasImg. States 4 and 13 and any other value do nothing.
     */
    @Override
    public void onClick(View v) {
        LFView dealView=null;
        EntityBean bean= (EntityBean) v.getTag();
        String state=bean.getString("state");
        String appcaseno=bean.getString("appcaseno");
        String isSingle=bean.getString("casetype");
        //处理
        //待确认 去响应的界面确认详情
        if(TextUtils.equals("1",state)){
            // Case types 10 and 11 get mode 3 and every other case type gets mode 2. For example,
            // state 1 with casetype 11 opens AccidentCheckView(context, appcaseno, 3).
            if (TextUtils.equals("10",isSingle)||TextUtils.equals("11",isSingle)){
                dealView=new AccidentCheckView(mContext,appcaseno,3);
            }else {
                dealView=new AccidentCheckView(mContext,appcaseno,2);
            }
        }
        //调解主导提交保单确认书-》协调书
        else if(TextUtils.equals("2",state)){
            //查询协议详情
            loadDetailInfo(bean,2);
        } //调解主导提交事故处理申请书-》去归档界面
        else if(TextUtils.equals("3",state)){
            dealView=new AccidentCheckView(mContext,appcaseno,3);
        }else if(TextUtils.equals("4",state)){
            //不做处理
        }
        //去我的拍摄界面
        else if(TextUtils.equals("7",state)){
            // Same split as for state 1 but with modes 1 and 0: casetype 10 or 11 gives mode 1,
            // anything else gives 0.
            if (TextUtils.equals("10",isSingle)||TextUtils.equals("11",isSingle)){
                dealView=new AccidentCheckView(mContext,appcaseno,1);
            }else {
                dealView=new AccidentCheckView(mContext,appcaseno,0);
            }
        }else if(TextUtils.equals("8",state)){
            dealView=new AccidentCheckView(mContext,appcaseno,1);
        } //去理赔事故车辆选择
        else if(TextUtils.equals("9",state)) {
            loadCarInfo(bean);
        } //双方认为事故形成，去协议界面
        else if(TextUtils.equals("10",state)){
            loadDetailInfo(bean,10);
        } //双方签订协议，等待理赔-》通赔车辆界面
        else if(TextUtils.equals("11",state)){
            loadDetailInfo(bean,11);
        } //通赔评估中-》去通赔界面
        else if(TextUtils.equals("12",state)){
            loadDetailInfo(bean,12);
        } //车辆通赔待领取，不做处理
        else if(TextUtils.equals("13",state)) {
        } else if(TextUtils.equals("14",state)){
            //装卸定损照片
            loadPasImg(appcaseno,isSingle);
        } //银行提现，去银行提现界面
        else if(TextUtils.equals("15",state)){
            loadDetailInfo(bean,15);
        }
        // Only the branches that need no request set dealView; the other branches open their form
        // from a callback.
        if(dealView!=null){
            FrameworkManager.getInstance().showNewForm(mContext, dealView);
        }
    }


    /**
     * 查询图片审核结果
     * @param appcaseno
     * @param isSingle
     */
    //在弹出另一界面前提前请求
    private void loadPasImg(final String appcaseno, final String isSingle) {
        // Shows a dialog before the request, and both callbacks close it. When restate is 1 and
        // data is present, the passlist and notpasslist beans go into a new
        // AccidentLoadingPictureView. Its last argument is 0, 1, 2 or 3 for casetype 0, 1, 10 or
        // 11.
        String uid=application.getKckpName();
        String token=application.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(application).getPasImgUrl(uid,token,appcaseno,"1", new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(error)){
                    UiUtil.showToast(mContext,error);
                }
            }
            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                // Once OnDestroy has nulled mView, a late reply closes the dialog but opens no
                // form and shows no toast.
                if(mView!=null){
                    EntityBean bean=(EntityBean)result;
                    String state=bean.getString("restate");
                    if(TextUtils.equals("1",state)){
                        EntityBean dataBean=bean.getBean("data");
                        if(dataBean!=null){
                            EntityBean[] unBeans = dataBean.getBeans("notpasslist");
                            EntityBean[] isBeans = dataBean.getBeans("passlist");
                            if ("0".equals(isSingle)) {//两车、多车
                                AccidentLoadingPictureView view = new AccidentLoadingPictureView(mContext, appcaseno, 1, 0);
                                view.setUnqualifylist(unBeans);
                                view.setIsqualifylist(isBeans);
                                FrameworkManager.getInstance().showNewForm(mContext, view);
                            } else if ("1".equals(isSingle)) {//单车
                                AccidentLoadingPictureView view = new AccidentLoadingPictureView(mContext, appcaseno, 1, 1);
                                view.setUnqualifylist(unBeans);
                                view.setIsqualifylist(isBeans);
                                FrameworkManager.getInstance().showNewForm(mContext, view);
                            } else if ("10".equals(isSingle)) {//两车人伤
                                AccidentLoadingPictureView view = new AccidentLoadingPictureView(mContext, appcaseno, 1, 2);
                                view.setUnqualifylist(unBeans);
                                view.setIsqualifylist(isBeans);
                                FrameworkManager.getInstance().showNewForm(mContext, view);
                            } else if ("11".equals(isSingle)) {//多车人伤
                                AccidentLoadingPictureView view = new AccidentLoadingPictureView(mContext, appcaseno, 1, 3);
                                view.setUnqualifylist(unBeans);
                                view.setIsqualifylist(isBeans);
                                FrameworkManager.getInstance().showNewForm(mContext, view);
                            }
                            // Returning here limits the redes toast to a restate other than 1 or
                            // missing data, even when casetype matched none of the four values.
                            return;
                        }
                    }
                    String redes=bean.getString("redes");
                    if(!TextUtils.isEmpty(redes)){
                        UiUtil.showToast(mContext,redes);
                    }
                }
            }
        });
    }

    /**
     * 查询案件详情
     */
    private void loadDetailInfo(final EntityBean caseBean,final int type) {
        // Looks up details by casenumber, sending the phone number stored in the login info. On
        // restate 1 the type picks the form: 0 gives AccidentDetailView, 10 CreateAgreementView
        // and 15 DisputeView, while 2, 11 and 12 open nothing. Any other restate shows a fixed
        // toast.
        String casenumber=caseBean.getString("casenumber");
        String phone=application.getLoginInfo().getBean("userinfo").getString("mobilephone");
        String username=application.getKckpName();
        String token=application.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(application).accidentDetails(casenumber,phone,username,token,new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(error)){
                    UiUtil.showToast(getContext(),error);
                }
            }
            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean=(EntityBean)result;
                String resstate=bean.getString("restate");
                if(TextUtils.equals("1",resstate)){
                    EntityBean dataBean=bean.getBean("data");
                    // casecarlist supplies the car rows used by types 10 and 15.
                    EntityBean[] infoBeans=dataBean.getBeans("casecarlist");
                    String  appcaseno=caseBean.getString("appcaseno");
                    String isSingle=caseBean.getString("casetype");
                    String kckpStr=dataBean.getString("kckpjjAccidentDetails");//核对照片
                    LFView dealView=null;
                    //查询案件详情
                    if(type==0){
                        dealView=new AccidentDetailView(mContext,caseBean,dataBean);
                    }
                    //双方观点不一致
                    else if(type==2){
                    }
                    //双方认为事故形成
                    else if(type==10){
                       // casetype is parsed with Integer.valueOf, so here it must be a numeric
                       // string or a NumberFormatException is thrown.
                       dealView=new CreateAgreementView(mContext,infoBeans,appcaseno,Integer.valueOf(isSingle));
                    }//查看照片
                    else if(type==11){
                    }//查询历史案件
                    else if(type==12){
                    }
                    else if(type==15){
                        EntityBean otherBean=null;
                        EntityBean myBean=null;
                        //拿到事故车辆的主车、从车
                        for(EntityBean element:infoBeans){
                            String ownother=element.getString("party");
                            if(TextUtils.equals(ownother,"0")){
                                myBean=element;
                            }else if(TextUtils.equals(ownother,"1")){
                                otherBean=element;
                            }
                        }
                        //组织参数构建组合
                        EntityBean JfBean=new EntityBean();
                        JfBean.set("carType",otherBean.getString("carnumkind"));
                        JfBean.set("carownname",otherBean.getString("carownname"));
                        JfBean.set("casecarno",otherBean.getString("casecarno"));
                        JfBean.set("carownphone",otherBean.getString("carownphone"));
                        JfBean.set("casecarId",otherBean.getString("cardno"));
                        JfBean.set("frameno",otherBean.getString("frameno"));
                        JfBean.set("trafficinsno",otherBean.getString("trafficinsno"));
                        JfBean.set("accidentplace",dataBean.getString("caseaddress"));
                        JfBean.set("casehaptime",dataBean.getString("casehaptime"));

                        EntityBean YfBean=new EntityBean();
                        YfBean.set("carType",myBean.getString("carnumkind"));
                        YfBean.set("carownname",myBean.getString("carownname"));
                        YfBean.set("casecarno",myBean.getString("casecarno"));
                        YfBean.set("casecarId",myBean.getString("cardno"));
                        YfBean.set("carownphone",myBean.getString("carownphone"));
                        YfBean.set("accidentType",dataBean.getString("accidenttype"));
                        YfBean.set("discription",dataBean.getString("accidentdes"));
                        YfBean.set("appCaseNo",dataBean.getString("appcaseno"));
                        YfBean.set("trafficinsno",myBean.getString("trafficinsno"));
                        YfBean.set("frameno",myBean.getString("frameno"));

                        EntityBean[] disputeBean={JfBean,YfBean};
                        //去纠纷理赔界面
                        dealView=new DisputeView(mContext,disputeBean);
                    }
                    if(dealView!=null){
                        FrameworkManager.getInstance().showNewForm(mContext, dealView);
                    }
                }else{
                    UiUtil.showToast(mContext,"该案件无办理详情！");
                }
            }
        });
    }


    /**
     * 查询肇事车辆
     */
    private void loadCarInfo(final EntityBean caseBean) {
        // Queries cars by the logged-in user's name. On restate 1 only the case's casetype picks
        // the next form: 0 gives AccidentLoadingView, 10 and 11 give SelectAccidentView modes 2
        // and 3, and anything else gives mode 1. Any other restate shows redes as a toast.
        EntityBean userInfo=application.getLoginInfo().getBean("userinfo");

        String userName=application.getKckpName();
        String carownername = userInfo.getString("name");
        String token=application.getToken();
        DialogUtils.showDialog(mContext);
        ApiImpI.getInstance(application).getCarOwner(carownername,userName,token,new ApiImpI.RequestCallBack() {
            @Override
            public void onError(String error) {
                DialogUtils.closeDialog();
                if(!TextUtils.isEmpty(error)){
                    UiUtil.showToast(getContext(),error);
                }
            }
            @Override
            public void onSuccess(Object result) {
                DialogUtils.closeDialog();
                EntityBean bean=(EntityBean)result;
                String resstate=bean.getString("restate");
                if(TextUtils.equals("1",resstate)){
                    EntityBean dataBean=bean.getBean("data");
                    String  appcaseno=caseBean.getString("appcaseno");
                    String isSingle=caseBean.getString("casetype");
                    LFView dealView;
                    if(TextUtils.equals("0",isSingle)){//两车、多车事故
                        dealView=new AccidentLoadingView(mContext,appcaseno);
                    }else if(TextUtils.equals("10",isSingle)){//两车人伤事故
                        dealView=new SelectAccidentView(mContext,appcaseno, 2);
                    }else if(TextUtils.equals("11",isSingle)){//多车人伤事故
                        dealView=new SelectAccidentView(mContext,appcaseno, 3);
                    }else{//单车
                        dealView=new SelectAccidentView(mContext,appcaseno, 1);
                    }
                    if(dealView!=null) {
                        FrameworkManager.getInstance().showNewForm(mContext, dealView);
                    }
                }else{
                    String redes=bean.getString("redes");
                    UiUtil.showToast(mContext,redes);
                }
            }
        });
    }


    /**
     * Requests the next page for this list's type. It shows no dialog itself, but both callbacks
     * stop the refresh spinner and close any dialog that refresh opened. On success it reads the
     * total, appends the page and advances the counter; when the list size equals the total,
     * load-more is switched off and a toast is shown. Example: a total of 45 with pageSize 20
     * gives sizes 20, 40 and then 45, which stops paging on the third page.
     */
    public void loadData() {
        EntityBean baseBean=application.getLoginInfo().getBean("userinfo");
        String username=application.getKckpName();
        String token=application.getToken();
        if(caseType==0){//获取当前用户的保险公司
            String company=baseBean.getString("id");
            String phone=baseBean.getString("mobilephone");
            ApiImpI.getInstance(application).searchAllCase(pageNumNEW+"",pageSize+"",username,token,new ApiImpI.RequestCallBack() {
                @Override
                public void onError(String error) {
                    if (sf_history != null && sf_history.isRefreshing())
                        sf_history.setRefreshing(false);
                    DialogUtils.closeDialog();
                }
                @Override
                public void onSuccess(Object result) {
                    if (sf_history != null && sf_history.isRefreshing())
                        sf_history.setRefreshing(false);
                    DialogUtils.closeDialog();
                    if(beanLists!=null) {
                        // The counter still holds the page just requested, because it only
                        // advances after appending, so a reply for page 1 replaces the list.
                        if(pageNumNEW ==1)beanLists.clear();
                        EntityBean bean=(EntityBean)result;
                        String state=bean.getString("restate");
                        if(TextUtils.equals("1",state)){
                            EntityBean dataBean=bean.getBean("data");
                            // num defaults to 0 when it is absent; a non-numeric value makes
                            // Integer.valueOf throw.
                            number=Integer.valueOf(dataBean.getString("num","0"));
                            // A total of 0 empties the list and shows the empty view before the
                            // callback ends here.
                            if (number ==0) {//后台返回总案件数为0, 则清空列表后直接返回;
                                beanLists.clear();
                                emptyIV.setVisibility(View.VISIBLE);
                                mAdapter.notifyDataSetChanged();
                                return ;
                            }
                            EntityBean[] entityBeans=  dataBean.getBeans("insure");
                            // A missing array returns before the counter, the empty view or the
                            // adapter is touched.
                            if (entityBeans == null) return;
                            for (EntityBean e : entityBeans) {
                                if (e != null)

                                    beanLists.add(e);
                            }
                            pageNumNEW++;
                        }
                        // This also runs when restate is not 1, so a failed first page leaves the
                        // list cleared and the empty view set on the adapter.
                        if (beanLists != null && beanLists.size() > 0) {
                            emptyIV.setVisibility(View.GONE);
                        } else {
                            emptyIV.setVisibility(View.VISIBLE);
                            mAdapter.setEmptyView(emptyIV);
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            mAdapter.notifyDataChangedAfterLoadMore(true);
                            //校验数量是否一致
                            if (beanLists.size() == number) {
                                mAdapter.notifyDataChangedAfterLoadMore(false);
                                UiUtil.showToast(mContext,"已经加载完毕");
                            }
                        }
                    }
                }
            });
        }else if(caseType==1){
            // Same flow as the type 0 branch, but it uses pageNum and reads the beans from the
            // incure key.
            ApiImpI.getInstance(application).searchAllCaseNew(pageNum+"",pageSize+"",username,token,new ApiImpI.RequestCallBack() {
                        @Override
                        public void onError(String error) {
                            if (sf_history != null && sf_history.isRefreshing())
                                sf_history.setRefreshing(false);
                            DialogUtils.closeDialog();
                        }
                        @Override
                        public void onSuccess(Object result) {
                            if (sf_history != null && sf_history.isRefreshing())
                                sf_history.setRefreshing(false);
                            DialogUtils.closeDialog();
                            if(beanLists!=null) {
                                // pageNum has not advanced yet at this point, so the first page
                                // replaces the old rows.
                                if(pageNum == 1)beanLists.clear();
                                EntityBean bean=(EntityBean)result;
                                String state=bean.getString("restate");
                                if(TextUtils.equals("1",state)){
                                    EntityBean dataBean=bean.getBean("data");
                                    number=Integer.valueOf(dataBean.getString("num","0"));
                                    if (number ==0) {//后台返回总案件数为0, 则清空列表后直接返回;
                                        beanLists.clear();
                                        emptyIV.setVisibility(View.VISIBLE);
                                        mAdapter.notifyDataSetChanged();
                                        return ;
                                    }
                                    EntityBean[] entityBeans=  dataBean.getBeans("incure");
                                    if (entityBeans == null) return;
                                    for (EntityBean e : entityBeans) {
                                        if (e != null)

                                            beanLists.add(e);
                                    }
                                    // Advances only after a page with a non-null array, so a
                                    // failed request retries the same page.
                                    pageNum++;
                                }
                                if (beanLists != null && beanLists.size() > 0) {
                                    emptyIV.setVisibility(View.GONE);
                                } else {
                                    emptyIV.setVisibility(View.VISIBLE);
                                    mAdapter.setEmptyView(emptyIV);
                                }
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.notifyDataChangedAfterLoadMore(true);
                                    //校验数量是否一致
                                    if (beanLists.size() == number) {
                                        mAdapter.notifyDataChangedAfterLoadMore(false);
                                        UiUtil.showToast(mContext,"已经加载完毕");
                                    }
                                }
                            }
                        }
                    });
                }
    }

    /**
     * Shows the dialog that loadData's callbacks close, then loads the current counter's page
     * without resetting it, unlike onRefresh.
     */
    @Override
    public void refresh() {
        DialogUtils.showDialog(mContext);
        loadData();
    }

    @Override
    public FormParameter getFormParameter() {
        return null;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Listeners and the adapter are detached and the list is nulled. Late callbacks and a
        // pending load-more then find beanLists null and do nothing.
        if (mAdapter != null){
            mAdapter.setOnRecyclerViewItemClickListener(null);
            mAdapter.setOnLoadMoreListener(null);
            mAdapter = null;
        }

        if (rv_history != null){
            rv_history.setAdapter(null);
            rv_history = null;
        }
        beanLists = null;
        mView = null;
        // Also tears down the dialog that refresh and the detail lookups show.
        DialogUtils.destroyDialog();
    }
    /**
     * Waits 2000 ms on a Handler bound to the calling thread's looper. It then fetches only while
     * fewer than number rows are loaded, and in both branches it resets the footer state at once,
     * before the new page arrives; the later reply sets it again.
     */
    @Override
    public void onLoadMoreRequested() {
        //延时更新底部加载状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing is left to update once the list has been destroyed.
                if (beanLists == null) {
                    return;
                }
                // Before any successful load, number is 0, so an empty list is not smaller and no
                // request is made.
                if (beanLists.size() < number) {
                    loadData();
                    mAdapter.notifyDataChangedAfterLoadMore(false);
                } else {
                    //更新状态
                    mAdapter.notifyDataChangedAfterLoadMore(false);
                }

            }
        }, 2000);
    }
}
