package com.quarador.android;

/**
 * Receives the framework's LF messages for the form it was registered on. They reach only the
 * top form; -10 is the back key, and a non-null answer means the form handled it.
 */
public interface ILFMsgListener {
    Object onLFMsg(int msg, Object... args);
}
