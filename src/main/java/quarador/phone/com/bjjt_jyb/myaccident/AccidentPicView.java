/*
 * Shows a grid of accident scene pictures. The caller passes the picture records in the
 * constructor and may call setType before init to pick between two titles. init inflates the
 * layout, hands the whole array to a new AccidentPicAdapter and attaches it to the grid. OnDestroy
 * detaches the adapter and drops the view, the grid and the records.
 */
package quarador.phone.com.bjjt_jyb.myaccident;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.FormParameter;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.Adapter.AccidentPicAdapter;
import quarador.phone.com.bjjt_jyb.R;

/**
 * 现场图片
 *
 */
public class AccidentPicView extends LFView {

    private Context mContext;
    private View mView;
    private EntityBean[] baseBean;
    /**
     * 0 (the default) selects the response_pictures title and any other value selects
     * loss_pictures. It is read only in init, so setType has no effect after that.
     */
    private int type;
    private GridView mGridView;

    public void setType(int type) {
        this.type = type;
    }

    public AccidentPicView(Context context, EntityBean[] bean) {
        super(context);
        mContext = context;
        baseBean = bean;
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void init() {
        if (mContext != null) {
            mView = LayoutInflater.from(mContext).inflate(R.layout.view_accidentpics, null);
            if (mView != null) {
                TextView titleTV = (TextView) mView.findViewById(R.id.tv_title);
                if (type == 0) {
                    titleTV.setText(R.string.response_pictures);
                } else {
                    titleTV.setText(R.string.loss_pictures);
                }
                mView.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeForm();
                        OnDestroy();
                    }
                });
                mGridView = (GridView) mView.findViewById(R.id.apic_gridview);
                // A transparent selector hides the grid's highlight when an item is pressed.
                mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                AccidentPicAdapter mAdapter = new AccidentPicAdapter(mContext);
                // The adapter receives the array reference held by this view, which OnDestroy
                // later sets to null.
                mAdapter.setLists(baseBean);
                mGridView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void OnDestroy() {
        super.OnDestroy();
        mView = null;
        // The grid is checked because OnDestroy can run when init never got past inflation.
        if (mGridView != null)
            mGridView.setAdapter(null);
        mGridView = null;
        // After this, calling init again would give the adapter a null list.
        baseBean = null;
    }
}
