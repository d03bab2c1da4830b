package com.altavel.adsdk.entity;

/** The answer of a click server: "ret" "0" when it took the click. */
public class LpgBasicEntity {
    String ret;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }
}
