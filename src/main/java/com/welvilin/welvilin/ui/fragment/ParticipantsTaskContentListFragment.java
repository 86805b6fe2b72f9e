/*
 * Shows one task's activity feed in a pull-to-refresh, paged list, lets the user like feed items
 * and comment on them, and reports back to the calling activity whether anything changed. The task
 * comes from the hosting activity's intent, and when it is missing no views are wired. Paging
 * state (page, isRefresh, isLoadmore) is shared between the list listener, the background request
 * and its callback: a refresh resets the page to 0 and clears the list, and each success appends
 * results and advances the page. mToSaveComment holds the target of the next comment; setup and a
 * row's comment button set it, and the send button reads it. A successful like or comment on the
 * opened task sets mBackRefresh, which both back paths return as the "needRefresh" extra.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.TaskFocusInfo;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.adapter.ParticipantsTaskContentListAdapter;
import com.welvilin.welvilin.ui.view.xlistview.XListView;
import com.welvilin.welvilin.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务动态
 */

public class ParticipantsTaskContentListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The opened task; its id, title, dream id and flush time feed every request and the comment
     * target.
     */
    private Task mTask;
    private User mUser;

    /**
     * Backing list handed to the adapter; refreshes clear it, each loaded page is appended, and
     * row click positions index into it.
     */
    private List<TaskFocusInfo> mTaskFocusInfoList = new ArrayList<>();

    private XListView mLvTaskFocusInfoList;
    private ParticipantsTaskContentListAdapter mTaskFocusInfoListAdapter;

    private EditText mEtComment;
    /**
     * Only its task, parent and reply ids are used, as the target of the next comment; parent and
     * reply are set to 0 everywhere here.
     */
    private Comment mToSaveComment = new Comment();
    private List<Comment> mCommentList = new ArrayList<>();

    /**
     * Zero-based page sent with the next feed request; it advances only after a successful load,
     * so a failed page is requested again.
     */
    private int page = 0;
    /**
     * Set while a refresh request is in flight; both callbacks clear it, and execute reads it to
     * restart at page 0.
     */
    private boolean isRefresh = false;
    private boolean isLoadmore = false;

    /**
     * Becomes true once a like or comment on mTask itself succeeds, and is returned to the caller
     * as "needRefresh".
     */
    private boolean mBackRefresh = false;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_participants_taskcontent_list;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        // The task arrives as a serializable "task" extra; if it is absent the action bar, list
        // and comment box stay unwired.
        mTask = (Task) getActivity().getIntent().getSerializableExtra("task");
        mUser = UserManager.getInstance().getUserService().getCurrentUser();
        if (mTask != null) {
            initActionbar(mTask.getTitle());
            setLeftBtnOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same result as onBackPressed, so the caller learns whether to reload
                    // regardless of how the user leaves.
                    Intent intent = new Intent();
                    intent.putExtra("needRefresh", mBackRefresh);
                    getActivity().setResult(getActivity().RESULT_OK, intent);
                    getActivity().finish();
                }
            });
            initFields();
            // The new-comments read request is sent only when the task has a positive flush time.
            if (mTask.getFlushTime() > 0) {
                readTaskNewComments(mTask.getId());
            }
        }
    }

    void initFields() {
        mEtComment = (EditText) findById(R.id.etTaskComment);
        Button btnComment = (Button) findById(R.id.btnTaskComment);
        btnComment.setOnClickListener(this);
        // The hint shows who the next comment is addressed to; row comment buttons change it.
        mEtComment.setHint("@" + mTask.getTitle());
        mToSaveComment.setTaskId(mTask.getId());
        mToSaveComment.setParentId(0);
        mToSaveComment.setReplyId(0);

        mLvTaskFocusInfoList = (XListView) findById(R.id.lvTaskContentList);
        mLvTaskFocusInfoList.setPullRefreshEnable(true);
        mLvTaskFocusInfoList.setPullLoadEnable(true);
        mLvTaskFocusInfoList.setFooterHide();
        mLvTaskFocusInfoList.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a load-more is running, and its spinner is stopped so
                // it does not hang.
                if (isLoadmore) {
                    mLvTaskFocusInfoList.stopRefresh();
                } else {
                    if (!isRefresh) {
                        // The flag is set before posting. execute reads it to decide whether
                        // to restart at page 0.
                        isRefresh = true;
                        getTaskFocusInfoList(mUser.getUserId(), mTask.getId(), mTask.getFlushTime());
                    }
                }
            }

            @Override
            public void onLoadMore() {
                // Likewise, load-more is ignored during a refresh so the two never share the page
                // counter at once.
                if (isRefresh) {
                    mLvTaskFocusInfoList.stopLoadMore();
                } else {
                    if (!isLoadmore) {
                        getTaskFocusInfoList(mUser.getUserId(), mTask.getId(), mTask.getFlushTime());
                        isLoadmore = true;
                    }
                }
            }
        });
        mTaskFocusInfoListAdapter = new ParticipantsTaskContentListAdapter(getContext());
        mTaskFocusInfoListAdapter.setData(mTaskFocusInfoList);
        mLvTaskFocusInfoList.setAdapter(mTaskFocusInfoListAdapter);

        mLvTaskFocusInfoList.startRefesh();

        mTaskFocusInfoListAdapter.setOnClickListener(new ParticipantsTaskContentListAdapter.IOnClickListener() {
            @Override
            public void onClick(int position, View v) {
                // Assumes adapter positions match indexes in mTaskFocusInfoList.
                final TaskFocusInfo taskFocusInfo = mTaskFocusInfoList.get(position);
                if (v.getId() == R.id.tvFavour) {//点赞
                    final User user = UserManager.getInstance().getUserService().getCurrentUser();
                    // The tapped TextView is passed along so its text can be replaced with the
                    // like count returned by the server.
                    favourTask((TextView) v, user.getUserId(), taskFocusInfo.getDreamId(), taskFocusInfo.getTaskId());
                } else if (v.getId() == R.id.ivCommentBtn) {//评论
                    showKeyboard();
                    mEtComment.setHint("@" + taskFocusInfo.getNickName());
                    // Retargets the next comment to this row's task, as a top-level comment with
                    // parent and reply 0.
                    mToSaveComment.setTaskId(taskFocusInfo.getTaskId());
                    mToSaveComment.setParentId(0);
                    mToSaveComment.setReplyId(0);
                }
            }
        });
    }

    /**
     * The field is made focusable and focused before showing the soft keyboard, which is asked for
     * against it.
     */
    private void showKeyboard() {
        mEtComment.setFocusable(true);
        mEtComment.setFocusableInTouchMode(true);
        mEtComment.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mEtComment.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEtComment, 0);

    }

    /**
     * 获取任务信息
     */
    private void getTaskFocusInfoList(final int userId, final int taskId, final long flushTime) {
        postCommand(new RequestCommand<List<TaskFocusInfo>>() {
            @Override
            public List<TaskFocusInfo> execute() throws Exception {
                // Checked on the request's own run, so a refresh that starts while page is, say, 3
                // still asks for page 0.
                if (isRefresh) {
                    page = 0;
                }
                return TaskManager.getInstance().getTaskService().getFocusInfoList(userId, taskId, flushTime, page);
            }
        }, new CommandCallback<List<TaskFocusInfo>>() {
            @Override
            public void onSuccess(List<TaskFocusInfo> result) {
                mLvTaskFocusInfoList.stopRefresh();
                mLvTaskFocusInfoList.stopLoadMore();
                if (isRefresh) {
                    mTaskFocusInfoList.clear();
                }
                mTaskFocusInfoList.addAll(result);
                // Fewer than 10 items is taken as the last page: 7 results disable pull-to-load,
                // 10 keep it enabled.
                if (result != null && result.size() < 10) {
                    mLvTaskFocusInfoList.setPullLoadEnable(false);
                    mLvTaskFocusInfoList.setFooterDividersEnabled(false);
                } else {
                    mLvTaskFocusInfoList.setPullLoadEnable(true);
                    mLvTaskFocusInfoList.setFooterDividersEnabled(true);
                }
                isLoadmore = false;
                isRefresh = false;

                mTaskFocusInfoListAdapter.notifyDataSetChanged();
                // Advanced after every success, so a refresh that loads page 0 leaves page at 1
                // for the next load-more.
                page++;
            }

            @Override
            public void onFail(Exception e) {
                mLvTaskFocusInfoList.stopRefresh();
                mLvTaskFocusInfoList.stopLoadMore();
                isLoadmore = false;
                isRefresh = false;
            }
        });
    }

    private void favourTask(final TextView v, final int userId, final int dreamId, final int taskId) {
        postCommand(new RequestCommand<Integer>() {

            @Override
            public Integer execute() throws Exception {
                return TaskManager.getInstance().getTaskService().favourTask(userId, dreamId, taskId);
            }

        }, new CommandCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // A non-negative result is the new like count shown on the tapped view; a negative
                // one is treated as failure.
                if (result >= 0) {
                    v.setText(result + "");
                    // Only likes on the opened task mark the caller for reload, not likes on other
                    // feed rows.
                    if(mTask.getId() == taskId){
                        mBackRefresh = true;
                    }
                } else {
                    ToastHelper.toast("失败");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("失败");
            }
        });
    }

    private void saveComment(final int dreamId, final int taskId, final int parentId, final int replyId, final String comment) {
        // An empty or null comment sends nothing and shows no message.
        if (comment != null && !comment.isEmpty()) {
            postCommand(new RequestCommand<Boolean>() {

                @Override
                public Boolean execute() throws Exception {
                    return DreamManager.getInstance().getDreamService().saveComment(dreamId, taskId, parentId, replyId, comment);
                }

            }, new CommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    // On a false result the typed text is kept so the user can resend it.
                    if (!result) {
                        ToastHelper.toast("评论失败!");
                        return;
                    }
                    // This reloads the first comment page of the commented task before the input
                    // is cleared.
                    getTaskComments(taskId);
                    mEtComment.getText().clear();
                    ToastHelper.toast("评论成功!");
                    // Comments on other tasks' rows do not set the reload flag.
                    if(mTask.getId() == taskId){
                        mBackRefresh = true;
                    }
                }

                @Override
                public void onFail(Exception e) {
                    ToastHelper.toast("评论失败!");
                }
            });
        }
    }

    /**
     * Fetches page 0 of a task's comments and attaches that list to every feed row with the same
     * task id, then redraws.
     */
    private void getTaskComments(final int taskId) {
        postCommand(new RequestCommand<List<Comment>>() {
            @Override
            public List<Comment> execute() throws Exception {
                return DreamManager.getInstance().getDreamService().getTaskComments(taskId, 0);
            }
        }, new CommandCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> result) {
                mCommentList = result;
                for (int i = 0; i < mCommentList.size(); i++) {
                    // Every fetched comment is labelled with the opened task's title, whatever row
                    // it is attached to.
                    mCommentList.get(i).setTaskTitle(mTask.getTitle());
                }
                // The comments go to the row of their task, wherever it is in the list by now.
                for (TaskFocusInfo info : mTaskFocusInfoList) {
                    if (info.getTaskId() == taskId) {
                        info.setCommentList(mCommentList);
                    }
                }
                mTaskFocusInfoListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
            }

        });
    }

    private void readTaskNewComments(final int taskId) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                // The current user is looked up when the request runs, not when it is posted.
                int userId = UserManager.getInstance().getUserService().getCurrentUser().getUserId();
                return TaskManager.getInstance().getTaskService().readTaskNewComments(userId, taskId);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnTaskComment) {
            // The target ids come from mToSaveComment, while the dream id always comes from the
            // opened task.
            String comment = mEtComment.getText().toString();
            saveComment(mTask.getDreamId(), mToSaveComment.getTaskId(), mToSaveComment.getParentId(),
                    mToSaveComment.getReplyId(), comment);
        }
    }


    /**
     * Returns the same "needRefresh" result as the action bar back button and closes the activity.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("needRefresh", mBackRefresh);
        getActivity().setResult(getActivity().RESULT_OK, intent);
        getActivity().finish();
    }

}
