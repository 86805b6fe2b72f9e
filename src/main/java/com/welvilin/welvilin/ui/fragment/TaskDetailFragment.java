/*
 * Shows and edits one task whose id comes from the hosting activity's intent. Each server call
 * goes through postCommand: a RequestCommand does the request and a CommandCallback updates the
 * views with the result. getTaskDetail has to succeed first, because the dream lookup, the comment
 * load, the content-list clicks and the comment callback all read mTask. Edits to the title,
 * remind time and repeat are kept in fields and sent together by modifyTask when the right
 * action-bar button is pressed. Content edits open TaskContentDetailActivity and reload the task
 * on return, and comments are posted from one edit field to the target held in mToSaveComment.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.TaskContent;
import com.welvilin.welvilin.ui.activity.RemindRepeatActivity;
import com.welvilin.welvilin.ui.activity.TaskContentDetailActivity;
import com.welvilin.welvilin.ui.adapter.CommentListAdapter;
import com.welvilin.welvilin.ui.adapter.TaskContentListAdapter;
import com.welvilin.welvilin.ui.view.ListViewForScrollView;
import com.welvilin.welvilin.ui.widget.CommonDialog;
import com.welvilin.welvilin.ui.widget.DatePikerDialog;
import com.welvilin.welvilin.utils.ToastHelper;
import com.welvilin.welvilin.utils.alarm.DDAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskDetailFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = TaskDetailFragment.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult. onActivityResult tells results apart by these:
	 * EDIT_CONTENT reloads the whole task, and MODIFY_REPEAT reads the new repeat value from the
	 * returned intent.
	 */
	private final int EDIT_CONTENT = 1;
	private final int MODIFY_REPEAT = 2;

	private LinearLayout mLlDateTime;
	private LinearLayout mLlRemindRepeat;
	private LinearLayout mLlToContentDetail;
	private ImageView mIvStatus;
	private EditText mTvTaskTitle;
	private TextView mTvRemindTime;
	private TextView mTvRepeat;
	private ListViewForScrollView mLvTaskContentList;
	private ListViewForScrollView mLvCommentList;
	private CommentListAdapter mCommentListAdapter;
	private TextView mTvTaskTitleComment;
	private TextView mTvCommentTotalNum;
	private EditText mEtComment;

	private TaskContentListAdapter mTaskContentListAdapter;

	/**
	 * After loading, this is the same list object as mTask.getContents(). A removal in
	 * deleteContent therefore also drops the entry from the task, which keeps adapter positions
	 * and mTask.getContents() indexes in step.
	 */
	private List<TaskContent> mTaskContentList = new ArrayList<TaskContent>();
	private List<Comment> mCommentList = new ArrayList<Comment>();
	/**
	 * Target of the next comment sent: taskId, parentId and replyId. refreshTaskDetail and a tap
	 * on the comment tip reset it to the task itself (parent 0, reply 0). The comment list's reply
	 * button points it at a comment.
	 */
	private Comment mToSaveComment = new Comment();
	private Dream mDream;
	private Task mTask;
	private int mTaskId;
	/**
	 * Index of the content row waiting for delete confirmation. The delete click sets it, and the
	 * dialog's positive button reads it.
	 */
	private int mPos = 0;
	/**
	 * Pending remind time in epoch milliseconds and pending repeat code (see repeatType2String).
	 * Both are seeded from the loaded task, changed by the date picker and RemindRepeatActivity,
	 * and sent only by modifyTask.
	 */
	private long mRemindTime;
	private int mRepeat = 0;

	@Override
	protected int getViewLayout() {
		return R.layout.fragment_task_detail;
	}

	@Override
	protected void afterCreate(View root, Bundle savedInstanceState) {
		// Falls back to 0 when the intent has no taskId extra.
		mTaskId = getActivity().getIntent().getIntExtra("taskId", 0);
		// The title set here is replaced by the dream title once refreshTaskDetail runs.
		initActionbar("2014年鼓浪屿自由之旅");
		setRightBtn(R.string.ok, this);
		initFields();
		// Runs after initFields because its callback fills the adapters created there.
		getTaskDetail();
	}

	void initFields() {
		mLlRemindRepeat = (LinearLayout) findById(R.id.llRemindRepeat);
		mLlRemindRepeat.setOnClickListener(this);
		mLlDateTime = (LinearLayout) findById(R.id.llDataTime);
		mLlDateTime.setOnClickListener(this);
		mLlToContentDetail = (LinearLayout) findById(R.id.llToContentDetail);
		mLlToContentDetail.setOnClickListener(this);

		mIvStatus = (ImageView) findById(R.id.ivTaskStatus);

		mTvTaskTitle = (EditText) findById(R.id.tvTaskTitle);
		mTvRemindTime = (TextView) findById(R.id.tvTaskRemindTime);
		mTvRepeat = (TextView) findById(R.id.tvRepeat);
		mTvTaskTitleComment = (TextView) findById(R.id.tvTaskCommentTip);
		mTvTaskTitleComment.setOnClickListener(this);
		mTvCommentTotalNum = (TextView) findById(R.id.tvTaskCommentsTotal);
		mEtComment = (EditText) findById(R.id.etTaskComment);
		// The single-line comment field has no send button: its keyboard action (or Enter) sends it
		// to the target in mToSaveComment.
		mEtComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// event is null when an IME action button fires. A hardware Enter delivers both
				// down and up, so keeping only ACTION_DOWN posts once. Nothing is sent before the
				// task has loaded, since the dream id comes from mTask.
				if (mTask != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					saveComment(mTask.getDreamId(), mToSaveComment.getTaskId(), mToSaveComment.getParentId(), mToSaveComment.getReplyId(), v.getText().toString());
				}
				// Returning true consumes the action either way, so the keyboard does not run its
				// default handling.
				return true;
			}
		});

		mLvTaskContentList = (ListViewForScrollView) findById(R.id.lvTaskContentList);
		mTaskContentListAdapter = new TaskContentListAdapter(getContext());
		mTaskContentListAdapter.setOnClickListener(new TaskContentListAdapter.IOnClickListener() {

			@Override
			public void onClick(int position, View v) {
				// position indexes mTask.getContents(), the same list handed to the adapter, so
				// rows and entries line up. The edit icon opens the editor at once, while delete
				// first asks for confirmation.
				TaskContent taskContent = mTask.getContents().get(position);
				if (v.getId() == R.id.ivEdit) {
					Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
					intent.putExtra("taskId", mTaskId);
					intent.putExtra("taskContent", taskContent);
					startActivityForResult(intent, EDIT_CONTENT);
				} else if (v.getId() == R.id.tvDel) {
					mPos = position;
					showDialog();
				}

			}
		});
		mLvTaskContentList.setAdapter(mTaskContentListAdapter);
		mLvTaskContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				TaskContent taskContent = mTask.getContents().get(position);

				Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
				intent.putExtra("taskId", mTaskId);
				intent.putExtra("taskContent", taskContent);
				startActivityForResult(intent, EDIT_CONTENT);
			}
		});

		mLvCommentList = (ListViewForScrollView) findById(R.id.lvCommentList);
		mCommentListAdapter = new CommentListAdapter(getContext());
		mLvCommentList.setAdapter(mCommentListAdapter);
		mCommentListAdapter.setClickListener(new CommentListAdapter.IonCommentBtnClickListener() {
			
			@Override
			public void onClick(int position) {
				Comment comment = mCommentList.get(position);
				// Replies stay two levels deep. Replying to a top-level comment (parentId 0) uses
				// that comment's id as the parent, while replying to a reply keeps its top-level
				// parent. For example, tapping comment 7 with parent 0 gives parent 7 and reply 7,
				// and tapping comment 9 with parent 7 gives parent 7 and reply 9.
				int parentId = comment.getParentId() == 0?comment.getId():comment.getParentId();
				mEtComment.setHint("@回复" + comment.getCommenter().getNickName());
				mToSaveComment.setTaskId(comment.getTaskId());
				mToSaveComment.setParentId(parentId);
				mToSaveComment.setReplyId(comment.getId());
			}
		});
	}

	/**
	 * Runs only from the dream lookup's success callback, so the task views stay empty if that
	 * request fails.
	 */
	private void refreshTaskDetail() {
		setTitle(mTask.getDreamTitle());
		// Status 1 shows green, 0 shows pink, and any other value keeps yellow.
		int statusImageResId = R.drawable.shape_rectangle_yellow;
		if (mTask.getStatus() == 1) {
			statusImageResId = R.drawable.shape_rectangle_green;
		} else if (mTask.getStatus() == 0) {
			statusImageResId = R.drawable.shape_rectangle_pink;
		}
		mIvStatus.setImageResource(statusImageResId);

		mTvTaskTitle.setText(mTask.getTitle());
		// The remind time is epoch milliseconds, formatted in the device's default time zone as
		// year.month.day hour:minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date = new Date(mTask.getRemindTime());
		String remindTime = sdf.format(date);
		mTvRemindTime.setText(remindTime);
		mTvRepeat.setText(repeatType2String(mTask.getType()));

		mEtComment.setHint("@" + mTask.getTitle());

		// Resetting here means a reload always aims the next comment at the task, not at a reply
		// picked earlier.
		mToSaveComment.setTaskId(mTaskId);
		mToSaveComment.setParentId(0);
		mToSaveComment.setReplyId(0);
	}

	private void refreshCommentColumn() {
		// Formats the total_num string resource with the number of loaded comments.
		String numStr = this.getResources()
				.getString(R.string.total_num, mCommentList.size());
		mTvCommentTotalNum.setText(numStr);
	}

	private String repeatType2String(int repeat) {
		// Codes 0 to 5 map to once, daily, weekly, monthly, yearly and no reminder. Any other code
		// falls back to the same label as 0.
		String repeatStr = "单次";
		switch (repeat) {
		case 0:
			repeatStr = "单次";
			break;
		case 1:
			repeatStr = "每日";
			break;
		case 2:
			repeatStr = "每周";
			break;
		case 3:
			repeatStr = "每月";
			break;
		case 4:
			repeatStr = "每年";
			break;
		case 5:
			repeatStr = "不提醒";
			break;
		}
		return repeatStr;
	}

	private void showDialog() {
		final CommonDialog dialog = new CommonDialog(getActivity());
		dialog.setMessage("您确定删除该条内容？");
		dialog.setPositiveButtonClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mPos is read when the button is clicked, so it is the row whose delete icon was
				// tapped last.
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

	private void getDreamDetail(final int dreamId) {
		postCommand(new RequestCommand<Dream>() {
			@Override
			public Dream execute() throws Exception {
				return DreamManager.getInstance().getDreamService().getDreamDetail(dreamId);
			}
		}, new CommandCallback<Dream>() {

			@Override
			public void onSuccess(Dream result) {
				// A null dream leaves the task's dream title as it was, but the views are still
				// refreshed.
				mDream = result;
				if (null != mDream) {
					mTask.setDreamTitle(mDream.getTitle());
				}
				refreshTaskDetail();
			}

			@Override
			public void onFail(Exception e) {

			}
		});
	}

	private void getTaskDetail() {
		postCommand(new RequestCommand<Task>() {
			@Override
			public Task execute() throws Exception {
				return DreamManager.getInstance().getDreamService()
						.getEmergencyTaskDetail(mTaskId);
			}
		}, new CommandCallback<Task>() {

			@Override
			public void onSuccess(Task result) {
				mTask = result;
				// The dream and comment requests run independently. The comment callback reads
				// mTask, which is already set by this point.
				getDreamDetail(mTask.getDreamId());
				getTaskComments(mTask);
				// Seeding the pending values means saving without touching the picker or the
				// repeat screen resends the task's current values.
				mRemindTime = mTask.getRemindTime();
				mRepeat = mTask.getType();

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

	private void getTaskComments(final Task task) {
		postCommand(new RequestCommand<List<Comment>>() {
			@Override
			public List<Comment> execute() throws Exception {
				return DreamManager.getInstance().getDreamService().getTaskComments(task.getId(), 0);
			}
		}, new CommandCallback<List<Comment>>() {

			@Override
			public void onSuccess(List<Comment> result) {
				// The reply button indexes this list by position, so it must be the list handed to
				// the adapter just below.
				mCommentList = result;
				for (int i = 0; i < mCommentList.size(); i++) {
					// The comment list gets its task title on the client, stamped onto each
					// comment.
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
	
	private void saveComment(final int dreamId, final int taskId, final int parentId, final int replyId,final String comment) {
		// Empty text is dropped without a request or a message.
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
					// After a successful post the field is cleared and the comment list is
					// reloaded. mToSaveComment is left as it was, so the next comment goes to the
					// same reply target unless the tip is tapped.
					mEtComment.getText().clear();
					getTaskComments(mTask);
				} else {
					ToastHelper.toast("评论失败!");
				}
			}

			@Override
			public void onFail(Exception e) {}
		});
	}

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
					// Removes by the position captured before the dialog. Because the list is
					// shared with mTask, later index lookups see the shorter list.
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

	private void modifyTask() {
		// Until the detail has loaded there is no task to save.
		if (mTask == null) {
			return;
		}
		final int dreamId = mTask.getDreamId();
		final String title = mTvTaskTitle.getText().toString();
		// toString never returns null, so only the empty check matters. onClick already toasts for
		// an empty title before calling here.
		if (title == null || title.isEmpty()) {
			return;
		}
		postCommand(new RequestCommand<Boolean>() {
			@Override
			public Boolean execute() throws Exception {
				// The single pending remind time fills three argument slots, and the title comes
				// from the edit field at the time of the tap.
				return TaskManager.getInstance()
						.getTaskService()
						.modifyTask(dreamId, mTaskId, mRemindTime, mRemindTime,
								mRemindTime, title, mRepeat, 0);
			}
		}, new CommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					ToastHelper.toast("任务修改成功");
					// Alarms are rebuilt after the change. The activity then returns RESULT_OK so
					// its caller can reload, and closes.
					DDAlarmManager.getInstance().refreshAlarm();
					getActivity().setResult(getActivity().RESULT_OK);
					getActivity().finish();
				} else {
					ToastHelper.toast("任务修改失败");
				}
			}

			@Override
			public void onFail(Exception e) {
				ToastHelper.toast("任务修改失败");
			}
		});
	}

	private void setDate() {
		final DatePikerDialog dialog = new DatePikerDialog(getActivity());
		dialog.setOnDataSetListener(new DatePikerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(String dateText, long timeMillis) {
				mTvRemindTime.setText(dateText);
				// The label shown comes from the dialog. The milliseconds are only stored here and
				// go to the server when the task is saved.
				mRemindTime = timeMillis;
			}
		});
		// The window is adjusted after show(): the dialog is pinned to the bottom and stretched to
		// the full display width.
		dialog.show();
		WindowManager windowManager = getActivity().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		android.view.WindowManager.LayoutParams params = dialog.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		params.width = display.getWidth(); // 宽度设置为屏幕宽度
		dialog.getWindow().setAttributes(params); // 设置生效
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reloading after a content edit also resets the title, remind time and repeat to the
		// server's values, so unsaved picks are lost.
		if (requestCode == EDIT_CONTENT && resultCode == getActivity().RESULT_OK) {
			getTaskDetail();
		} else if (requestCode == MODIFY_REPEAT && resultCode == getActivity().RESULT_OK) {
			mRepeat = intent.getIntExtra("repeat", 0);
			mTvRepeat.setText(repeatType2String(mRepeat));
		}
	}

	@Override
	public void onClick(View v) {
		// mRightBtn is the action-bar button registered with this listener in afterCreate. An
		// empty title is rejected here with a prompt.
		if (v == mRightBtn) {
			String title = mTvTaskTitle.getText().toString();
			if (title == null || title.isEmpty()) {
				ToastHelper.toast("请输入任务标题");
				return;
			}
			modifyTask();
		} else if (v == mLlDateTime) {
			setDate();
		} else if (v == mLlRemindRepeat) {
			Intent intent = new Intent(getContext(), RemindRepeatActivity.class);
			intent.putExtra("repeat", mRepeat);
			startActivityForResult(intent, MODIFY_REPEAT);
		} else if (v == mLlToContentDetail) {
			Intent intent = new Intent(getActivity(), TaskContentDetailActivity.class);
			intent.putExtra("taskId", mTaskId);
			startActivityForResult(intent, EDIT_CONTENT);
		} else if (v == mTvTaskTitleComment) {
			if (mTask != null) {
				mEtComment.setHint("@" + mTask.getTitle());
			}
			mToSaveComment.setTaskId(mTaskId);
			mToSaveComment.setParentId(0);
			mToSaveComment.setReplyId(0);
		}
	}
}
