/*
 * Shows the default reminder-delay screen, setting only its layout and action bar title;
 * initFields wires nothing.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvilin.welvilin.R;

public class RemindDelayFragment extends BaseFragment {

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_remind_delay;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar("默认延迟提醒时间");
        initFields();
    }

    void initFields(){

        }

}
