package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

/** A campaign with what the SDK keeps about it: the network's ad object, its kind and template. */
public class CampaignEx extends Campaign {
    private Object nativead;
    private String subType;
    private int template;

    public Object getNativead() {
        return nativead;
    }

    public void setNativead(Object nativead) {
        this.nativead = nativead;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }
}
