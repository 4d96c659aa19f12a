package com.quarador.android;

/**
 * Receives the app-wide LS messages. A message sent with {@link LFView#LSMsgCall(int, Object...)}
 * reaches every registered listener at once, on the sender's thread.
 */
public interface ILSMsgListener {
    Object onLSMsg(int msg, Object... args);
}
