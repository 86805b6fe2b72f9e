/*
 * Shows a single dream with its cover, title, slogan, favour count and visibility, the dream's
 * tasks, and its comments, and lets the user change each of these. afterCreate reads the dream id,
 * builds the views and starts the first load. When getDreamDetail succeeds it fills the header,
 * requests the comments and hands the task list to the adapter. Every server call goes through
 * postCommand, where the RequestCommand's execute makes the service call and the CommandCallback
 * applies the outcome to the views. The action row exists twice, once in the list header and once
 * in a floating bar; both copies reach the same onClick branches through their shared view ids.
 */
package com.welvilin.welvilin.ui.fragment;

import android.app.Activity;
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
import android.widget.ProgressBar;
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
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.ui.activity.CreateDreamActivity;
import com.welvilin.welvilin.ui.activity.CreateTaskActivity;
import com.welvilin.welvilin.ui.activity.PhotoPickActivity;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.ui.activity.TaskDetailActivity;
import com.welvilin.welvilin.ui.adapter.CommentListAdapter;
import com.welvilin.welvilin.ui.adapter.MyDreamTaskListAdapter;
import com.welvilin.welvilin.ui.view.ListViewForScrollView;
import com.welvilin.welvilin.ui.widget.CommonDialog;
import com.welvilin.welvilin.ui.widget.DreamPublishDialog;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.welvilin.welvilin.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDreamDetailFragment extends BaseFragment implements View.OnClickListener {

    private ImageView mIvDreamCover;
    private TextView mTvDreamTitle;
    private TextView mTvDreamSlogan;

    /**
     * Receives the list from setData on each detail load; position arguments from its callbacks
     * are used as indexes into mTaskList.
     */
    private MyDreamTaskListAdapter mTaskListAdapter;
    /**
     * Replaced by the dream's own task list on each successful detail load; delTask removes
     * entries from it in place.
     */
    private List<Task> mTaskList = new ArrayList<>();

    private ListView mLvTaskList;
    private ProgressBar mPbLoadingCover;

    private TextView mTvFavour;
    private RelativeLayout mRlFavour;

    private TextView mTvCommentTip;
    private TextView mTvCommentTotalNum;
    private RelativeLayout mRlPublish;
    private TextView mTvPublish;
    private RelativeLayout mRlEdit;
    private RelativeLayout mRlShare;

    private LinearLayout mLlFloatAction;
    private TextView mTvFloatFavour;
    private RelativeLayout mRlFloatFavour;
    private RelativeLayout mRlFloatPublish;
    private TextView mTvFloatPublish;
    private RelativeLayout mRlFloatEdit;
    private RelativeLayout mRlFloatShare;

    private ListViewForScrollView mLvCommentList;
    private CommentListAdapter mCommentListAdaptar;
    /**
     * Replaced wholesale by every successful getAllComments call, so the reply callback's
     * positions always index the same list that was last handed to the adapter.
     */
    private List<Comment> mCommentList = new ArrayList<>();

    private EditText mEtComment;
    private Button mBtnComment;

    private Button mBtnCreateTask;
    private Button mBtnFloatCreateTask;

    /**
     * Stays null until the first detail load succeeds; modifyDreamPublish, modifyTaskStatus and
     * the comment-tip click check for null before using it.
     */
    private Dream mDream;
    /**
     * Taken from the host activity's intent, or 0 when the extra is missing, and used for every
     * dream-level request.
     */
    private int mDreamId;
    /**
     * Index of the task waiting for delete confirmation; onDel sets it, and both the dialog's
     * confirm button and delTask's success callback read it.
     */
    private int mPos = 0;

    /**
     * Holds the reply target for the next submitted comment; task, parent and reply ids of 0 mean
     * a comment on the dream itself. Only the reply callback, refreshDreamDetail and the
     * comment-tip click change it, so a target stays in place across several submissions.
     */
    private Comment mToSaveComment = new Comment();

    /**
     * The three request codes let onActivityResult tell the edit, cover-picking and task-creation
     * flows apart.
     */
    private final int EDIT_DREAM = 1;
    private final int ADD_DREAM_COVER = 2;
    private final int CREATE_TASK = 3;

    /**
     * Only set once the visibility dialog has been opened; onClick checks it for null before
     * comparing views with its options.
     */
    private DreamPublishDialog mDialog;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_mydream_detail;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        // Must be read before initFields and the loads, because every request below uses mDreamId.
        mDreamId = getActivity().getIntent().getIntExtra("dreamId", 0);
        initActionbar("");
        // Runs before the two requests so the views their callbacks write into already exist.
        initFields();
        getDreamDetail(mDreamId);
        readDreamNewComments();
    }

    void initFields() {
        // Inflated with no parent because they are attached to the list as header and footer views
        // instead of to a layout.
        final LinearLayout headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.my_dream_detail_header, null);
        final LinearLayout headerViewAction = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.my_dream_detail_header_action, null);
        final LinearLayout footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dream_detail_footer, null);

        mIvDreamCover = (ImageView) headerView.findViewById(R.id.ivDreamCover);
        mPbLoadingCover = (ProgressBar) headerView.findViewById(R.id.pbLoadingCover);
        mTvDreamTitle = (TextView) headerView.findViewById(R.id.tvDreamTitle);
        mTvDreamSlogan = (TextView) headerView.findViewById(R.id.tvDreamSlogan);

        mRlFavour = (RelativeLayout) headerViewAction.findViewById(R.id.rlFavour);
        mRlFavour.setOnClickListener(this);
        mTvFavour = (TextView) headerViewAction.findViewById(R.id.tvFavour);

        mRlPublish = (RelativeLayout) headerViewAction.findViewById(R.id.rlPublish);
        mRlPublish.setOnClickListener(this);
        mTvPublish = (TextView) headerViewAction.findViewById(R.id.tvDreamPublish);

        mRlEdit = (RelativeLayout) headerViewAction.findViewById(R.id.rlEdit);
        mRlEdit.setOnClickListener(this);

        mRlShare = (RelativeLayout) headerViewAction.findViewById(R.id.rlShare);
        mRlShare.setOnClickListener(this);

        mBtnCreateTask = (Button) headerViewAction.findViewById(R.id.btnCreateTask);
        mBtnCreateTask.setOnClickListener(this);

        mTvCommentTip = (TextView) footerView.findViewById(R.id.tvDreamCommentTip);
        mTvCommentTip.setOnClickListener(this);
        mTvCommentTotalNum = (TextView) footerView.findViewById(R.id.tvDreamCommentsTotal);

        mEtComment = (EditText) findById(R.id.etDreamComment);
        mBtnComment = (Button) findById(R.id.btnDreamComment);
        mBtnComment.setOnClickListener(this);

        mLvTaskList = (ListView) findById(R.id.lvTaskList);
        // Added in this order, so the cover header is item 0 and the action row item 1; the scroll
        // listener below depends on that numbering.
        mLvTaskList.addHeaderView(headerView);
        mLvTaskList.addHeaderView(headerViewAction);
        mLvTaskList.addFooterView(footerView);
        mTaskListAdapter = new MyDreamTaskListAdapter(getContext());
        mLvTaskList.setAdapter(mTaskListAdapter);
        // The four listeners are passed in one call; the last one has an empty body, so new-tip
        // taps do nothing.
        mTaskListAdapter.setClickListener(new MyDreamTaskListAdapter.IonItemClickListener() {
        @Override
        public void onItemClick(int position) {
            Intent intent = new Intent(MyDreamDetailFragment.this.getContext(), TaskDetailActivity.class);
            intent.putExtra("taskId", mTaskList.get(position).getId());
            startActivity(intent);

            }
        }, new MyDreamTaskListAdapter.IDelListener() {
            @Override
            public void onDel(int position) {
                // The index is stored instead of passed on because the confirm button's listener
                // runs later and reads it from the field.
                mPos = position;
                showDialog();
            }
        }, new MyDreamTaskListAdapter.ICheckListener() {
            @Override
            public void onCheck(int position, boolean isChecked) {
                Task task = mTaskList.get(position);
                // The checkbox's new state is sent to the server straight away; see
                // modifyTaskStatus for what happens after the server answers.
                modifyTaskStatus(task, isChecked);
            }
        }, new MyDreamTaskListAdapter.INewTipListener() {
            @Override
            public void onTip(int position) {

            }
        });

        // These lookups use the same ids as the header action row, so onClick cannot tell the two
        // copies apart and runs the same action for both.
        mLlFloatAction = (LinearLayout) findById(R.id.llFloatAction);
        mRlFloatFavour = (RelativeLayout) mLlFloatAction.findViewById(R.id.rlFavour);
        mRlFloatFavour.setOnClickListener(this);
        mTvFloatFavour = (TextView) mLlFloatAction.findViewById(R.id.tvFavour);

        mRlFloatPublish = (RelativeLayout) mLlFloatAction.findViewById(R.id.rlPublish);
        mRlFloatPublish.setOnClickListener(this);
        mTvFloatPublish = (TextView) mLlFloatAction.findViewById(R.id.tvDreamPublish);

        mRlFloatEdit = (RelativeLayout) mLlFloatAction.findViewById(R.id.rlEdit);
        mRlFloatEdit.setOnClickListener(this);

        mRlFloatShare = (RelativeLayout) mLlFloatAction.findViewById(R.id.rlShare);
        mRlFloatShare.setOnClickListener(this);

        mBtnFloatCreateTask = (Button) mLlFloatAction.findViewById(R.id.btnCreateTask);
        mBtnFloatCreateTask.setOnClickListener(this);

        mLvTaskList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Item 0 is the cover header, so the floating bar appears once the list has
                // scrolled far enough that the action row or anything below it is the first
                // visible item. For example, firstVisibleItem 0 hides the bar and 1 shows it.
                if (firstVisibleItem >= 1) {
                    mLlFloatAction.setVisibility(View.VISIBLE);
                } else {
                    mLlFloatAction.setVisibility(View.GONE);
                }
            }
        });

        // The comment list lives inside the footer, so comments appear below the last task.
        mLvCommentList = (ListViewForScrollView) footerView.findViewById(R.id.lvCommentList);
        mCommentListAdaptar = new CommentListAdapter(getContext());
        mLvCommentList.setAdapter(mCommentListAdaptar);
        mCommentListAdaptar.setClickListener(new CommentListAdapter.IonCommentBtnClickListener() {
            @Override
            public void onClick(int position) {
                Comment comment = mCommentList.get(position);
                // Replies are kept one level deep. Replying to top-level comment 7 gives parent 7
                // and reply 7; replying to comment 9, whose parent is 7, gives parent 7 and reply
                // 9.
                int parentId = 0;
                if (comment.getParentId() == 0) {
                    parentId = comment.getId();
                } else {
                    parentId = comment.getParentId();
                }
                // The hint shows the nickname of the person being replied to. The reply target is
                // kept until the next reset, so following comments go to the same thread.
                mEtComment.setHint("@回复" + comment.getCommenter().getNickName());
                mToSaveComment.setTaskId(comment.getTaskId());
                mToSaveComment.setParentId(parentId);
                mToSaveComment.setReplyId(comment.getId());
            }
        });
    }

    private void refreshDreamDetail() {
        String cover = mDream.getCover();
        // Both branches leave the cover clickable; an empty cover shows the add icon instead of an
        // image, and either way a tap opens the photo picker through onClick.
        if (!StringUtils.isEmptyNull(cover)) {
            mIvDreamCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(cover, mIvDreamCover, ImageLoaderUtils.getImageOptions());
            mIvDreamCover.setClickable(true);
            mIvDreamCover.setOnClickListener(this);
        } else {
            mIvDreamCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mIvDreamCover.setImageResource(R.drawable.ic_add_normal);
            mIvDreamCover.setBackgroundResource(R.drawable.item_bg_trans_selector);
            mIvDreamCover.setClickable(true);
            mIvDreamCover.setOnClickListener(this);
        }
        setTitle(mDream.getTitle());
        mTvDreamTitle.setText(mDream.getTitle());
        mTvDreamSlogan.setText(mDream.getSlogan());
        // The same values go to the header copy and the floating copy so the two action rows
        // agree.
        mTvFavour.setText(mDream.getFavourCount() + "");
        mTvFloatFavour.setText(mDream.getFavourCount() + "");
        mTvPublish.setText(publishType2StrResId(mDream.getPublishType()));
        mTvFloatPublish.setText(publishType2StrResId(mDream.getPublishType()));

        // Every detail reload resets the reply target to the dream itself, so a pending reply is
        // dropped after editing, creating a task or changing the cover.
        mEtComment.setHint("@" + mDream.getTitle());
        mToSaveComment.setTaskId(0);
        mToSaveComment.setParentId(0);
        mToSaveComment.setReplyId(0);
    }

    private void refreshCommentColumn() {
        // The count is the size of the list last loaded, so it changes only after getAllComments
        // succeeds.
        String numStr = getResources().getString(R.string.total_num, mCommentList.size());
        mTvCommentTotalNum.setText(numStr);
    }

    /**
     * Maps the visibility code used by the server and by the dialog (1, 2 or 3) to its label. Any
     * other value, 0 included, is shown as the first label.
     */
    private int publishType2StrResId(int publishType) {
        int resId;
        switch (publishType) {
            case 1:
                resId = R.string.publish_self_;
                break;
            case 2:
                resId = R.string.publish_friends_;
                break;
            case 3:
                resId = R.string.publish_public_;
                break;
            default:
                resId = R.string.publish_self_;
                break;
        }
        return resId;
    }

    /**
     * Builds a confirmation dialog whose confirm button deletes the task at mPos; the cancel
     * button only dismisses it.
     */
    private void showDialog() {
        final CommonDialog dialog = new CommonDialog(getActivity());
        dialog.setMessage("您确定删除该条任务？");
        dialog.setPositiveButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // mPos is read when the button is pressed, not when the dialog was built.
                delTask(mTaskList.get(mPos).getDreamId(), mTaskList.get(mPos).getId());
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
     * Loading the detail also starts the comment load; every reload after an edit, a task creation
     * or a cover change goes through here.
     */
    private void getDreamDetail(final int dreamId) {
        postCommand(new RequestCommand<Dream>() {
            @Override
            public Dream execute() throws Exception {
                return DreamManager.getInstance().getDreamService().getDreamDetail(dreamId);
            }
        }, new CommandCallback<Dream>() {
            @Override
            public void onSuccess(Dream result) {
                mDream = result;
                refreshDreamDetail();
                // The comments callback reads mTaskList when the comments arrive, not when this
                // request is posted, so it uses whatever list the field holds at that moment.
                getAllComments(mDreamId);

                // The adapter is given the dream's task list, so mTaskList and the adapter's data
                // come from the same source after each load.
                mTaskList = mDream.getTaskList();
                mTaskListAdapter.setData(mTaskList);
                mTaskListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFail(Exception e) {
                // A failed load leaves mDream as it was, which is null if no load has succeeded
                // yet.
                ToastHelper.toast("失败!");
            }
        });
    }

    private void getAllComments(final int dreamId) {
        postCommand(new RequestCommand<List<Comment>>() {
            @Override
            public List<Comment> execute() throws Exception {
                // Fetches all comments for the dream and returns them to the callback, which
                // replaces the local list with the result.
                return DreamManager.getInstance().getDreamService().getAllComments(dreamId, 0);
            }
        }, new CommandCallback<List<Comment>>() {
            @Override
            public void onSuccess(List<Comment> result) {
                mCommentList = result;
                for (int i = 0; i < mCommentList.size(); i++) {
                    // Each comment is handed the current task list through setTaskTitle before the
                    // adapter sees it.
                    mCommentList.get(i).setTaskTitle(mTaskList);
                }
                mCommentListAdaptar.setData(mCommentList);
                mCommentListAdaptar.notifyDataSetChanged();
                refreshCommentColumn();
            }

            // Failures are silent and keep the previously shown comments and count.
            @Override
            public void onFail(Exception e) {

            }
        });
    }

    void delTask(final int dreamId, final int id) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {

                // Sends the dream id taken from the task along with the task id.
                return TaskManager.getInstance().getTaskService().delTask(dreamId, id);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // The server answers with true or false. Only true removes the row, and the
                // removal uses mPos as it stands when the answer arrives.
                if (result) {
                    mTaskList.remove(mPos);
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

    private void saveComment(final int dreamId, final int taskId, final int parentId, final int replyId, final String comment) {
        // An empty or null text sends nothing. Text with only spaces still goes through, because
        // only emptiness is checked.
        if (comment == null || comment.isEmpty()) {
            return;
        }
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return DreamManager.getInstance().getDreamService().saveComment(dreamId, taskId, parentId, replyId, comment);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    // The input is cleared only on success, so a failed comment can be sent again;
                    // the reload refreshes both the list and the total.
                    mEtComment.getText().clear();
                    getAllComments(mDreamId);
                } else {
                    ToastHelper.toast("评论失败!");
                }
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Sends the new cover together with the title, slogan and visibility already held in mDream.
     * The cover tap is wired only in refreshDreamDetail, so this flow starts only after mDream has
     * been loaded.
     */
    public void modifyDreamCover(final String cover) {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                return DreamManager.getInstance().getDreamService().modifyDream(mDream.getId(), cover, mDream.getTitle(), mDream.getSlogan(), mDream.getPublishType());
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (result) {
                    ToastHelper.toast("封面添加成功");
                    // Reloaded so that mDream holds the new cover, which modifyDream sends again.
                    getDreamDetail(mDreamId);
                } else {
                    ToastHelper.toast("封面添加失败");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("封面添加失败");
            }
        });
    }

    /**
     * Uploads the picked image and, when the server returns a non-empty address, shows it at once
     * and then stores it on the dream through modifyDreamCover.
     */
    private void uploadDreamCover(final String imgPath) {
        postCommand(new RequestCommand<String>() {
            @Override
            public String execute() throws Exception {
                File file = new File(imgPath);
                // The file is sent through the task service's upload call; its returned string is
                // used both as the image to display and as the new cover value.
                return TaskManager.getInstance().getTaskService().uploadFile(file);
            }
        }, new CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Both callbacks undo the progress state set in onActivityResult, so the cover
                // view is visible again whatever the outcome.
                mPbLoadingCover.setVisibility(View.GONE);
                mIvDreamCover.setVisibility(View.VISIBLE);
                // An empty result restores the view without a message and leaves the cover
                // unchanged.
                if (!StringUtils.isEmptyNull(result)) {
                    mIvDreamCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(result, mIvDreamCover, ImageLoaderUtils.getImageOptions());
                    modifyDreamCover(result);
                }
            }

            @Override
            public void onFail(Exception e) {
                mPbLoadingCover.setVisibility(View.GONE);
                mIvDreamCover.setVisibility(View.VISIBLE);
                ToastHelper.toast("封面添加失败");
            }
        });
    }

    private void readDreamNewComments() {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                // The current user's id is looked up inside the command, together with the request
                // that marks this dream's new comments as read.
                int userId = UserManager.getInstance().getUserService().getCurrentUser().getUserId();
                return DreamManager.getInstance().getDreamService().readDreamNewComments(userId, mDreamId);
            }
        }, new CommandCallback<Boolean>() {
            // Both callbacks are empty, so this request changes nothing on screen.
            @Override
            public void onSuccess(Boolean result) {

            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Sends a favour for the dream; the server returns the new count, or a negative number on
     * failure.
     */
    private void favour(final int dreamId) {
        postCommand(new RequestCommand<Integer>() {
            @Override
            public Integer execute() throws Exception {
                return DreamManager.getInstance().getDreamService().favourDream(dreamId);
            }
        }, new CommandCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                int count = result.intValue();
                // 0 or more is accepted, for example a result of 5 sets both labels to "5".
                // mDream's own count is not updated, so the next detail reload shows the server's
                // value.
                if (count >= 0) {
                    mTvFavour.setText(count + "");
                    mTvFloatFavour.setText(count + "");
                    ToastHelper.toast("点赞成功！");
                } else {
                    ToastHelper.toast("点赞失败！");
                }
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("点赞失败！");
            }
        });
    }

    private void modifyDreamPublish(final int publishType) {
        // Nothing is sent before the dream is loaded, because the request repeats the dream's
        // other fields.
        if (mDream != null) {
            postCommand(new RequestCommand<Boolean>() {
                @Override
                public Boolean execute() throws Exception {
                    return DreamManager.getInstance().getDreamService().modifyDream(mDream.getId(), mDream.getCover(), mDream.getTitle(), mDream.getSlogan(), publishType);
                }
            }, new CommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // The local copy and both labels change only after the server confirms, so
                        // the screen never shows a visibility the server rejected.
                        mDream.setPublishType(publishType);
                        mTvPublish.setText(publishType2StrResId(mDream.getPublishType()));
                        mTvFloatPublish.setText(publishType2StrResId(mDream.getPublishType()));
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
    }

    private void modifyTaskStatus(final Task task, final boolean isChecked) {
        if (mDream != null) {
            // A checked box is sent as status 1 and an unchecked one as 0; every other task field
            // is sent back unchanged.
            final int status = isChecked ? 1 : 0;
            postCommand(new RequestCommand<Boolean>() {
                @Override
                public Boolean execute() throws Exception {
                    // Uses this screen's dream id rather than the task's own dream id.
                    return TaskManager.getInstance().getTaskService().modifyTask(mDreamId, task.getId(), task.getRemindTime(), task.getLoopStartTime(), task.getLoopEndTime(), task.getTitle(), task.getType(), status);
                }
            }, new CommandCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    if (result) {
                        // Only a confirmed check opens the task content screen; a confirmed
                        // uncheck stays here without feedback.
                        if (isChecked) {
                            Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
                            intent.putExtra("taskId", task.getId());
                            startActivity(intent);
                        }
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
    }

    void showDreamPublishDialog() {
        // Each call builds a new dialog and routes its three options to this fragment's onClick,
        // which compares the clicked view with mDialog's options.
        mDialog = new DreamPublishDialog(getContext());

        mDialog.getTvPublishSelf().setOnClickListener(this);
        mDialog.getTvPublishFriends().setOnClickListener(this);
        mDialog.getTvPublishPublic().setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a RESULT_OK result is handled; editing the dream and creating a task both reload
        // the whole detail, which also reloads comments and tasks.
        if (requestCode == EDIT_DREAM && resultCode == Activity.RESULT_OK) {
            getDreamDetail(mDreamId);
        } else if (requestCode == CREATE_TASK && resultCode == Activity.RESULT_OK) {
            getDreamDetail(mDreamId);
        } else if (requestCode == ADD_DREAM_COVER && resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                // The picker returns its selection as a string array under "Data"; only the first
                // path is used, and a missing or empty array does nothing.
                String[] imgArr = intent.getStringArrayExtra("Data");
                if (imgArr != null && imgArr.length >= 1) {
                    // The cover is hidden behind the progress bar until the upload callback
                    // returns.
                    mIvDreamCover.setVisibility(View.GONE);
                    mPbLoadingCover.setVisibility(View.VISIBLE);
                    String imgPath = imgArr[0];
                    uploadDreamCover(imgPath);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Ids are compared so that the header copy and the floating copy of each action take the
        // same branch.
        if (v.getId() == R.id.rlFavour){
            favour(mDreamId);
        } else if (v.getId() == R.id.rlEdit) {
            Intent intent = new Intent(getContext(), CreateDreamActivity.class);
            intent.putExtra("dream", mDream);
            startActivityForResult(intent, EDIT_DREAM);
        } else if (v.getId() == R.id.rlPublish) {
            showDreamPublishDialog();
        } else if (v.getId() == R.id.tvDreamCommentTip) {
            if (mDream != null) {
                mEtComment.setHint("@" + mDream.getTitle());
            }
            mToSaveComment.setTaskId(0);
            mToSaveComment.setParentId(0);
            mToSaveComment.setReplyId(0);
        } else if (v == mBtnComment){
            String comment = mEtComment.getText().toString();
            saveComment(mDreamId, mToSaveComment.getTaskId(), mToSaveComment.getParentId(), mToSaveComment.getReplyId(), comment);
        } else if (v.getId() == R.id.ivDreamCover) {
            // The picker is asked for one image, and its result comes back under ADD_DREAM_COVER.
            Intent intent = new Intent(getContext(), PhotoPickActivity.class);
            intent.putExtra("Num", 1);
            startActivityForResult(intent, ADD_DREAM_COVER);
        } else if (v.getId() == R.id.btnCreateTask) {
            Intent intent = new Intent(getContext(), CreateTaskActivity.class);
            // The flag and the current dream are passed on, and a RESULT_OK result reloads the
            // detail so the new task appears.
            intent.putExtra("fromMydream", true);
            intent.putExtra("dream", mDream);
            startActivityForResult(intent, CREATE_TASK);
        } else if(mDialog != null && v == mDialog.getTvPublishSelf()){
            modifyDreamPublish(1);
            mDialog.dismiss();
        } else if(mDialog != null && v == mDialog.getTvPublishFriends()){
            modifyDreamPublish(2);
            mDialog.dismiss();
        } else if(mDialog != null && v == mDialog.getTvPublishPublic()){
            modifyDreamPublish(3);
            mDialog.dismiss();
        }
    }


}
