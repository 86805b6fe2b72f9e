/*
 * Shows one task's state for today and lets the user act on it: toggling completion, editing the
 * task, adding or deleting content entries, browsing participants, and posting or replying to
 * comments. afterCreate reads the task id from the host activity's intent, wires the views and
 * starts three background requests through postCommand: task detail, participant list and marking
 * new comments as read. Comments are fetched only after the detail arrives, because that request
 * and its callback need the loaded task. mTask is shared by nearly every handler and stays null
 * until the detail request succeeds. Edits happen in other activities started for a result, and
 * onActivityResult refreshes the screen according to the request code.
 */
package com.welvilin.welvilin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.TaskContent;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.CreateTaskActivity;
import com.welvilin.welvilin.ui.activity.ParticipantsTaskContentListActivity;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.ui.adapter.CommentListAdapter;
import com.welvilin.welvilin.ui.adapter.TodayTaskContentListAdapter;
import com.welvilin.welvilin.ui.view.ListViewForScrollView;
import com.welvilin.welvilin.ui.widget.CircleImageView;
import com.welvilin.welvilin.ui.widget.CommonDialog;
import com.welvilin.welvilin.utils.DialogUtil;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.welvilin.welvilin.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the click listener for every tappable view it wires itself. onClick tells them apart by
 * view id, or by reference for the comment tip.
 */
