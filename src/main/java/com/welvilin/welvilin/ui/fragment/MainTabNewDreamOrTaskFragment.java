/*
 * Shows a panel with two text entries, one opening the task-creation screen and the other the
 * dream-creation screen. The layout comes from getViewLayout, and afterCreate wires the views once
 * the root exists. The fragment itself is the single click listener for both entries, and onClick
 * tells them apart by comparing view references.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.activity.CreateDreamActivity;
import com.welvilin.welvilin.ui.activity.CreateTaskActivity;

public class MainTabNewDreamOrTaskFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = MainTabNewDreamOrTaskFragment.class.getSimpleName();


    private RelativeLayout mRlTabNew;
    private TextView mTvCreateTask;
    private TextView mTvCreateDream;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_tab_new;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {

        initFields();
    }

    void initFields(){
        mRlTabNew = (RelativeLayout) findById(R.id.rlTabNew);
        // Returning false means this listener never consumes a touch, so events still reach the
        // panel's normal handling and its children.
        mRlTabNew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        mTvCreateTask = (TextView) findById(R.id.tvCreateTask);
        mTvCreateDream = (TextView) findById(R.id.tvCreateDream);

        mTvCreateTask.setOnClickListener(this);
        mTvCreateDream.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity with the views stored in initFields, so a click from any other view
        // matches neither branch and does nothing.
        if(v == mTvCreateTask) {
            startActivity(new Intent(getActivity(), CreateTaskActivity.class));
        }else if(v == mTvCreateDream){
            startActivity(new Intent(getActivity(), CreateDreamActivity.class));
        }
    }
}
