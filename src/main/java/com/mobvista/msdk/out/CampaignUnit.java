package com.mobvista.msdk.out;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.List;

/** Campaigns delivered together, with the template they are shown in. */
public class CampaignUnit {
    private List<CampaignEx> campaigns;
    private int template;

    public List<CampaignEx> getCampaigns() {
        return campaigns;
    }

    public void setCampaigns(List<CampaignEx> campaigns) {
        this.campaigns = campaigns;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }
}
