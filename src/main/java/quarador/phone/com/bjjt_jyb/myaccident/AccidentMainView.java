/*
 * Builds a two-tab screen of accident cases with a ViewPager and a TabLayout, each page an
 * AccidentListView: type 0 on the first tab and type 1 on the second. init inflates the layout,
 * creates both lists and loads the first tab at once. The second tab loads only the first time it
 * is selected, tracked by isOver. The back button closes the form and tears down both lists.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import java.util.ArrayList;
import java.util.List;

import quarador.phone.com.bjjt_jyb.Adapter.PageAdapter;
import quarador.phone.com.bjjt_jyb.R;

public class AccidentMainView extends LFView implements
        ViewPager.OnPageChangeListener {

    private View view;
    private Context mContext;
    private TabLayout tb_history; //主界面的TabLayout控件 主要用来控制滑动布局页显示对应的标题
    private ViewPager page_vp;

    private AccidentListView dealLView; //处理中
    private AccidentListView finishLView; //已完成

    /**
     * Stays true until the second tab has been loaded once; onPageSelected then clears it.
     */
    private boolean isOver = true;

    public AccidentMainView(Context context) {
        super(context);
        mContext=context;
    }

    @Override
    public View getView() {
        return view;
    }
    @Override
    public void init() {
        view=View.inflate(mContext, R.layout.view_accidentmain, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText("历史案件");
        LinearLayout hn_btn_back=(LinearLayout)view.findViewById(R.id.hn_btn_back);
        hn_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeForm runs first, then OnDestroy destroys both child lists and sets them to
                // null.
                closeForm();
                OnDestroy();
            }
        });
        //初始化控件
        page_vp = (ViewPager) view.findViewById(R.id.page_vp);
        tb_history = (TabLayout)view.findViewById(R.id.tb_history);

        //初始化tab滑动布局已经页卡布局
        initTabLayout();
        // 第一次进界面刷新状态 处理中
        dealLView.refresh();
    }


    /**
     * The null checks keep existing lists on repeat calls. Each list runs init before the pager
     * adapter receives it, so its view already exists. Both tab titles follow the list order.
     */
    private void initTabLayout(){
        List<LFView> lists = new ArrayList<>();
        String[] tabTitle  = {"处理中","已完成"};
        //处理中
        if (dealLView == null) {
            dealLView = new AccidentListView(mContext,0);
            dealLView.init();
        }
        lists.add(dealLView);
        //已完成
        if (finishLView == null) {
            finishLView = new AccidentListView(mContext,1);
            finishLView.init();
        }
        lists.add(finishLView);

        //初始化页卡适配器
        PageAdapter adapter = new PageAdapter();
        adapter.setLists(lists);
        adapter.setTitles(tabTitle);
        page_vp.setAdapter(adapter);

        page_vp.setCurrentItem(0);
        page_vp.addOnPageChangeListener(this);
        //将滑动布局关联视图页卡
        tb_history.setTabMode(TabLayout.MODE_FIXED);
        tb_history.setupWithViewPager(page_vp);
    }

    /**
     * Turns off the title bar, since the inflated layout sets its own title and back button.
     */
    @Override
    public FormParameter getFormParameter() {
        FormParameter form=new FormParameter();
        form.setShowtitle(false);
        return form;
    }
    @Override
    public void refresh() {}
    @Override
    public void refreshByTime() {}

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (dealLView != null) dealLView.OnDestroy();
        dealLView = null;

        if (finishLView != null) finishLView.OnDestroy();
        finishLView =null;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    //第一次切到已完成页卡时刷新
    @Override
    public void onPageSelected(int position) {
        // Position 1 is the second tab, so it is loaded once, on its first selection; later visits
        // keep its rows until the user pulls to refresh.
        if (position == 1&&isOver) {
            finishLView.refresh();
            isOver = false;
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {}
}
