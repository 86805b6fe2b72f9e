/*
 * Shows the notification settings screen with three clickable rows, and every click goes through
 * one onClick; tapping the delay row opens RemindDelayActivity.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.activity.RemindDelayActivity;

public class RemindSettingFragment extends BaseFragment implements View.OnClickListener{
    private RelativeLayout mRlRemindMode;
    private RelativeLayout mRlRemindDelay;
    private RelativeLayout mRlNight;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_remind_setting;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar("消息通知");
        initFields();
    }

    /**
     * Finds the three rows in the fragment_remind_setting layout and registers this fragment as
     * the click listener for each one.
     */
    void initFields() {
        mRlRemindMode = (RelativeLayout) findById(R.id.rlRemindMode);
        mRlRemindMode.setOnClickListener(this);
        mRlRemindDelay = (RelativeLayout) findById(R.id.rlRemindDelay);
        mRlRemindDelay.setOnClickListener(this);
        mRlNight = (RelativeLayout) findById(R.id.rlNight);
        mRlNight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are told apart by comparing the clicked view with the references saved in
        // initFields, so onClick depends on initFields having run first.
        if (v == mRlRemindMode) {
        } else if (v == mRlRemindDelay) {
            startActivity(new Intent(getActivity(), RemindDelayActivity.class));
        } else if (v == mRlNight) {
        }
    }
}
