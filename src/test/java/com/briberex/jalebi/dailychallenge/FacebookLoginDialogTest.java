package com.briberex.jalebi.dailychallenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.briberex.jalebi.Game;
import com.briberex.jalebi.JalebiActivity;
import com.briberex.jalebi.R;
import com.briberex.jalebi.preference.JalebiPreference;
import com.facebook.internal.NativeProtocol;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standins.GameBackend;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginDialogTest {

    @Rule
    public final TestRule process = Game.newProcess();

    private final GameBackend backend = GameBackend.start().use("{\"players\": [{\"id\": \"g-1\"}]}");

    @Test
    public void facebookLoginTiesTheIdToThePlayerAndLetsFriendsBeChallenged() {
        System.setProperty("signin.facebook", "fb-9,Asha Rao");
        JalebiPreference.getInstance().setUserId("nobody");
        JalebiActivity game = Game.start(null);
        Game.call(game, "challengeFriends");
        Activity dialog = Game.open(shadowOf(game).getNextStartedActivity());
        dialog.findViewById(R.id.button_facebook).performClick();
        Game.settle();
        // the backend knows no such player: the login it refused is not kept
        assertEquals(false, Game.call(game, "isFacebookLoggedIn"));
        assertFalse(dialog.isFinishing());

        JalebiPreference.getInstance().setUserId("g-1");
        dialog.findViewById(R.id.button_facebook).performClick();
        Game.settle();

        assertEquals("[GET /addfacebook?uid=nobody&fbid=fb-9, GET /addfacebook?uid=g-1&fbid=fb-9]", backend.requests().toString());
        assertTrue(dialog.isFinishing());

        Game.call(game, "challengeFriends");
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals("apprequests", request.getStringExtra(NativeProtocol.EXTRA_PROTOCOL_ACTION));
        // Facebook's request dialog answers: sent, to nobody
        Bundle sent = new Bundle();
        sent.putString("request", "1001");
        shadowOf(game).receiveResult(request, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(request, sent, null));
        Game.idle();
        assertEquals("You have not selected any friends. Please select a friend to continue",
                ShadowToast.getTextOfLatestToast());
    }
}
