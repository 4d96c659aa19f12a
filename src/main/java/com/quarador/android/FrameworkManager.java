package com.quarador.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the stack of forms shown in the {@link LFActivity} and carries the two message buses:
 * LS messages go to every registered listener, LF messages to the top form.
 */
public class FrameworkManager {

    private static FrameworkManager instance = null;

    /** One shown form: the LFView, the frame holding its content, and the activity it is in. */
    private static class Form {
        final LFView view;
        final ViewGroup frame;
        final LFActivity host;

        Form(LFView view, ViewGroup frame, LFActivity host) {
            this.view = view;
            this.frame = frame;
            this.host = host;
        }
    }

    private final List<Form> forms = new ArrayList<Form>();
    private final List<ILSMsgListener> lsListeners = new CopyOnWriteArrayList<ILSMsgListener>();
    /** The activity created last; forms shown with another context go there. */
    private LFActivity activity = null;

    public static synchronized FrameworkManager getInstance() {
        if (instance == null) {
            instance = new FrameworkManager();
        }
        return instance;
    }

    /**
     * Shows the form over the current top form: init(), then its FormParameter and title flag,
     * then its view on top of the stack, then refresh(). The form underneath stays open.
     */
    public void showNewForm(Context context, LFView form) {
        LFActivity host = context instanceof LFActivity ? (LFActivity) context : activity;
        form.init();
        FormParameter parameter = form.getFormParameter();
        boolean showTitle = (parameter == null || parameter.isShowtitle()) && form.isShowtitle();

        LinearLayout frame = new LinearLayout(host);
        frame.setOrientation(LinearLayout.VERTICAL);
        if (showTitle) {
            frame.addView(titleBar(host), LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        View content = form.getView();
        if (content != null) {
            frame.addView(content, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        host.getFormView().addView(frame, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        forms.add(new Form(form, frame, host));
        showTop(host);
        form.refresh();
    }

    /** Closes every form and calls OnDestroy on each, top first; the body view shows again. */
    public void destroyAllForm() {
        for (Form form : topFirst(null)) {
            closeForm(form.view);
            form.view.OnDestroy();
        }
    }

    /** This app opens no pop-up form, so there is never one to close. */
    public boolean isPopForm() {
        return false;
    }

    public void closePopForm() {
    }

    /** Removes the form from the stack without OnDestroy; a view that is not a shown form is left alone. */
    void closeForm(LFView view) {
        for (Form form : forms) {
            if (form.view == view) {
                forms.remove(form);
                ViewGroup parent = (ViewGroup) form.frame.getParent();
                if (parent != null) {
                    parent.removeView(form.frame);
                }
                // The content is freed too, so the same form can be shown again.
                form.frame.removeAllViews();
                showTop(form.host);
                return;
            }
        }
    }

    void closeAllForm() {
        for (Form form : topFirst(null)) {
            closeForm(form.view);
        }
    }

    /**
     * The back key: LF message -10 to the top form. A non-null answer means the form handled it;
     * otherwise the form is closed and destroyed. Returns false when the activity has no form.
     */
    boolean onBackKey(LFActivity host) {
        List<Form> hostForms = topFirst(host);
        if (hostForms.isEmpty()) {
            return false;
        }
        LFView top = hostForms.get(0).view;
        if (top.sendLFMsg(-10) == null) {
            closeForm(top);
            top.OnDestroy();
        }
        return true;
    }

    void sendLSMsg(int msg, Object... args) {
        for (ILSMsgListener listener : lsListeners) {
            listener.onLSMsg(msg, args);
        }
    }

    void addILSMsgListener(ILSMsgListener listener) {
        if (listener != null && !lsListeners.contains(listener)) {
            lsListeners.add(listener);
        }
    }

    void removeILSMsgListener(ILSMsgListener listener) {
        lsListeners.remove(listener);
    }

    void attach(LFActivity host) {
        activity = host;
    }

    /** The activity is going: its forms are closed and destroyed with it. */
    void detach(LFActivity host) {
        for (Form form : topFirst(host)) {
            closeForm(form.view);
            form.view.OnDestroy();
        }
        if (activity == host) {
            activity = null;
        }
    }

    LFActivity getActivity() {
        return activity;
    }

    /** The forms of the host (all forms for null), top first, as a copy. */
    private List<Form> topFirst(LFActivity host) {
        List<Form> list = new ArrayList<Form>();
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (host == null || forms.get(i).host == host) {
                list.add(forms.get(i));
            }
        }
        return list;
    }

    /** Only the host's top form is visible; the body shows when no form is left. */
    private void showTop(LFActivity host) {
        List<Form> hostForms = topFirst(host);
        for (int i = 0; i < hostForms.size(); i++) {
            hostForms.get(i).frame.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
        }
        host.getBodyView().setVisibility(hostForms.isEmpty() ? View.VISIBLE : View.INVISIBLE);
    }

    /** The framework title bar: a back button that works like the back key. */
    private View titleBar(final LFActivity host) {
        TextView back = new TextView(host);
        back.setText("返回");
        back.setTextColor(Color.WHITE);
        back.setBackgroundColor(Color.parseColor("#287AC4"));
        back.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * host.getResources().getDisplayMetrics().density);
        back.setPadding(pad, pad, pad, pad);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.onBackPressed();
            }
        });
        return back;
    }
}
