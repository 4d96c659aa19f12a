package com.quarador.android;

/**
 * Implemented by an {@link LFActivity} that has start-up work: the framework calls OnTask once
 * the activity has been created.
 */
public interface ILSTaskListener {
    void OnTask();
}
