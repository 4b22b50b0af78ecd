package com.briberex.jalebi;

import android.app.Activity;

public class SplashActivity extends Activity {
}
