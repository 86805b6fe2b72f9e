/*
 * Inflates the create-task layout and titles the action bar with R.string.new_task; it binds no
 * views, and its click handler takes no action.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.welvilin.welvilin.R;

public class CreateTaskFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getViewLayout() {
        return R.layout.fragment_create_task;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initActionbar(R.string.new_task);
        initFields();
    }

    void initFields() {

    }

    @Override
    public void onClick(View v) {

    }
}
