package com.mobvista.msdk.base.core.init;

public interface InitListener {
    void onInitSuccess();

    void onInitFail(String reason);
}
