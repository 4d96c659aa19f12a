/*
 * The views exist only after onCreate runs on first show. setTitle therefore stores the text and
 * applies it then, and the list and buttons are bound in onCreate from the list and listener held
 * at that moment.
 */
package quarador.phone.com.bjjt_jyb.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import quarador.phone.com.bjjt_jyb.R;

/**
 * 单选对话框: a title over a list of choices. Confirm reports the checked row's index, or a
 * negative index when no row is checked, and leaves closing to the listener; cancel reports
 * onCancel and closes the dialog.
 */
public class SelectDialog extends Dialog {

    public interface onSelectListener {
        void onSelect(int position);

        void onCancel();
    }

    /**
     * Used as it stands when the list is built in onCreate, so changes to it after that are not
     * redrawn here.
     */
    private final List<String> items;
    private CharSequence title;
    private TextView tv_title;
    private onSelectListener listener;

    public SelectDialog(Context context, List<String> items) {
        super(context, R.style.dialog_style);
        this.items = items;
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The text is kept so that a call before onCreate is not lost. After onCreate, the view is
        // updated directly.
        this.title = title;
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        tv_title = (TextView) findViewById(R.id.sd_title);
        tv_title.setText(title);
        final ListView list = (ListView) findViewById(R.id.sd_list);
        // Single-choice rows. getCheckedItemPosition gives -1 (ListView.INVALID_POSITION) while
        // nothing is checked.
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        findViewById(R.id.sd_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog is not closed here. The listener must call dismiss() itself.
                    listener.onSelect(list.getCheckedItemPosition());
                }
            }
        });
        findViewById(R.id.sd_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
                // onCancel runs first and the dialog then always closes, even when no listener is
                // set.
                dismiss();
            }
        });
    }
}
