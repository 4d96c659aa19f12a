/*
 * Shows the app's version name from Global on a form that hides the framework title bar and uses
 * the layout's own title and back button. init inflates the layout only when a context was
 * supplied. Back destroys the form and then closes it.
 */
package quarador.phone.com.bjjt_jyb.bindinginformation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quarador.android.FormParameter;
import com.quarador.android.Global;
import com.quarador.android.LFView;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 当前版本
 */
public class VersionView extends LFView{

    private View view;
    private Context context;
    public VersionView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void init() {
        if (context != null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_version, null);
            ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.cur_version);
            view.findViewById(R.id.hn_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OnDestroy();
                    closeForm();
                }
            });
            TextView nameTV = (TextView) view.findViewById(R.id.version_tv);
            // The version text is read from Global each time init runs rather than stored.
            nameTV.setText(Global.getInstance().getVersionName());
        }
    }

    @Override
    public FormParameter getFormParameter() {
        FormParameter form = new FormParameter();
        form.setShowtitle(false);
        return form;
    }

    @Override
    public void refreshByTime() {

    }

    @Override
    public void refresh() {

    }
    @Override
    public void OnDestroy() {
        super.OnDestroy();
        // Dropping the view makes getView return null after destruction.
        view = null;
    }
}
