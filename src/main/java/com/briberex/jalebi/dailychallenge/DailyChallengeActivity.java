package com.briberex.jalebi.dailychallenge;

import android.app.Activity;

public class DailyChallengeActivity extends Activity {
}
