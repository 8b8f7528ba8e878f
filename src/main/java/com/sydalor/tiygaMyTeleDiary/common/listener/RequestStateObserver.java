package com.sydalor.tiygaMyTeleDiary.common.listener;

public interface RequestStateObserver {

    public void requestStateChanged(int requestType, int requestId, Object aData);

}
