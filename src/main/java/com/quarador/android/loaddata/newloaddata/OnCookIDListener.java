package com.quarador.android.loaddata.newloaddata;

/** Told the session cookie a request got back from the server. */
public interface OnCookIDListener {
    void onCookID(String cookId);
}
