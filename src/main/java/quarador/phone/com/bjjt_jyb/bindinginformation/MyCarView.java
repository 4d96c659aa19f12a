/*
 * Shows a paged list of recommendation entries in a RecyclerView with pull-to-refresh and
 * load-more. The constructor receives a first array and a total count, number, and initView copies
 * that array into beanArrayList, which the adapter shows directly. loadData posts userflag, token,
 * pageNum and pageSize to the service and appends the returned carlist, clearing the list first
 * for a head load. It then advances pageNum and ends load-more once the list size equals number.
 * refresh, onRefresh and onLoadMoreRequested all lead to loadData.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;
import com.quarador.android.loaddata.newloaddata.LoadDataManager4;
import com.quarador.android.loaddata.newloaddata.LoadDataManagerFather;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Adapter.MyCarAdapter;
import quarador.phone.com.bjjt_jyb.Application.BaseApplication;
import quarador.phone.com.bjjt_jyb.R;
import quarador.phone.com.bjjt_jyb.Utils.DialogUtils;
import quarador.phone.com.bjjt_jyb.Utils.UiUtil;

/**
 * description:我的推荐
 */

public class MyCarView extends LFView implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.OnRecyclerViewItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {
	private Context context = null;
	private View view = null;
	private MyCarAdapter adapter;
	/**
	 * Backing list shared with the adapter; each change to it is followed by a notify call on
	 * adapter.
	 */
	private List<EntityBean> beanArrayList = new ArrayList<>();
	//列表需要用到的控件
	private SwipeRefreshLayout sf_mycar;
	private RecyclerView rv_mycar;
	private ImageView empty_listview;//空白页
	private BaseApplication application;
	/**
	 * Next page to request, starting at 1; it is incremented only when a response carries a
	 * carlist and reset to 1 by onRefresh.
	 */
	private int pageNum = 1;
	/**
	 * Same value as the 20 passed to openLoadMore.
	 */
	private int pageSize = 20;
	private EntityBean[] beanLists;
	private EntityBean[] beans;
	/**
	 * Set only in the constructor and compared with beanArrayList.size() to decide when load-more
	 * stops.
	 */
	private int number;//接口返回的总条目

	/**
	 * 构造方法
	 */
	public MyCarView(Context c, EntityBean[] bean, int number) {
		super(c);
		this.context = c;
		this.beans = bean;
		this.number = number;
	}

	/**
	 * 必须实现
	 */
	@Override
	public void refreshByTime() {
	}

	/**
	 * 无标题栏界面设置
	 * 必须实现
	 */
	@Override
	public FormParameter getFormParameter() {
		FormParameter fp = new FormParameter();
		fp.setShowtitle(false);
		return fp;
	}

	/**
	 * 返回界面视图
	 * 必须实现
	 */
	@Override
	public View getView() {
		return view;
	}

	/**
	 * 初始化界面
	 * 必须实现
	 */
	@Override
	public void init() {
		initView();
	}

