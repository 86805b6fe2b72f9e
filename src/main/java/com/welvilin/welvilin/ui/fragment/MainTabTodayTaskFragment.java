/*
 * Lists the current user's tasks for today in a pull-to-refresh list and lets the user open,
 * delete, check off or view new participant content for each row. Every resume starts a refresh.
 * The refresh fetches tasks in the background through postCommand, replaces mTaskList, rebuilds
 * alarms through DDAlarmManager, then requests new-comment times to mark rows. mTaskList is shared
 * by the adapter callbacks and the network callbacks, and row positions from the adapter index
 * straight into it.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.CreateTaskActivity;
import com.welvilin.welvilin.ui.activity.ParticipantsTaskContentListActivity;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.ui.activity.TodayTaskDetailActivity;
import com.welvilin.welvilin.ui.adapter.MyDreamTaskListAdapter;
import com.welvilin.welvilin.ui.view.xlistview.XListView;
import com.welvilin.welvilin.ui.widget.CommonDialog;
import com.welvilin.welvilin.utils.ToastHelper;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainTabTodayTaskFragment extends BaseFragment{

    private XListView mLvTaskList;

    private MyDreamTaskListAdapter mTaskListAdapter;
    /**
     * Replaced as a whole on each successful fetch, never merged, so positions are only valid
     * against the latest result.
     */
    private List<Task> mTaskList = new ArrayList<>();

    /**
     * Index of the row picked for deletion, written by the delete callback and read again when the
     * dialog is confirmed and when the server answers, so the list must not change in between for
     * the right row to be removed.
     */
    private int mPos = 0;
    /**
     * True while a today-task fetch is pending; it is cleared in both the success and the failure
     * callbacks.
     */
    private boolean isRefresh = false;
    private boolean isLoadmore = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_tab_today_task;
    }

    @Override
    protected void afterCreate(View view, Bundle savedInstanceState) {
        initActionbar(0, R.string.today_task);
        // The plus button opens task creation, and the list reloads through onResume when the user
        // comes back.
        setRightIBtn(R.drawable.ic_plus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(),CreateTaskActivity.class));
            }
        });

        initFields();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Triggers the list's own refresh, which calls onRefresh below, so tasks reload after
        // returning from any screen this fragment launched.
        mLvTaskList.startRefesh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    void initFields(){
        mLvTaskList = (XListView) findById(R.id.lvTodayTaskList);

        mLvTaskList.setPullRefreshEnable(true);
        // Load-more is off and the footer hidden because one request returns the whole list;
        // onLoadMore is left empty to match.
        mLvTaskList.setPullLoadEnable(false);
        mLvTaskList.setFooterHide();

        mLvTaskList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull made while a fetch is still pending is ignored, because only the fetch
                // callbacks reset the flag.
                if(!isRefresh) {
                    getTodayTaskList();
                    isRefresh = true;
                }
            }

            @Override
            public void onLoadMore() {}
        });

        mTaskListAdapter = new MyDreamTaskListAdapter(getContext());
        mLvTaskList.setAdapter(mTaskListAdapter);

        mTaskListAdapter.setClickListener(new MyDreamTaskListAdapter.IonItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(getContext(), TodayTaskDetailActivity.class);
                // The position is used directly as an index into mTaskList, which assumes the
                // adapter shows rows in the same order.
                Task task = mTaskList.get(position);
                intent.putExtra("taskId", task.getId());
                intent.putExtra("dreamTitle", task.getDreamTitle());
                startActivity(intent);
            }
        }, new MyDreamTaskListAdapter.IDelListener() {
            @Override
            public void onDel(int position) {
                // Only the position is kept here; the task is looked up again when the dialog is
                // confirmed.
                mPos = position;
                showDelDialog();
            }
        }, new MyDreamTaskListAdapter.ICheckListener() {
            @Override
            public void onCheck(int position, boolean isChecked) {
                Task task = mTaskList.get(position);
                // Checking sends status 1 and unchecking sends status 0 for this task.
                modifyTaskStatus(task, isChecked);
            }
        }, new MyDreamTaskListAdapter.INewTipListener() {
            @Override
            public void onTip(int position) {
                Intent intent = new Intent(getContext(), ParticipantsTaskContentListActivity.class);
                Task task = mTaskList.get(position);
                intent.putExtra("task", task);
                startActivity(intent);
            }
        });
    }

    private void showDelDialog(){
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage("您确定删除该条任务？");
        dialog.setPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Reads mPos at click time and sends both the dream id and the task id of that
                // row.
                delTask(mTaskList.get(mPos).getDreamId(),mTaskList.get(mPos).getId());
            }
        });
        dialog.setNegativeButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    void getTodayTaskList(){
        postCommand(new RequestCommand<List<Task>>() {
            @Override
            public List<Task> execute() throws Exception {
                // The list is scoped to the current user's id.
                User user = UserManager.getInstance().getUserService().getCurrentUser();
                return DreamManager.getInstance().getDreamService().getEmergencyTaskList(
                        user.getUserId()
                );
            }
        }, new CommandCallback<List<Task>>() {
            @Override
            public void onSuccess(List<Task> result) {
                mLvTaskList.stopRefresh();
                isRefresh = false;
                // Replaces the list reference, so the alarm manager and the adapter are both given
                // the new result.
                mTaskList = result;
                DDAlarmManager.getInstance().refreshAlarm(mTaskList);
                mTaskListAdapter.setData(mTaskList);
                mTaskListAdapter.notifyDataSetChanged();

                // Comment times are requested only after the tasks arrive, so they are applied to
                // the freshly loaded list.
                getMyTaskNewCommentsCount();
            }

            @Override
            public void onFail(Exception e) {
                // On failure the old list stays on screen; the spinner stops and the flag resets
                // so the next pull can fetch again.
                mLvTaskList.stopRefresh();
                isRefresh = false;
            }
        });
    }


    void delTask(final int dreamId,final int id) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return TaskManager.getInstance().getTaskService().delTask(dreamId, id);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // Removes the row at mPos only after the server reports true; alarms are then
                    // rebuilt from the shortened list.
                    mTaskList.remove(mPos);
                    DDAlarmManager.getInstance().refreshAlarm(mTaskList);
                    mTaskListAdapter.notifyDataSetChanged();
                    ToastHelper.toast("删除成功");
                } else {
                    ToastHelper.toast("删除失败");
                }
            }
            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("删除失败");
            }
        });
    }

    private void modifyTaskStatus(final Task task,final boolean isChecked){
        // Every field other than status is sent unchanged from the task. For example, checking a
        // row resends its title, times and type with status 1.
        final int status = isChecked?1:0;
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return TaskManager.getInstance().getTaskService().modifyTask(task.getDreamId(),
                        task.getId(),task.getRemindTime(),task.getLoopStartTime(),task.getLoopEndTime(),
                        task.getTitle(),task.getType(),status);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if(result) {

                    // Only a successful check opens the content-detail screen for the task; a
                    // successful uncheck does nothing visible.
                    if(isChecked) {
                        Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
                        intent.putExtra("taskId", task.getId());
                        startActivity(intent);
                    }

                }else {
                    ToastHelper.toast("失败!");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("失败!");
            }
        });
    }

    void getMyTaskNewCommentsCount(){
        postCommand(new RequestCommand<Map<Integer,Long>>() {
            @Override
            public Map<Integer,Long> execute() throws Exception {
                User user = UserManager.getInstance().getUserService().getCurrentUser();
                return TaskManager.getInstance().getTaskService().getMyTaskNewCommentsCount(
                        user.getUserId()
                );
            }
        }, new CommandCallback<Map<Integer,Long>>() {
            @Override
            public void onSuccess(Map<Integer,Long> result) {
                // The result maps task id to a flush time. With a result of {12: t}, only the task
                // with id 12 gets t, and tasks without a key keep their previous flush time.
                for(int i=0; i<mTaskList.size(); i++){
                    Task task = mTaskList.get(i);
                    if(result.containsKey(task.getId())){
                        // The Long value is unboxed into a primitive long before it is stored on
                        // the task.
                        long flushTime = result.get(task.getId());

                        task.setFlushTime(flushTime);
                    }
                }
                mTaskListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {}
        });
    }
}
