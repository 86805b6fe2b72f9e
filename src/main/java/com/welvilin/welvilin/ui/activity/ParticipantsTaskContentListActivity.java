/*
 * Hosts a ParticipantsTaskContentListFragment and keeps a reference to it, so the back key can be
 * handed to that fragment instead of the activity's default behaviour. onBaseCreate must have run
 * before onBackPressed uses the reference.
 */
package com.welvilin.welvilin.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.fragment.ParticipantsTaskContentListFragment;

public class ParticipantsTaskContentListActivity extends BaseActivity {

    private ParticipantsTaskContentListFragment fragment;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reminding);
        FragmentManager fm = getSupportFragmentManager();
        // Picks up the fragment restored after recreation, so the field points at the live
        // fragment in both cases and no duplicate is added.
        fragment = (ParticipantsTaskContentListFragment) fm.findFragmentById(R.id.fragmentContainer);
        if (fragment == null) {
            fragment = new ParticipantsTaskContentListFragment();
            fm.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        }
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        // 返回键交给页面处理，它会带上是否需要刷新的结果并关闭本页
        fragment.onBackPressed();
    }
}
