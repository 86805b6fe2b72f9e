/*
 * Shows one RemindingFragment in the fragment container and passes every new intent the activity
 * receives to that fragment.
 */
package com.welvilin.welvilin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.fragment.RemindingFragment;

public class RemindingActivity extends BaseActivity {

    RemindingFragment fragment;


    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_reminding);

        FragmentManager fm = getSupportFragmentManager();

        // After recreation the fragment manager restores the earlier fragment, so it is looked up
        // first and added only if absent, which prevents a duplicate.
        fragment = (RemindingFragment) fm.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = new RemindingFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }

    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Relies on fragment having been set in onBaseCreate.
        fragment.onNewIntent(intent);
    }
}
