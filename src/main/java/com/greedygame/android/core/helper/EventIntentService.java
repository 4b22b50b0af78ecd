/*
 * Sends a GGSTOP event from an IntentService, so the request is built on the service's worker
 * thread. It handles only an intent that carries ACTION and a non-empty campaign id. The network,
 * SDK and device helpers are set up with the application context first, and the event's parameters
 * are copied from the intent extras.
 */
package com.greedygame.android.core.helper;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.core.network.requests.EventRequest;

public class EventIntentService extends IntentService {

    private static final String TAG = "EvntSve";
    public static final String ACTION = "com.greedygame.android.forcedexit.event";
    public static final String CAMPAIGN_ID = "campaign_id";

    public EventIntentService() {
        super("EventIntentService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION.equals(action)) {

                final String campaignId = intent.getStringExtra(CAMPAIGN_ID);
                // The campaign id only gates the request and is not added to the event's
                // parameters.
                if (!TextUtils.isEmpty(campaignId)) {

                    VolleyMan.getInstance().initialize(getApplicationContext());
                    SDKHelper.getInstance().initialize(getApplicationContext());
                    DeviceHelper.getInstance().initialize(getApplicationContext());
                    Logger.d(TAG, "Sending forcedexit ggstop");
                    final EventRequest eventRequest = new EventRequest(RequestConstants.EventType.GGSTOP);
                    // Missing extras give null, which addParams drops, so that parameter is not sent.
                    eventRequest.addParams("activity", intent.getStringExtra("activity"));
                    eventRequest.addParams("advid", intent.getStringExtra("advid"));
                    // The extra is read under the key forced_exit but sent as exit_mode.
                    eventRequest.addParams("exit_mode", intent.getStringExtra("forced_exit"));
                    eventRequest.submit();

                }

            }
        }

    }

}
