package com.briberex.jalebi.dailychallenge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briberex.jalebi.R;
import com.briberex.jalebi.preference.JalebiPreference;
import com.dalrilor.incentiveapps.model.DailyChallenge;
import com.dalrilor.incentiveapps.network.RetrofitClient;
import com.dalrilor.incentiveapps.network.RetrofitInterface;
import com.firebase.ui.auth.ui.idp.GameText;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists today's daily challenges in the player's language from the game backend. The one the
 * player picks goes back to the game as this screen's result; none is sent when there is nothing
 * to pick.
 */
public class DailyChallengeActivity extends Activity implements Callback<List<DailyChallenge>> {

    private LinearLayout mChallenges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_challenge);
        mChallenges = findViewById(R.id.layout_challenges);
        RetrofitInterface backend = RetrofitClient.getClient().create(RetrofitInterface.class);
        // Challenges are asked for in the stored language, so their titles come back in that
        // language.
        backend.getDailyChallenges(JalebiPreference.getInstance().getLanguageIdFromPreference()).enqueue(this);
    }

    @Override
    public void onResponse(Call<List<DailyChallenge>> call, Response<List<DailyChallenge>> response) {
        // The progress bar is hidden whatever the answer.
        findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // No body (an HTTP error) or an empty list closes the screen with no result set, so the
        // caller gets RESULT_CANCELED.
        if (response.body() == null || response.body().isEmpty()) {
            finish();
            return;
        }
        for (DailyChallenge challenge : response.body()) {
            Button button = new Button(this);
            button.setText(challenge.title);
            // Each button keeps its own challenge, so a click returns the challenge it shows.
            button.setOnClickListener(view -> {
                Intent data = new Intent();
                data.putExtra("text", challenge.title);
                // The id is sent as a String, so the caller has to read it with getStringExtra.
                data.putExtra("challengeId", String.valueOf(challenge.id));
                data.putExtra("shareMessage", challenge.shareMsg);
                data.putExtra("shareLink", challenge.shareLink);
                data.putExtra("previewImageUrl", challenge.imageUrl);
                setResult(RESULT_OK, data);
                finish();
            });
            mChallenges.addView(button);
        }
    }

    @Override
    public void onFailure(Call<List<DailyChallenge>> call, Throwable t) {
        int languageId = JalebiPreference.getInstance().getLanguageIdFromPreference();
        // GameText is loaded only on this path, because the success path needs none of its text.
        Toast.makeText(this, GameText.fromAssets(this).getNoInternetText(languageId), Toast.LENGTH_SHORT).show();
        // Closing after the text returns no result.
        finish();
    }
}
