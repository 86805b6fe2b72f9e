/*
 * Shows the task list of a dream passed in the "classicDream" intent extra, titling the action bar
 * with that dream's title. The tasks come from getDreamDetail called with the dream id. Tapping a
 * row's quote control calls watchClassicTask with the dream id and that row's task id. The screen
 * closes only when the service returns true; otherwise a "失败" toast is shown. mClassicTaskList is
 * the list handed to the adapter and the one quote clicks index into.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.ui.adapter.ClassicTaskListAdapter;
import com.welvilin.welvilin.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ClassicTaskListFragment extends BaseFragment {

    private ListView mLvTaskList;
    private ClassicTaskListAdapter mTaskListAdapter;

    private Dream mClassicDream;

    private List<Task> mClassicTaskList = new ArrayList<>();

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_classic_task_list;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        mClassicDream = (Dream) getActivity().getIntent().getSerializableExtra("classicDream");

        // The title falls back to an empty string when the extra is absent.
        String title = "";
        if (mClassicDream != null) {
            title = mClassicDream.getTitle();
        }
        initActionbar(title);
        initFields();

        getClassicTaskList(mClassicDream.getId());
    }

    void initFields() {
        mLvTaskList = (ListView) findById(R.id.lvClassicTaskList);
        mTaskListAdapter = new ClassicTaskListAdapter(getContext());
        mLvTaskList.setAdapter(mTaskListAdapter);

        mTaskListAdapter.setClickListener(new ClassicTaskListAdapter.IonItemClickListener() {
            // Tapping a row itself does nothing; only the quote control triggers a request.
            @Override
            public void onItemClick(int position) {
            }
        }, new ClassicTaskListAdapter.IonQuoteClickListener() {
            @Override
            public void onQuoteClick(int position) {
                // Position indexes mClassicTaskList, which is the same list last given to the
                // adapter, so the task id matches the tapped row.
                watchClassicTask(mClassicDream.getId(), mClassicTaskList.get(position).getId());
            }
        });
    }

    private void getClassicTaskList(final int dreamId) {
        postCommand(new RequestCommand<Dream>() {
            @Override
            public Dream execute() throws Exception {
                return DreamManager.getInstance().getDreamService().getDreamDetail(dreamId);
            }
        }, new CommandCallback<Dream>() {
            @Override
            public void onSuccess(Dream result) {
                // Only the detail's task list is kept; the rest of the returned Dream is not used.
                mClassicTaskList = result.getTaskList();
                mTaskListAdapter.setData(mClassicTaskList);
                mTaskListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    private void watchClassicTask(final int dreamId, final int id) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return DreamManager.getInstance().getDreamService().watchClassicTask(dreamId, id);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    getActivity().finish();
                } else {
                    ToastHelper.toast("失败");
                }
            }

            // A request that throws gets the same toast as a false result, and the screen stays
            // open in both cases.
            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("失败");
            }
        });
    }
}
