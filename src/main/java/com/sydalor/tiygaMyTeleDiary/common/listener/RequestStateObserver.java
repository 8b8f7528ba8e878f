/*
 * Callback for request progress: a stage code, a result code and an optional payload.
 */
package com.sydalor.tiygaMyTeleDiary.common.listener;

public interface RequestStateObserver {

    public void requestStateChanged(int requestType, int resultCode, Object aData);

}
