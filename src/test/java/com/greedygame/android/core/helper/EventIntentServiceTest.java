package com.greedygame.android.core.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.briberex.jalebi.Game;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standins.GreedyGameApi;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventIntentServiceTest {

    private final GreedyGameApi api = new GreedyGameApi("{\"events\": {\"status\": \"ok\"}}");

    @After
    public void tearDown() {
        api.stop();
    }

    @Test
    public void forcedExitIntentPostsGgstopAndOthersSendNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The service takes its base URL from "api_path" in these prefs. commit() writes
        // synchronously, so the URL is in place before the first intent runs.
        app.getSharedPreferences(SharedPrefHelper.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putString("api_path", api.url()).commit();
        // The "ts" sent in the body must not be earlier than this moment.
        long before = System.currentTimeMillis();

        // The first intent has a foreign action and the second an empty campaign id. Neither may
        // post, so exactly one request arrives.
        Game.service(intent("com.greedygame.android.other.event", "c1", "OtherAction"));
        Game.service(intent(EventIntentService.ACTION, "", "NoCampaign"));
        Game.service(intent(EventIntentService.ACTION, "c1", "JalebiActivity"));

        List<String> received = api.received(1);
        assertEquals(1, received.size());
        String request = received.get(0);
        assertTrue(request, request.startsWith("POST /events {"));
        JSONObject body = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals("ggstop", body.getString("event"));
        assertEquals("JalebiActivity", body.getString("activity"));
        assertEquals("adv-1", body.getString("advid"));
        assertEquals("true", body.getString("exit_mode"));
        assertTrue(Long.parseLong(body.getString("ts")) >= before);
        // no campaign has been loaded, so there is no active campaign id to send
        assertTrue(body.isNull("campaign_id"));
    }

    /**
     * Every intent carries forced_exit "true", which comes back as exit_mode. Only the action and
     * campaign id differ between the three.
     */
    private static Intent intent(String action, String campaignId, String activity) {
        return new Intent(action).setClassName(RuntimeEnvironment.getApplication(), EventIntentService.class.getName())
                .putExtra("campaign_id", campaignId).putExtra("activity", activity)
                .putExtra("advid", "adv-1").putExtra("forced_exit", "true");
    }
}
