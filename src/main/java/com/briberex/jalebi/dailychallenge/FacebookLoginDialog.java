package com.briberex.jalebi.dailychallenge;

import android.app.Activity;

public class FacebookLoginDialog extends Activity {
}
