package com.quarador.android;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A form of the LF framework. The framework shows it with
 * {@link FrameworkManager#showNewForm(Context, LFView)}: it calls {@link #init()}, reads
 * {@link #getFormParameter()} and the title flag, stacks {@link #getView()} over the forms below
 * and then calls {@link #refresh()}. The form itself is not drawn; its content is getView().
 */
public abstract class LFView extends View {

    /** Back-key listeners of this form, asked only while it is the top form. */
    private final List<ILFMsgListener> lfListeners = new CopyOnWriteArrayList<ILFMsgListener>();
    /** LS listeners registered through this form; OnDestroy takes them off the app-wide list. */
    private final List<ILSMsgListener> lsListeners = new CopyOnWriteArrayList<ILSMsgListener>();
    private boolean showtitle = true;

    public LFView(Context context) {
        super(context);
    }

    /** The form's content, or null before init() or after OnDestroy(). */
    public abstract View getView();

    /** Builds the content and registers the listeners; the framework calls it before showing. */
    public abstract void init();

    /** Loads the form's data; the framework calls it once the form is shown. */
    public abstract void refresh();

    /** Periodic refresh hook. */
    public abstract void refreshByTime();

    /** Display options, or null for the defaults. */
    public abstract FormParameter getFormParameter();

    /**
     * Releases what the framework holds for this form: its message listeners. It does not close
     * the form, and may be called more than once.
     */
    public void OnDestroy() {
        for (ILSMsgListener listener : lsListeners) {
            FrameworkManager.getInstance().removeILSMsgListener(listener);
        }
        lsListeners.clear();
        lfListeners.clear();
    }

    /** Takes this form off the stack, wherever it is in it. Does nothing for a view not shown as a form. */
    public void closeForm() {
        FrameworkManager.getInstance().closeForm(this);
    }

    /** The same as {@link #closeForm()}; the flag changes nothing. */
    public void closeForm(boolean flag) {
        closeForm();
    }

    /** Takes every form off the stack; the activity's body view stays. */
    public void closeAllForm() {
        FrameworkManager.getInstance().closeAllForm();
    }

    /** Shows another form over this one, which stays underneath. */
    public void showForm(LFView form) {
        FrameworkManager.getInstance().showNewForm(getContext(), form);
    }

    /** Hides (false) the framework title bar for this form; read after init(). */
    public void setShowtitle(boolean showtitle) {
        this.showtitle = showtitle;
    }

    boolean isShowtitle() {
        return showtitle;
    }

    /** Sends an LS message to every registered listener before it returns. */
    public void LSMsgCall(int msg, Object... args) {
        FrameworkManager.getInstance().sendLSMsg(msg, args);
    }

    public void addILSMsgListener(ILSMsgListener listener) {
        if (!lsListeners.contains(listener)) {
            lsListeners.add(listener);
        }
        FrameworkManager.getInstance().addILSMsgListener(listener);
    }

    public void removeILSMsgListener(ILSMsgListener listener) {
        lsListeners.remove(listener);
        FrameworkManager.getInstance().removeILSMsgListener(listener);
    }

    public void addILFMsgListener(ILFMsgListener listener) {
        if (!lfListeners.contains(listener)) {
            lfListeners.add(listener);
        }
    }

    public void removeILFMsgListener(ILFMsgListener listener) {
        lfListeners.remove(listener);
    }

    /** Hands an LF message to this form's listeners; the first non-null answer is returned. */
    Object sendLFMsg(int msg, Object... args) {
        for (ILFMsgListener listener : lfListeners) {
            Object answer = listener.onLFMsg(msg, args);
            if (answer != null) {
                return answer;
            }
        }
        return null;
    }
}