public class TodayTaskDetailFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = TaskDetailFragment.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; each
     * one selects a different refresh path.
     */
    private final int EDIT_CONTENT = 1;
    private final int MODIFY_REPEAT = 2;
    private final int FOCUS_INFO = 3;
    /**
     * Upper bound on how many participant avatars are inflated into mLlParticipants.
     */
    private final int PARTICIPANT_SIZE = 4;
    private int mTaskId;
    private Task mTask;
    private ImageView mIvStatus;
    private TextView mTvTaskTitle;
    private ListView mLvTaskContentList;
    private TextView mTvTaskStatus;
    private TextView mTvCommentTip;
    private TextView mTvCommentTotalNum;
    private EditText mEtComment;
    private Button mBtnComment;
    private ListViewForScrollView mLvCommentList;
    /**
     * After the detail loads, this points at the same list object as mTask.getContents(). Because
     * of that, index-based removals here and index lookups through mTask stay in step.
     */
    private List<TaskContent> mTaskContentList = new ArrayList<>();
    private TextView mTvRemindTime;
    private List<Comment> mCommentList = new ArrayList<>();
    private long mRemindTime;
    private CommentListAdapter mCommentListAdapter;
    /**
     * Reply target filled in just before the comment dialog opens, either top-level (parent 0,
     * reply 0) or a reply. The dialog's confirm handler reads it back.
     */
    private Comment mToSaveComment = new Comment();
    /**
     * Index of the content row awaiting delete confirmation. It is kept here because the dialog's
     * button handler runs later than the row click.
     */
    private int mPos = 0;
    private LinearLayout mLlFloatAction;
    private RelativeLayout mRlHeaderAddContent;
    private RelativeLayout mRlHeaderEdit;
    private RelativeLayout mRlAddContent;
    private RelativeLayout mRlTaskEdit;
    private ImageView mIvAlarmRepeat;
    private ImageView mIvAlarmStatus;
    private RelativeLayout mRlfooterBar;
    private LinearLayout mLlParticipants;
    private TodayTaskContentListAdapter mTaskContentListAdapter;
    private List<User> mParticipantList = new ArrayList<>();
    private TextView mTvFavour;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_today_task_detail;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        // Falls back to 0 when the launching intent carries no "taskId" extra.
        mTaskId = getActivity().getIntent().getIntExtra("taskId",0);
        String title = getActivity().getIntent().getStringExtra("dreamTitle");
        initActionbar(title);
        initFields();
        getTaskDetail();
        getParticipantList();
        readTaskNewComments();
    }

    void initFields() {
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.today_task_detail_header, null);
        LinearLayout headerViewAction = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.today_task_detail_header_action, null);
        LinearLayout footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dream_detail_footer, null);
        mIvStatus = (ImageView) headerView.findViewById(R.id.ivTaskStatus);
        mIvStatus.setOnClickListener(this);
        mTvTaskTitle = (TextView) headerView.findViewById(R.id.tvTaskTitle);
        mTvRemindTime = (TextView) headerView.findViewById(R.id.tvTaskRemindTime);
        mTvTaskStatus = (TextView) headerView.findViewById(R.id.tvTaskStatus);
        mIvAlarmRepeat = (ImageView) headerView.findViewById(R.id.ivAlarmRepeat);
        mIvAlarmStatus = (ImageView) headerView.findViewById(R.id.ivAlarmStatus);
        mRlTaskEdit = (RelativeLayout) headerViewAction.findViewById(R.id.rlEdit);
        mRlTaskEdit.setOnClickListener(this);
        mRlAddContent = (RelativeLayout) headerViewAction.findViewById(R.id.rlAddContent);
        mRlAddContent.setOnClickListener(this);
        // The floating bar repeats the header's edit and add-content buttons with the same ids.
        // Both copies therefore land in the same branches of onClick.
        mLlFloatAction = (LinearLayout) findById(R.id.llFloatAction);
        mRlHeaderEdit = (RelativeLayout) mLlFloatAction.findViewById(R.id.rlEdit);
        mRlHeaderEdit.setOnClickListener(this);
        mRlHeaderAddContent = (RelativeLayout) mLlFloatAction.findViewById(R.id.rlAddContent);
        mRlHeaderAddContent.setOnClickListener(this);
        mTvCommentTip = (TextView) footerView.findViewById(R.id.tvDreamCommentTip);
        mTvCommentTip.setOnClickListener(this);
        mTvCommentTotalNum = (TextView) footerView.findViewById(R.id.tvDreamCommentsTotal);
        mEtComment = (EditText) findById(R.id.etTaskComment);
        mBtnComment = (Button) findById(R.id.btnTaskComment);
        mBtnComment.setOnClickListener(this);
        mLvTaskContentList = (ListView) findById(R.id.lvTaskContentList);
        // Two headers and one footer surround the adapter rows, so the list scrolls the task
        // header, the action row and the comment section together with the content entries.
        mLvTaskContentList.addHeaderView(headerView);
        mLvTaskContentList.addHeaderView(headerViewAction);
        mLvTaskContentList.addFooterView(footerView);
        mTaskContentListAdapter = new TodayTaskContentListAdapter(getContext());
        mTaskContentListAdapter.setOnClickListener(new TodayTaskContentListAdapter.IOnClickListener() {
            @Override
            public void onClick(int i, View v) {
                // Looks up the row in mTask's contents, which is the same list the adapter was
                // given in getTaskDetail.
                TaskContent taskContent = mTask.getContents().get(i);
                if (v.getId() == R.id.ivEdit) {
                    Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
                    intent.putExtra("taskId", mTaskId);
                    intent.putExtra("taskContent", taskContent);
                    startActivityForResult(intent, EDIT_CONTENT);
                } else if (v.getId() == R.id.tvDel) {
                    // The position is stored before the dialog opens, so the positive button
                    // deletes the row that was tapped.
                    mPos = i;
                    showDialog();
                }
            }
        });
        mLvTaskContentList.setAdapter(mTaskContentListAdapter);
        mLvTaskContentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem counts the header views too. At 0 the header is still the top
                // row and the floating actions stay hidden; at 1 or more it has scrolled up, and
                // the floating copy of the action row is shown.
                if (firstVisibleItem >= 1) {
                    mLlFloatAction.setVisibility(View.VISIBLE);
                } else {
                    mLlFloatAction.setVisibility(View.GONE);
                }
            }
        });
        mLvCommentList = (ListViewForScrollView)findById(R.id.lvCommentList);
        mCommentListAdapter = new CommentListAdapter(getContext());
        mLvCommentList.setAdapter(mCommentListAdapter);
        mCommentListAdapter.setClickListener(new CommentListAdapter.IonCommentBtnClickListener() {
            @Override
            public void onClick(int pos) {
                Comment c = mCommentList.get(pos);
                int parentId = c.getParentId() == 0 ? c.getId() : c.getParentId(); //parentId为0 则为parent节点。parentId等于最上层id
                String popTitle = "@回复" + c.getCommenter().getNickName();
                mToSaveComment.setTaskId(c.getTaskId());
                // Worked example: replying to comment 12, which has parentId 0, stores parent 12
                // and reply 12. Replying to comment 15, whose parentId is 12, stores parent 12 and
                // reply 15. Every reply in a thread therefore shares the top comment's id.
                mToSaveComment.setParentId(parentId);
                mToSaveComment.setReplyId(c.getId());
                showCommentDialog(popTitle);
            }
        });
        mRlfooterBar = (RelativeLayout)findById(R.id.rlFooterBar);
        mRlfooterBar.setOnClickListener(this);
        mTvFavour = (TextView) findById(R.id.tvFavour);
        mLlParticipants = (LinearLayout)findById(R.id.llParticipants);
    }

    /**
     * Opens a one-field edit dialog titled with the reply target. The confirm handler checks the
     * text and the loaded task before saving, and the cancel handler does nothing.
     */
    private void showCommentDialog(String title) {
        DialogUtil.showSimpleEditDialog(getContext(), title, "", new DialogUtil.OnEditDialogClick() {
            @Override
            public void onClick(Dialog dialog, EditText editText) {
                String comment = editText.getText().toString();
                if(StringUtils.isEmpty(comment)) {
                    ToastHelper.toast("请输入评论内容!");
                } else if (mTask == null) {
                    // The task's dream is not known before the detail has loaded.
                    ToastHelper.toast("评论失败!");
                }else {
                    // Task, parent and reply ids come from mToSaveComment, set by whichever caller
                    // opened the dialog. The dream id comes from the loaded task.
                    saveComment(mTask.getDreamId(), mToSaveComment.getTaskId(),mToSaveComment.getParentId(), mToSaveComment.getReplyId(), comment);
                }
            }
        }, new DialogUtil.OnDialogClick() {
            @Override
            public void onClick(Dialog dialog) {

            }
        });
    }

    /**
     * Requires mTask to be non-null. It is called after the detail loads and after an edit result
     * has been merged into mTask, and it only redraws from mTask without any network call.
     */
    private void refreshTaskDetail() {
        if (mTask.getStatus() == 1) {
            mIvStatus.setImageResource(R.drawable.ic_complete);
            mTvTaskStatus.setText("今日已完成");
        } else {
            mIvStatus.setImageResource(R.drawable.ic_uncomplete);
            mTvTaskStatus.setText("今日未完成");
        }
        mTvTaskTitle.setText(mTask.getTitle());
        // Formats the epoch-millisecond remind time as hour:minute in the device's default time
        // zone, so only the time of day is shown.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date = new Date(mTask.getRemindTime());
        String remindTime = sdf.format(date);
        mTvRemindTime.setText(remindTime);

        // Type values 0 and 5 hide the repeat icon. Type 5 alone switches the alarm icon to its
        // off image.
        if (mTask.getType() == 0 || mTask.getType() == 5) {
            mIvAlarmRepeat.setVisibility(View.GONE);
        }else {
            mIvAlarmRepeat.setVisibility(View.VISIBLE);
        }

        if (mTask.getType() == 5) {
            mIvAlarmStatus.setImageResource(R.drawable.ic_alarm_off);
        }else {
            mIvAlarmStatus.setImageResource(R.drawable.ic_alarm_on);
        }
        //底部的评论
        mEtComment.setHint("@" + mTask.getTitle());
        // Resets the reply target to a top-level comment on this task, so a later comment defaults
        // to the task itself.
        mToSaveComment.setTaskId(mTaskId);
        mToSaveComment.setParentId(0);
        mToSaveComment.setReplyId(0);

        mTvFavour.setText(""+mTask.getFavourCount());
    }

    private void refreshParticipantList() {
        // size is the smaller of the list size and PARTICIPANT_SIZE. With 6 participants it is 4
        // avatars; with 3 it is 3.
        int size = PARTICIPANT_SIZE;
        if (mParticipantList.size() <= PARTICIPANT_SIZE) {
            size = mParticipantList.size();
        }

        for (int i = 0; i < size; i++) {
            LinearLayout avatarView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.participants_avatar_list_item, null);
            ImageView ivAvatar = (CircleImageView) avatarView.findViewById(R.id.ivAvatar);
            // The ".small" suffix is appended to each avatar path before it is handed to the image
            // loader.
            String avatarPath = mParticipantList.get(i).getAvatar()+".small";
            ImageLoader.getInstance().displayImage(avatarPath, ivAvatar, ImageLoaderUtils.getImageOptions());
            mLlParticipants.addView(avatarView);
        }
    }

    private void refreshCommentColumn() {
        // Fills the total_num format string with the number of comments currently loaded.
        String numStr = getResources().getString(R.string.total_num, mCommentList.size());
        mTvCommentTotalNum.setText(numStr);
    }

    /**
     * Builds a confirm dialog for deleting the content row at mPos. The positive button sends the
     * delete with that row's server id, and both buttons dismiss the dialog.
     */
    private void showDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage("您确定删除该条内容？");
        dialog.setPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskContent taskContent = mTask.getContents().get(mPos);
                deleteContent(mPos, taskContent.getId());
                dialog.dismiss();
            }
        });
        dialog.setNegativeButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads the task from the dream service using the id taken from the intent. It runs on
     * creation and again whenever content or participants change.
     */
    private void getTaskDetail() {
        postCommand(new RequestCommand<Task>() {
            @Override
            public Task execute() throws Exception {
                return DreamManager.getInstance().getDreamService().getEmergencyTaskDetail(mTaskId);
            }
        }, new CommandCallback<Task>() {
            @Override
            public void onSuccess(Task result) {
                mTask = result;
                // The id is overwritten with the intent's id. Later calls that use task.getId(),
                // such as the comment request and the content-editor intent, then work with the id
                // this screen was opened for.
                mTask.setId(mTaskId);
                // mTask is assigned before this call because the comment callback reads
                // mTask.getTitle().
                getTaskComments(mTask);
                mRemindTime = mTask.getRemindTime();
                refreshTaskDetail();
                // The adapter is given the task's own contents list, not a copy, so
                // deleteContent's removal is reflected in mTask as well.
                mTaskContentList = mTask.getContents();
                mTaskContentListAdapter.setData(mTaskContentList);
                mTaskContentListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("失败!");
            }
        });
    }

    /**
     * Flips the completion flag on the server. A status of 1 becomes 0, and any other value (0, 2,
     * and so on) becomes 1.
     */
    private void modifyTaskStatus(final Task task) {
        // Until the detail has loaded there is no task, and a tap does nothing.
        if (task == null) {
            return;
        }

        int status = 1;
        if (task.getStatus() == 1) {
            status = 0;
        }

        final int newStatus = status;
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                // Resends every current field of the task unchanged except the status.
                return TaskManager.getInstance().getTaskService().modifyTask(task.getDreamId(),mTaskId, task.getRemindTime(), task.getLoopStartTime(), task.getLoopEndTime(),
                        task.getTitle(),task.getType(), newStatus);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // After a task is marked complete, the content editor opens with no content
                    // extra so an entry can be added. A RESULT_OK from it reloads the detail
                    // through EDIT_CONTENT.
                    if (newStatus == 1) {
                        mIvStatus.setImageResource(R.drawable.ic_complete);
                        mTvTaskStatus.setText("今日已完成");
                        Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
                        intent.putExtra("taskId", task.getId());
                        startActivityForResult(intent, EDIT_CONTENT);
                    } else {
                        mIvStatus.setImageResource(R.drawable.ic_uncomplete);
                        mTvTaskStatus.setText("今日未完成");
                    }
                    // The local status changes only after the server reports success, so a failed
                    // toggle leaves the icon and mTask as they were.
                    mTask.setStatus(newStatus);
                } else {
                    ToastHelper.toast("失败!");
                }
            }

            @Override
            public void onFail(Exception e) {
               ToastHelper.toast("失败!");
            }
        });
    }

    /**
     * Replaces the whole comment list with the server's result and stamps each comment with the
     * task title. It then rebinds the adapter and updates the total count.
     */
    private void getTaskComments(final Task task) {
        postCommand(new RequestCommand<List<Comment>>() {
            @Override
            public List<Comment> execute() throws Exception {
                return DreamManager.getInstance().getDreamService().getTaskComments(task.getId(),0);
            }
        }, new CommandCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> result) {
                mCommentList = result;
                for (int i = 0; i < mCommentList.size(); i++) {
                    // Reads mTask from the callback. Both callers, getTaskDetail and saveComment's
                    // success path, run only after mTask has been set.
                    mCommentList.get(i).setTaskTitle(mTask.getTitle());
                }
                mCommentListAdapter.setData(mCommentList);
                mCommentListAdapter.notifyDataSetChanged();

                refreshCommentColumn();
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Empty or null text sends nothing. On success the full thread is reloaded rather than the new
     * comment being appended locally.
     */
    private void saveComment(final int dreamId, final int taskId,final int parentId,final int replyId, final String comment) {
        if (comment != null && !comment.isEmpty()) {
            postCommand(new RequestCommand<Boolean>() {
                @Override
                public Boolean execute() throws Exception {
                    return DreamManager.getInstance().getDreamService().saveComment(dreamId, taskId, parentId,replyId,comment);
                }
            }, new CommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // Clears the bottom input bar even though the posted text came from the
                        // dialog's own field.
                        mEtComment.getText().clear();
                        getTaskComments(mTask);
                    } else {
                        ToastHelper.toast("评论失败!");
                    }
                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }
    }

    /**
     * Deletes on the server by content id, then removes the same index from the shared list. The
     * position is the mPos captured when the delete was tapped.
     */
    private void deleteContent(final int position, final int id) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return TaskManager.getInstance().getTaskService().delTaskContent(id);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    mTaskContentList.remove(position);
                    mTaskContentListAdapter.notifyDataSetChanged();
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

    private void getParticipantList() {
        postCommand(new RequestCommand<List<User>>() {
            @Override
            public List<User> execute() throws Exception {
                // The participant query is keyed by both the current user's id and this task's id.
                final User user = UserManager.getInstance().getUserService().getCurrentUser();
                return TaskManager.getInstance().getTaskService().getFocusUserList(user.getUserId(), mTaskId);
            }
        }, new CommandCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                mParticipantList = result;
                // A null or empty result hides the whole participant footer bar; otherwise the
                // avatars are drawn.
                if (mParticipantList !=null && mParticipantList.size() > 0) {
                    mRlfooterBar.setVisibility(View.VISIBLE);
                    refreshParticipantList();
                }else {
                    mRlfooterBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });

    }

    /**
     * Tells the server the current user has seen this task's comments. The result and any failure
     * are ignored.
     */
    private void readTaskNewComments() {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                int userId= UserManager.getInstance().getUserService().getCurrentUser().getUserId();
                return TaskManager.getInstance().getTaskService().readTaskNewComments(userId,mTaskId);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // EDIT_CONTENT reloads the task from the server. MODIFY_REPEAT copies five edited fields
        // back into mTask and redraws locally. FOCUS_INFO reloads only when the returned intent
        // asks for it. Results other than RESULT_OK are ignored.
        if (requestCode == EDIT_CONTENT && resultCode == Activity.RESULT_OK) {
            getTaskDetail();
        } else if (requestCode == MODIFY_REPEAT && resultCode == Activity.RESULT_OK) {
            // CreateTaskActivity is expected to return the edited task as a serializable "task"
            // extra. When it is absent, nothing is changed.
            Task task = (Task) data.getSerializableExtra("task");
            if(task != null) {
                mTask.setTitle(task.getTitle());
                mTask.setType(task.getType());
                mTask.setRemindTime(task.getRemindTime());
                mTask.setLoopStartTime(task.getLoopStartTime());
                mTask.setLoopEndTime(task.getLoopEndTime());
                refreshTaskDetail();
            }

        } else if (requestCode == FOCUS_INFO && resultCode == Activity.RESULT_OK) {
            // The flag defaults to false, so a result intent without "needRefresh" causes no
            // reload.
            boolean needRefresh = data.getBooleanExtra("needRefresh", false);
            if (needRefresh) {
                getTaskDetail();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the status icon passes the current task, which is null before loading;
        // modifyTaskStatus then returns without doing anything.
        if (v.getId() == R.id.ivTaskStatus) {
            modifyTaskStatus(mTask);
        } else if (v.getId() == R.id.rlEdit) {
            Intent intent = new Intent(getContext(), CreateTaskActivity.class);
            // Passes the current task object to the editor, which sends back its edited copy under
            // the same "task" key.
            intent.putExtra("task", mTask);
            startActivityForResult(intent, MODIFY_REPEAT);
        } else if (v.getId() ==R.id.rlAddContent) {
            Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
            intent.putExtra("taskId", mTaskId);
            startActivityForResult(intent, EDIT_CONTENT);
        } else  if (v == mTvCommentTip) {
            String popTitle = "";
            if (mTask !=null) {
                popTitle = "@" + mTask.getTitle();
            }
            // A tap on the tip always starts a top-level comment, clearing any reply target left
            // over from an earlier reply.
            mToSaveComment.setTaskId(mTaskId);
            mToSaveComment.setParentId(0);
            mToSaveComment.setReplyId(0);
            showCommentDialog(popTitle);
        } else if (v.getId() ==R.id.rlFooterBar) {
            // The participant list activity receives the whole task. Its result can request a
            // reload through FOCUS_INFO.
            Intent intent = new Intent(getContext(), ParticipantsTaskContentListActivity.class);
            intent.putExtra("task", mTask);
            startActivityForResult(intent, FOCUS_INFO);
        }
    }
}
