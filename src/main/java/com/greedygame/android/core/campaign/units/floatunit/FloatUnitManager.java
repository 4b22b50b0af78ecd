/*
 * Keeps one FloatUnitLayout per unit id in a singleton map and keeps them in step with campaign
 * state. initialize registers it with CampaignManager. onUnavailable then clears every creative,
 * and onAvailable reconfigures and shows each layout from CampaignManager's asset and path for its
 * key. Each show call builds a new layout, replaces any earlier one for that id, attaches it and
 * records it; remove clears, detaches and forgets it.
 */
package com.greedygame.android.core.campaign.units.floatunit;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.CampaignStateListener;
import com.greedygame.android.core.helper.ViewHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FloatUnitManager implements CampaignStateListener {

    /**
     * Its weakly consistent iterators let removeAll delete entries while iterating without a
     * ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, FloatUnitLayout> mFloatUnitMap = new ConcurrentHashMap<>();

    private FloatUnitManager() {

    }

    /**
     * The instance is created once, when getInstance first loads this holder class.
     */
    private static class SingleTonHelper {
        private static final FloatUnitManager INSTANCE = new FloatUnitManager();
    }

    public static FloatUnitManager getInstance(){
        return SingleTonHelper.INSTANCE;
    }

    public void initialize(){
        CampaignManager.getInstance().addStateChangeListener(this);
    }

    public void remove(final String unitId) {

        // Empty or unknown ids are ignored.
        if(!TextUtils.isEmpty(unitId) && mFloatUnitMap.containsKey(unitId)){
            FloatUnitLayout floatUnitLayout = mFloatUnitMap.get(unitId);
            floatUnitLayout.remove();
            ViewHelper.removeParent(floatUnitLayout);
            mFloatUnitMap.remove(unitId);
        }
    }

    public void removeAll() {
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            String key = entry.getKey();

            remove(key);
        }
    }

    public void refresh() {

        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {

            FloatUnitLayout floatUnitLayout = entry.getValue();
            CampaignManager campaignManager = CampaignManager.getInstance();
            // Looks up the asset by the layout's own unit id rather than the map key, then
            // re-applies its params.
            String unitId = floatUnitLayout.getUnitId();
            floatUnitLayout.configureWith(campaignManager.getAsset(unitId), campaignManager.getPath(unitId));
            floatUnitLayout.refresh();
        }
    }

    public FloatUnitLayout show(ViewGroup viewGroup, String unitId) {

        CampaignManager campaignManager = CampaignManager.getInstance();
        // An existing layout for the same id is cleared, detached and forgotten first.
        remove(unitId);
        FloatUnitLayout floatUnitLayout = new FloatUnitLayout(viewGroup.getContext());
        // Without a campaign the layout is added empty and filled later by onAvailable; with one,
        // show() sets mFloatParams before addView, so the layout is added with them.
        if (campaignManager.hasCampaign()) {
            floatUnitLayout.configureWith(campaignManager.getAsset(unitId), campaignManager.getPath(unitId));
            floatUnitLayout.show();
        }
        viewGroup.addView(floatUnitLayout);
        mFloatUnitMap.put(unitId, floatUnitLayout);
        return floatUnitLayout;
    }

    public FloatUnitLayout show(Activity activity, String unitId) {

        // Returns null for a null activity or empty id; otherwise it configures and shows whether
        // or not a campaign is present.
        if (activity == null || TextUtils.isEmpty(unitId)) return null;
        CampaignManager campaignManager = CampaignManager.getInstance();
        if (mFloatUnitMap.containsKey(unitId)) {
            FloatUnitLayout alreadyPresentFloatUnit = mFloatUnitMap.get(unitId);
            // The old layout is cleared and detached here; the put below overwrites its map entry.
            alreadyPresentFloatUnit.remove();
            ViewHelper.removeParent(alreadyPresentFloatUnit);
        }
        FloatUnitLayout floatUnitLayout = new FloatUnitLayout(activity);
        floatUnitLayout.configureWith(campaignManager.getAsset(unitId), campaignManager.getPath(unitId));
        activity.addContentView(floatUnitLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // show() runs after addContentView and replaces its wrap-content params with mFloatParams.
        floatUnitLayout.show();
        mFloatUnitMap.put(unitId, floatUnitLayout);
        return floatUnitLayout;
    }

    @Override public void onFound() {
    }

    @Override public void onUnavailable() {
        // The creatives are cleared but the layouts stay registered, so remove and removeAll can
        // still detach them and onAvailable shows them again.
        for (FloatUnitLayout floatUnitLayout : mFloatUnitMap.values()) {
            floatUnitLayout.remove();
        }
    }

    @Override public void onAvailable() {
        CampaignManager campaignManager = CampaignManager.getInstance();
        for (Map.Entry<String, FloatUnitLayout> entry : mFloatUnitMap.entrySet()) {
            String unitId = entry.getKey();
            FloatUnitLayout floatUnitLayout = entry.getValue();
            // Uses the map key because onUnavailable cleared each layout's own id.
            floatUnitLayout.configureWith(campaignManager.getAsset(unitId), campaignManager.getPath(unitId));
            floatUnitLayout.show();
        }
    }


}