	//初始化界面
	private void initView() {
		view = View.inflate(context, R.layout.view_mycar, null);
		application = (BaseApplication) context.getApplicationContext();

		sf_mycar = (SwipeRefreshLayout) view.findViewById(R.id.sf_mycar);
		rv_mycar = (RecyclerView) view.findViewById(R.id.rv_mycar);
		empty_listview = (ImageView) view.findViewById(R.id.empty_listview);
		//下拉刷新相关
		initSwipeRefreshLayoutAndRecyclerView();

		//标题返回
		TextView tvtitle = (TextView) view.findViewById(R.id.tv_title);
		tvtitle.setText("我的推荐");
		view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnDestroy();
				closeForm();
			}
		});
		// The adapter was given this same list, so the copied entries become its data.
		for (EntityBean e : beans) {
			beanArrayList.add(e);
		}
	}

	//下拉刷新+recyclerview控件绑定
	private void initSwipeRefreshLayoutAndRecyclerView() {
		sf_mycar = (SwipeRefreshLayout) view.findViewById(R.id.sf_mycar);
		sf_mycar.setOnRefreshListener(this);
		sf_mycar.setColorSchemeColors(Color.rgb(47, 223, 189));

		rv_mycar = (RecyclerView) view.findViewById(R.id.rv_mycar);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv_mycar.setLayoutManager(layoutManager);
		adapter = new MyCarAdapter(context, beanArrayList);
		adapter.setOnLoadMoreListener(this);
		adapter.openLoadMore(20, true);
		adapter.setOnRecyclerViewItemClickListener(this);
		rv_mycar.setAdapter(adapter);
	}

	/**
	 * 该界面弹出后设置刷新数据<br>
	 * 必须实现
	 */
	@Override
	public void refresh() {
		// Shows the progress dialog and empties the list, then requests with fromHeadorBootom 0.
		DialogUtils.showDialog(context);
		beanArrayList.clear();
		loadData(0);
	}

	/**
	 * 销毁界面<br>
	 * 必须实现
	 */
	@Override
	public void OnDestroy() {
		super.OnDestroy();
		view = null;
		DialogUtils.destroyDialog();
	}

	//获取数据
	private void loadData(final int fromHeadorBootom) {
		EntityBean bean = new EntityBean();
		bean.set("userflag", application.getKckpName());
		bean.set("token", application.getToken());
		bean.set("pagenum", pageNum + "");
		bean.set("pagesize", pageSize + "");

		LoadDataManager4.getInstance(context).callService(null, application.getServerUrl(), "kckphnapprest/jjappgetmyrecommend", bean, new LoadDataManagerFather.OnRequestCompleteListener() {
			@Override
			public void onSuccess(String key, String service, Object result) {
				if (sf_mycar != null && sf_mycar.isRefreshing()) {
					sf_mycar.setRefreshing(false);
				}
				DialogUtils.closeDialog();
				// Reset so that a failed or empty response shows the empty image rather than
				// reusing the previous page.
				beanLists = null;
				if (fromHeadorBootom == 0) {
					beanArrayList.clear();
				}
				EntityBean bean = (EntityBean) result;
				String restate = bean.getString("restate");
				if (TextUtils.equals("1", restate)) {
					EntityBean entityBean = bean.getBean("data");
					if (entityBean != null) {
						beanLists = entityBean.getBeans("carlist");
					}
					if (beanLists != null) {
						for (EntityBean e : beanLists) {
							beanArrayList.add(e);
						}
						// Example: with number 45 and 20 items per page, pages 1 and 2 give 40
						// items and pageNum becomes 3; page 3 adds 5, the size reaches 45 and
						// load-more is switched off.
						pageNum++;
					}
				}
				//空页面设置
				if (beanLists != null && beanLists.length > 0) {
					empty_listview.setVisibility(View.GONE);
				} else {
					empty_listview.setVisibility(View.VISIBLE);
					adapter.setEmptyView(empty_listview);
				}

				//刷新数据
				if (adapter != null) {
					adapter.notifyDataSetChanged();
					//加载全部之后
					if (beanArrayList.size() == number) {
						adapter.notifyDataChangedAfterLoadMore(false);
						UiUtil.showToast(context, "已经加载完毕");
					}
				}
			}

			@Override
			public void onError(String key, String service, LoadDataManagerFather.ResultType resultType) {
				if (sf_mycar != null && sf_mycar.isRefreshing()) {
					sf_mycar.setRefreshing(false);
				}
				DialogUtils.closeDialog();
				UiUtil.showToast(context, "连接超时，请检查网络后重试。");
			}

			@Override
			public void onFinished(String key, String service) {
				DialogUtils.closeDialog();
			}
		});
	}


	//下拉刷新数据
	@Override
	public void onRefresh() {
		pageNum = 1;
		// Re-enables load-more, which may have been switched off after the last page, before page
		// 1 is reloaded as a replacement.
		adapter.notifyDataChangedAfterLoadMore(true);
		loadData(0);
	}

	//单击事件
	@Override
	public void onItemClick(View view, int position) {

	}

	//加载更多
	@Override
	public void onLoadMoreRequested() {
		// Waits 2000 ms before deciding: if fewer than number items are loaded it fetches the next
		// page with fromHeadorBootom 1, otherwise it marks load-more finished.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (beanArrayList.size() < number) {
					loadData(1);
					adapter.notifyDataChangedAfterLoadMore(true);
				} else {
					adapter.notifyDataChangedAfterLoadMore(false);
				}
			}
		}, 2000);

	}
}
