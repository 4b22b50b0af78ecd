/*
 * Activity that only runs the base onCreate and sets no layout or views.
 */
package com.briberex.jalebi;

import android.app.Activity;
import android.os.Bundle;

public class LanguageSelection extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
