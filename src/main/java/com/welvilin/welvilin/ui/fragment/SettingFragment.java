/*
 * Shows the settings menu and turns row taps into navigation: the reminder row opens
 * RemindSettingActivity and the about row opens AboutActivity.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.activity.AboutActivity;
import com.welvilin.welvilin.ui.activity.RemindSettingActivity;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout mRlRemindSetting;
    private RelativeLayout mRlCleanCache;
    private RelativeLayout mRlAbout;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_setting;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar(R.string.action_settings);
        initFields();
    }

    /**
     * Finds the three rows in the fragment_setting layout and registers this fragment as the click
     * listener for each one, which onClick relies on.
     */
    void initFields() {
        mRlRemindSetting = (RelativeLayout) findById(R.id.rlRemindSetting);
        mRlRemindSetting.setOnClickListener(this);
        mRlCleanCache = (RelativeLayout) findById(R.id.rlCleanCache);
        mRlCleanCache.setOnClickListener(this);
        mRlAbout = (RelativeLayout) findById(R.id.rlAbout);
        mRlAbout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by comparing view references, so a view that is not stored in these
        // fields falls through every branch.
        if (v == mRlRemindSetting) {
            startActivity(new Intent(getActivity(), RemindSettingActivity.class));
        } else if (v == mRlCleanCache) {
        } else if (v == mRlAbout) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        }
    }

}
