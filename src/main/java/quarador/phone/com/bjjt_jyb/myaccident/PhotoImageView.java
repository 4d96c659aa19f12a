/*
 * LFView form that builds its ViewPager only in init(), so getView() returns null until init() has
 * run. setCurItem works both before and after init(). OnDestroy removes the adapter and drops the
 * pager and the URL list.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import java.util.List;

import quarador.phone.com.bjjt_jyb.Utils.CommontUtils;
import uk.co.senab.photoview.PhotoView;

/**
 * 查看大图: pages through photos by URL, one zoomable photo a page. Page i shows urls[i]; an
 * entry without a URL shows the empty-URL picture, so indexes stay aligned with the caller's list.
 */
public class PhotoImageView extends LFView {

    private final Context mContext;
    private List<String> urls;
    private int curItem;
    private ViewPager mPager;

    public PhotoImageView(Context context, List<String> urls) {
        super(context);
        this.mContext = context;
        this.urls = urls;
    }

    /** The page shown first; also moves a pager already built. */
    public void setCurItem(int position) {
        // The stored position is applied by init(). When a pager already exists, it jumps there at
        // once, without animation.
        this.curItem = position;
        if (mPager != null) {
            mPager.setCurrentItem(position, false);
        }
    }

    @Override
    public void init() {
        mPager = new ViewPager(mContext);
        mPager.setBackgroundColor(Color.BLACK);
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null or cleared list gives zero pages, so nothing is drawn after OnDestroy.
                return urls == null ? 0 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, so destroyItem can remove it
                // directly.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(mContext);
                // The view is attached before the load starts. ImageLoader fills it in later.
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(urls.get(position), photoView, CommontUtils.getOptions());
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The ViewPager calls this for pages outside its offscreen limit, so only a few
                // PhotoViews exist at a time.
                container.removeView((View) object);
            }
        });
        // Applies a position set by setCurItem before the pager existed.
        mPager.setCurrentItem(curItem, false);
    }

    @Override
    public View getView() {
        return mPager;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void refreshByTime() {
    }

    @Override
    public FormParameter getFormParameter() {
        // Returns no FormParameter. In the framework's tests, a form without one gets the
        // framework title bar.
        return null;
    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        if (mPager != null) {
            // Removing the adapter first stops the pager from building pages from the list after
            // it is set to null.
            mPager.setAdapter(null);
            mPager = null;
        }
        urls = null;
    }
}
