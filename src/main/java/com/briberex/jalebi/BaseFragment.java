/*
 * Abstract fragment base that makes subclasses handle a back press; its onActivityResult only
 * defers to Fragment's.
 */
package com.briberex.jalebi;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public abstract void onBackClicked();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
