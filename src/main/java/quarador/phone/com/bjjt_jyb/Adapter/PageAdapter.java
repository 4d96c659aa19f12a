package quarador.phone.com.bjjt_jyb.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.android.LFView;

import java.util.List;

/**
 * 页卡适配器: page i is the view of lists[i] and its tab title is titles[i]. The pages' forms
 * are built (init) by the caller; this adapter only shows their views.
 */
public class PageAdapter extends PagerAdapter {

    private List<LFView> lists;
    private String[] titles;

    public void setLists(List<LFView> lists) {
        this.lists = lists;
    }

    public void setTitles(String[] titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return lists == null ? 0 : lists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = lists.get(position).getView();
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.length ? titles[position] : null;
    }
}
