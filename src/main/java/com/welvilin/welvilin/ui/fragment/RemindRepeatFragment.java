/*
 * Lets the user pick how a reminder repeats from six fixed options and returns the choice to the
 * calling activity. The starting index arrives as the "repeat" intent extra, and the grid
 * highlights it while a text line describes it. A tap on any cell stores the tapped position and
 * updates both. It then finishes the activity with RESULT_OK and the same "repeat" extra. Grid
 * positions and the cases of refreshRepeatDesc share one numbering, 0 to 5.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.adapter.TaskRemindRepeatListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RemindRepeatFragment extends BaseFragment {
    /**
     * Index of the chosen option. It is read from the launching intent, falls back to 0 when the
     * extra is absent, and is overwritten by each tap.
     */
    private int mRepeat = 0;

    private GridView mGvRemindRepeat;
    private TextView mTvRepeatDesc;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_remind_repeat;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        mRepeat = getActivity().getIntent().getIntExtra("repeat", 0);
        initActionbar(R.string.repeat_reminder);
        initFields();

    }

    void initFields() {
        mGvRemindRepeat = (GridView) findById(R.id.gvRemindRepeat);
        mTvRepeatDesc =(TextView)findById(R.id.tvRepeatDesc);
        refreshRepeatDesc(mRepeat);
        // The order of these labels must match the case numbers in refreshRepeatDesc, because the
        // tapped grid position is used directly as the repeat value.
        List<String> repeatList = new ArrayList<>();
        repeatList.add("单次");
        repeatList.add("每日");
        repeatList.add("每周");
        repeatList.add("每月");
        repeatList.add("每年");
        repeatList.add("不提醒");

        final TaskRemindRepeatListAdapter listAdapter = new TaskRemindRepeatListAdapter(getContext());
        listAdapter.setOnClickListener(new TaskRemindRepeatListAdapter.IOnClickListener() {
            @Override
            public void onClick(int position, View v) {
                mRepeat = position;
                listAdapter.setSelectIndex(position);
                listAdapter.notifyDataSetChanged();
                refreshRepeatDesc(mRepeat);
                Intent intent = new Intent();
                intent.putExtra("repeat", mRepeat);
                getActivity().setResult(getActivity().RESULT_OK, intent);
                getActivity().finish();
            }
        });

        // Marks the incoming value as selected; for example, an extra of 3 highlights the fourth
        // label, and the same 3 is returned if that cell is tapped.
        listAdapter.setSelectIndex(mRepeat);
        mGvRemindRepeat.setAdapter(listAdapter);
        listAdapter.setData(repeatList);
    }

    private void refreshRepeatDesc(int repeat){
        String repeatStr = "";
        long currentTime = Calendar.getInstance().getTimeInMillis();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date date = new Date(currentTime);
        String timeStr = sdf.format(date);
        // Default text for any value outside 0 to 5, so such a value reads the same as case 0.
        repeatStr = timeStr + " 单次";

        switch (repeat) {
            case 0: {
                repeatStr = timeStr + " " + "单次";
            }
            break;

            case 1: {
                repeatStr = timeStr + " " + "起 每日 重复";
            }
            break;

            case 2: {
                repeatStr = timeStr + " " + "起 每周 重复";
            }
            break;

            case 3: {
                repeatStr = timeStr + " " + "起 每月 重复";
            }
            break;

            case 4: {
                repeatStr = timeStr + " " + "起 每年 重复";
            }
            break;
            case 5:
            {
                repeatStr = "不提醒";
            }
        }


        mTvRepeatDesc.setText(repeatStr);
    }

}
