/*
 * Hosts a TodayTaskDetailFragment in the fragmentContainer of the activity_reminding layout;
 * afterCreate has no further setup.
 */
package com.welvilin.welvilin.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.fragment.TodayTaskDetailFragment;

public class TodayTaskDetailActivity extends BaseActivity {

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reminding);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the earlier fragment is restored, so adding only to an empty container
        // avoids two overlapping copies.
        if (fm.findFragmentById(R.id.fragmentContainer) == null) {
            fm.beginTransaction().add(R.id.fragmentContainer, new TodayTaskDetailFragment()).commit();
        }
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }
}
