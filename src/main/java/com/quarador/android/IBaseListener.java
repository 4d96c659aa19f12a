package com.quarador.android;

import com.quarador.android.widget.OnRequestPremessionResultListener;

/**
 * What a host activity offers to code that needs a runtime permission (QuaradorBaseActivity,
 * QuaradorBaseLFActivity).
 */
public interface IBaseListener {

    /**
     * Asks for one permission; the listener (may be null) hears whether it was allowed.
     *
     * @param noPresessionNotice text of the dialog shown when it is refused; null gives a default
     */
    void requestPermission(String permission, String noPresessionNotice, OnRequestPremessionResultListener onRequestPremessionResultListener);

    /** Shows the "no permission" dialog for a pending request code. */
    void showNOPresessionDialog(int requestCode);
}
