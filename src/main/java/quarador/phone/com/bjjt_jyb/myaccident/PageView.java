/*
 * A two-tab swipe screen: it inflates a layout holding a two-button radio group, two indicator
 * views and a ViewPager, and a subclass supplies the tab titles, the page adapter and a
 * page-change callback. Checking a radio button moves the pager. Selecting a page checks the
 * matching button, shows its indicator and then calls itemChange. init must run before getView
 * returns a view, and OnDestroy detaches the listeners and the adapter.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 滑动切换界面
 */

public abstract class PageView extends LFView
        implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "PageView";

    /**
     * Root of the inflated layout; stays null until init succeeds with a non-null context, and is
     * cleared again in OnDestroy.
     */
    private View mView;
    private Context mContext;

    private RadioButton mLeftRBtn;
    private RadioButton mRightRBtn;
    private RadioGroup mRGroup;

    /**
     * Indicator views under the two tabs; after a page or tab change, exactly one of them is
     * visible.
     */
    private View mLeftView;
    private View mRightView;

    private ViewPager mViewPager;

    public PageView(Context context) {
        super(context);
        mContext = context;
    }

    public View getView() {
        return mView;
    }

    /**
     * All child views are looked up before setData and setListener run, because both use these
     * fields. The layout is inflated with no parent, so the caller attaches getView() itself.
     */
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_page, null);
            if (mView != null) {
                mRGroup = (RadioGroup) mView.findViewById(R.id.page_rg);

                mLeftRBtn = (RadioButton) mView.findViewById(R.id.page_rb_left);
                mRightRBtn = (RadioButton) mView.findViewById(R.id.page_rb_right);

                mLeftView = mView.findViewById(R.id.page_view_left);
                mRightView = mView.findViewById(R.id.page_view_right);

                mViewPager = (ViewPager) mView.findViewById(R.id.page_vp);

                setData();
                setListener(true);
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    /**
     * getTitles must return at least two entries, and only the first two are used. A one-element
     * array throws before any text is set, so no adapter is attached either. Both failures are
     * caught and only printed.
     */
    public void setData() {
        try {
            String[] titles = getTitles();
            if (titles == null || titles.length < 2) {
                throw new Exception("pageView的getTitles()获取数目不对");
            }
            mLeftRBtn.setText(titles[0]);
            mRightRBtn.setText(titles[1]);

            PagerAdapter adapter = getAdapter();
            if (adapter == null) {
                throw new Exception("pageView的getAdapter()设置有误");
            }
            mViewPager.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true registers this object as both listeners, and false clears them. The null checks let
     * this run before init or after OnDestroy.
     */
    public void setListener(boolean isFlag) {
        if (mRGroup != null) {
            mRGroup.setOnCheckedChangeListener(isFlag ? this : null);
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(isFlag ? this : null);
        }
    }

    @Override
    public FormParameter getFormParameter() {
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The adapter is fetched again on every check change, and its page count decides how the
        // tab switch is shown.
        int itemCount = getAdapter().getCount();

        switch (checkedId) {
            case R.id.page_rb_left:

                // When the page exists, the pager scrolls to it and onPageSelected updates the
                // indicators. Otherwise the indicators are toggled here. For example, with a count
                // of 1, choosing the right tab shows the right indicator without changing the
                // page.
                if (itemCount >= 1) {
                    mViewPager.setCurrentItem(0, true);
                } else {
                    mLeftView.setVisibility(View.VISIBLE);
                    mRightView.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.page_rb_right:

                if (itemCount >= 2) {
                    mViewPager.setCurrentItem(1, true);
                } else {
                    mLeftView.setVisibility(View.INVISIBLE);
                    mRightView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only positions 0 and 1 update the buttons and indicators, but every position reaches
     * itemChange. Checking a button here fires onCheckedChanged as well.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            mLeftRBtn.setChecked(true);

            mLeftView.setVisibility(View.VISIBLE);
            mRightView.setVisibility(View.INVISIBLE);
        } else if (position == 1) {
            mRightRBtn.setChecked(true);

            mLeftView.setVisibility(View.INVISIBLE);
            mRightView.setVisibility(View.VISIBLE);
        }
        itemChange(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 页面改变
     */
    public abstract void itemChange(int position);

    /**
     * 设置标题
     */
    public abstract String[] getTitles();

    /**
     * 设置适配器
     */
    public abstract PagerAdapter getAdapter();




    @Override
    public void OnDestroy() {
        super.OnDestroy();

        // Listeners are removed before the fields are cleared, so later callbacks cannot reach
        // released views.
        setListener(false);

        mLeftView = null;
        mLeftView = null;

        mLeftRBtn = null;
        mLeftRBtn = null;

        // Detaching the adapter releases the pages before the pager reference is dropped.
        if (mViewPager != null) {
            mViewPager.setAdapter(null);
        }
        mViewPager = null;

        mView = null;
    }
}
