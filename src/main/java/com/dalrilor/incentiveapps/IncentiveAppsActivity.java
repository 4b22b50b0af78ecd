/*
 * Offers the user a list of apps to install in exchange for a reward. onCreate reads the user id,
 * reward type and language from the intent extras, stores the user id in the "Incentive"
 * preferences, sets up a single-row horizontal list, requests the offers from the server and logs
 * a view event. onResponse fills in the server-provided texts and passes the adapter only the apps
 * not already installed. A click saves the chosen offer to the "Incentive" preferences for
 * ApplicationInstallReceiver, reports the start to the server, and on status 200 opens the app's
 * tracking URL and closes the screen.
 */
package com.dalrilor.incentiveapps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrilor.incentiveapps.model.IncentiveApp;
import com.dalrilor.incentiveapps.model.IncentiveAppsResponse2;
import com.dalrilor.incentiveapps.network.BaseResponse;
import com.dalrilor.incentiveapps.network.RetrofitClient;
import com.dalrilor.incentiveapps.network.RetrofitInterface;
import com.firebase.ui.auth.ui.idp.GameText;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncentiveAppsActivity extends Activity implements Callback<IncentiveAppsResponse2>, AppsRecyclerViewAdapter.OnItemClickListener {
    private static final String TAG = IncentiveAppsActivity.class.getSimpleName();

    private ProgressBar mProgressBar;
    private AppsRecyclerViewAdapter mRecyclerViewAdapter;
    private RetrofitInterface mRetrofit;
    private String mUserId;
    private int mType;
    private TextView mTextTitle;
    private TextView mTextSubTitle;
    private TextView mTextDescription;
    private TextView mTextNoThanks;
    private TextView mTextMakeSure;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Holds the analytics "Type" parameter set in onCreate; the click event reuses it.
     */
    Bundle mBundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incentive_apps);
        // The extras "userid", "type" and "lan" must be present, because getExtras returning null
        // would throw here.
        mUserId = getIntent().getExtras().getString("userid");
        mType = getIntent().getExtras().getInt("type");
        int lan = getIntent().getExtras().getInt("lan");
        setUserId(mUserId);
        mProgressBar = findViewById(R.id.progress_bar);
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.spacing);
        RecyclerView recyclerView = findViewById(R.id.recyclerview_apps);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        // One span in horizontal orientation gives a single row that scrolls sideways.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false));
        mRecyclerViewAdapter = new AppsRecyclerViewAdapter();
        mRecyclerViewAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(mRecyclerViewAdapter);
        mRetrofit = RetrofitClient.getClient().create(RetrofitInterface.class);
        // The reply is handled by this activity's onResponse or onFailure, and both hide the
        // progress bar.
        mRetrofit.getIncentiveApps2(mUserId, getPackageName(), lan, mType).enqueue(this);

        mTextNoThanks = findViewById(R.id.text_nothanks);
        mTextNoThanks.setClickable(true);
        mTextNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen the same way the Back key would.
                IncentiveAppsActivity.super.onBackPressed();
            }
        });

        mTextTitle = findViewById(R.id.textview_title);
        mTextSubTitle = findViewById(R.id.textview_subtitle);
        mTextDescription = findViewById(R.id.text_description);
        mTextMakeSure = findViewById(R.id.text_makesure);
        mTextNoThanks = findViewById(R.id.text_nothanks);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // For a type outside 0–2, no "Type" parameter is set and the event is logged without it.
        switch (mType) {
            case 0:
                mBundle.putString("Type", "RemoveAds");
                break;
            case 1:
                mBundle.putString("Type", "Hints");
                break;
            case 2:
                mBundle.putString("Type", "Jalebi");
                break;
        }
        mFirebaseAnalytics.logEvent("RewardedInstallDialogViews", mBundle);
    }

    @Override
    public void onResponse(Call<IncentiveAppsResponse2> call, Response<IncentiveAppsResponse2> response) {
        IncentiveAppsResponse2 incentiveAppsResponse = response.body();

        // Here status 0 means success. Otherwise the texts stay as laid out and the list stays
        // empty, though the progress bar is still hidden.
        if (incentiveAppsResponse != null && incentiveAppsResponse.statusCode == 0) {
            mTextTitle.setText(incentiveAppsResponse.title);
            mTextSubTitle.setText(incentiveAppsResponse.subTitle);
            mTextDescription.setText(incentiveAppsResponse.desc);
            mTextMakeSure.setText(incentiveAppsResponse.makeSure);
            SpannableString noThanksText = new SpannableString(incentiveAppsResponse.noThanks);
            // The underline covers the whole "no thanks" text.
            noThanksText.setSpan(new UnderlineSpan(), 0, noThanksText.length(), 0);
            mTextNoThanks.setText(noThanksText);
            List<IncentiveApp> listOfApps = new ArrayList<>();
            // Each app is marked installed or not, and installed ones are left out, so only apps
            // not yet installed are offered.
            for (IncentiveApp app : incentiveAppsResponse.incentiveApps) {
                app.isInstalled = isAppInstalled(app.id);
                if (!app.isInstalled)
                    listOfApps.add(app);
            }
            mRecyclerViewAdapter.setApps(listOfApps, mType);
        }
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(Call<IncentiveAppsResponse2> call, Throwable t) {
        Log.e(TAG, "onFailure: " + t.getMessage());
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Uses the same package lookup as ApplicationInstallReceiver; NameNotFoundException means not
     * installed.
     */
    private boolean isAppInstalled(String appPackage) {
        PackageManager packageManager = getPackageManager();
        boolean installed;
        try {
            packageManager.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onItemClicked(IncentiveApp app) {
        // These keys and values are exactly what ApplicationInstallReceiver reads, so names such
        // as "hitns" must match in both places. They are saved before the server call, so the
        // offer stays pending even if that call fails.
        final SharedPreferences preferences = getSharedPreferences("Incentive", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("app", app.id);
        editor.putLong("duration", app.duration);
        editor.putLong("hitns", app.hints);
        editor.putLong("jalebies", app.jalebies);
        editor.putInt("type", mType);
        editor.apply();

        mRetrofit.incentiveStart(mUserId, app.id, mType).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                BaseResponse body = response.body();
                // A null body, such as on an HTTP error, shows the HTTP status message.
                if (body != null && body.statusCode == 200) {
                    launchStore(app.trackUrl);
                    mFirebaseAnalytics.logEvent("RewardedInstallsClicks", mBundle);
                } else {
                    Toast.makeText(getApplicationContext(), body == null ? response.message() : body.statusMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A network failure shows the no-internet text from GameText, in the language
                // given by the "lan" extra.
                Toast.makeText(getApplicationContext(), GameText.fromAssets(IncentiveAppsActivity.this)
                        .getNoInternetText(getIntent().getExtras().getInt("lan")), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void launchStore(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
        // Finishing means that coming back from the store does not show this screen again.
        finish();
    }

    private void setUserId(String userId) {
        final SharedPreferences preferences = getSharedPreferences("Incentive", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userid", userId);
        editor.apply();
    }

    private String getSavedUserId() {
        final SharedPreferences preferences = getSharedPreferences("Incentive", Context.MODE_PRIVATE);
        return preferences.getString("userid", "");
    }
}
