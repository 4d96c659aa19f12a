package com.quarador.android;

/**
 * Display options a form hands to the framework when it is shown. A form that returns none gets
 * the defaults: the framework title bar is shown.
 */
public class FormParameter {

    private boolean showtitle = true;

    public void setShowtitle(boolean showtitle) {
        this.showtitle = showtitle;
    }

    public boolean isShowtitle() {
        return showtitle;
    }
}
