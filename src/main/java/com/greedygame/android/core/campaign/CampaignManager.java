package com.greedygame.android.core.campaign;

/**
 * Holds the campaign the SDK is running; none is active until a campaign is loaded.
 */
public class CampaignManager {

    /**
     * Created eagerly, with one instance per process.
     */
    private static final CampaignManager INSTANCE = new CampaignManager();
    /**
     * Stays null while no campaign is active.
     */
    private String mActiveCampaignId;

    public static CampaignManager getInstance() {
        return INSTANCE;
    }

    public String getActiveCampaignId() {
        return mActiveCampaignId;
    }
}
