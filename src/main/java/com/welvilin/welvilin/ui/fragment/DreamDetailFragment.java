/*
 * Shows one dream, fetched by the id in the hosting activity's intent. Its tasks appear as a
 * grouped list with every group expanded, a header above holds the owner info and an action row,
 * and a footer holds the comment list. Loading runs in a chain: getDreamDetail fills mDream and
 * mTaskList, then getAllComments fetches the comments and hands each one that task list.
 * mToSaveComment is the shared draft target: taps on a task, a comment or the comment tip write
 * task, parent and reply ids into it, and the send button submits them. The quote, favour,
 * add-friend and share actions exist twice, in the list header and in a floating row, and one
 * click handler serves both copies.
 */
package com.welvilin.welvilin.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cm.iot.shareframe.commons.util.security.MD5;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.DreamManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.ui.activity.DreamOnekeyQuoteActivity;
import com.welvilin.welvilin.ui.adapter.CommentListAdapter;
import com.welvilin.welvilin.ui.adapter.TaskExpandableListAdapter;
import com.welvilin.welvilin.ui.view.ListViewForScrollView;
import com.welvilin.welvilin.utils.ToastHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DreamDetailFragment extends BaseFragment implements View.OnClickListener
{
    private ExpandableListView mElvTaskList;
    private ListViewForScrollView mLvCommentList;
	/**
	 * Floating action row from the fragment layout. mTvQuote, mTvFavour and the mRl/mLl fields
	 * below belong to this row, not to the list header.
	 */
	private LinearLayout mLlHeaderAction;
	private TextView mTvQuote;
	private TextView mTvFavour;
	private RelativeLayout mRlQuote;
	private RelativeLayout mRlFavour;
	private LinearLayout mLlAddFriend;
	private RelativeLayout mRlShare;

	private TextView mTvDreamTitle;
	private TextView mTvDreamSlogan;
	private ImageView mIvAvatar;
	private TextView mTvNickName;
	private TextView mTvDreamUpdateTime;

	private TextView mTvCommentTip;
	private TextView mTvCommentTotalNum;
	private EditText mEtComment;
	private Button mBtnComment;

	/**
	 * Views inside the action row that scrolls as a list header; they mirror the floating row's
	 * fields above.
	 */
	private TextView mTvHeaderQuote;
	private TextView mTvHeaderFavour;
    private ImageView mIvHeaderAddFriend;
	private RelativeLayout mRlHeaderQuote;
	private RelativeLayout mRlHeaderFavour;
	private LinearLayout mLlHeaderAddFriend;
	private RelativeLayout mRlHeaderShare;

	private TaskExpandableListAdapter mTaskListAdapter;
    private CommentListAdapter mCommentListAdaptar;

	private Dream mDream;
	/**
	 * Stays 0 when the intent carries no "dreamId" extra.
	 */
	private int mDreamId;
	/**
	 * Replaced by the dream's own list on load. The task comment callback indexes into it by group
	 * position, so it must be the same list the task adapter shows.
	 */
	private List<Task> mTaskList = new ArrayList<Task>();
	private List<Comment> mCommentList = new ArrayList<Comment>();
	/**
	 * Only its taskId, parentId and replyId are used, as the target of the next comment; 0 in each
	 * means the dream itself, top level, replying to no one.
	 */
	private Comment mToSaveComment = new Comment();

    @Override
    protected int getViewLayout()
    {
        return R.layout.fragment_dream_detail;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState)
    {
		// A missing extra gives 0, and that 0 is still sent to getDreamDetail.
		mDreamId = getActivity().getIntent().getIntExtra("dreamId", 0);
		initActionbar("");
		initFields();
		// Must follow initFields, because the load callbacks write into the views bound there.
		getDreamDetail(mDreamId);
    }

	void initFields()
	{
		// Inflated without a parent because they are attached below as list header and footer
		// views.
		LinearLayout headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dream_detail_header, null);
		LinearLayout headerViewAction = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dream_detail_header_action, null);
		LinearLayout footerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dream_detail_footer, null);

		mTvDreamTitle = (TextView) headerView.findViewById(R.id.tvDreamTitle);
		mTvDreamSlogan = (TextView) headerView.findViewById(R.id.tvDreamSlogan);
		mIvAvatar = (ImageView) headerView.findViewById(R.id.ivAvatar);
		mTvNickName = (TextView) headerView.findViewById(R.id.tvNickName);
		mTvDreamUpdateTime = (TextView) headerView.findViewById(R.id.tvDreamUpdateTime);

		mTvHeaderQuote = (TextView) headerViewAction.findViewById(R.id.tvQuote);
		mTvHeaderFavour = (TextView) headerViewAction.findViewById(R.id.tvFavour);
        mIvHeaderAddFriend = (ImageView) headerViewAction.findViewById(R.id.ivAddFriend);
		mRlHeaderQuote = (RelativeLayout) headerViewAction.findViewById(R.id.rlQuote);
		mRlHeaderQuote.setOnClickListener(this);
		mRlHeaderFavour = (RelativeLayout) headerViewAction.findViewById(R.id.rlFavour);
		mRlHeaderFavour.setOnClickListener(this);
		mLlHeaderAddFriend = (LinearLayout) headerViewAction.findViewById(R.id.llAddFriend);
		mLlHeaderAddFriend.setOnClickListener(this);
		mRlHeaderShare = (RelativeLayout) headerViewAction.findViewById(R.id.rlShare);
		mRlHeaderShare.setOnClickListener(this);

		mTvCommentTip = (TextView) footerView.findViewById(R.id.tvDreamCommentTip);
		mTvCommentTip.setText(R.string.comment);
		mTvCommentTip.setOnClickListener(this);
		mTvCommentTotalNum = (TextView) footerView.findViewById(R.id.tvDreamCommentsTotal);
		// The input and send button come from the fragment layout, not the footer, so they stay
		// outside the scrolling list.
		mEtComment = (EditText) findById(R.id.etDreamComment);
		mBtnComment = (Button) findById(R.id.btnDreamComment);
		mBtnComment.setOnClickListener(this);

		mElvTaskList = (ExpandableListView) findById(R.id.elvTaskList);
		// Order matters: headerView becomes list position 0 and the action row position 1, which
		// the scroll listener relies on.
		mElvTaskList.addHeaderView(headerView);
		mElvTaskList.addHeaderView(headerViewAction);
		mElvTaskList.addFooterView(footerView);

		mTaskListAdapter = new TaskExpandableListAdapter(getContext());
		mElvTaskList.setAdapter(mTaskListAdapter);
		mTaskListAdapter.setClickListener(new TaskExpandableListAdapter.IonCommentBtnClickListener() {
			@Override
			public void onClick(int position) {
				// A task's comment button aims the next comment at that task as a top-level
				// comment.
				mEtComment.setHint("@" + mTaskList.get(position).getTitle());
				mToSaveComment.setTaskId(mTaskList.get(position).getId());
				mToSaveComment.setParentId(0);
				mToSaveComment.setReplyId(0);
			}
		});
		mLlHeaderAction = (LinearLayout) findById(R.id.llHeaderAction);

		mTvQuote = (TextView) mLlHeaderAction.findViewById(R.id.tvQuote);
		mTvFavour = (TextView) mLlHeaderAction.findViewById(R.id.tvFavour);
		mRlQuote = (RelativeLayout) mLlHeaderAction.findViewById(R.id.rlQuote);
		mRlQuote.setOnClickListener(this);
		mRlFavour = (RelativeLayout) mLlHeaderAction.findViewById(R.id.rlFavour);
		mRlFavour.setOnClickListener(this);
		mLlAddFriend = (LinearLayout) mLlHeaderAction.findViewById(R.id.llAddFriend);
		mLlAddFriend.setOnClickListener(this);
		mRlShare = (RelativeLayout) mLlHeaderAction.findViewById(R.id.rlShare);
		mRlShare.setOnClickListener(this);

		// 列表滚过头部后显示悬浮的操作栏
		mElvTaskList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts header views, so 1 or more means the info header has
				// scrolled off. The floating row then stands in for the in-list action row as that
				// row nears the top.
				if(firstVisibleItem >= 1){
					mLlHeaderAction.setVisibility(View.VISIBLE);
				} else {
					mLlHeaderAction.setVisibility(View.GONE);
				}

			}
		});


		mLvCommentList = (ListViewForScrollView) footerView.findViewById(R.id.lvCommentList);

		mCommentListAdaptar = new CommentListAdapter(getContext());
		mLvCommentList.setAdapter(mCommentListAdaptar);
		mCommentListAdaptar.setClickListener(new CommentListAdapter.IonCommentBtnClickListener() {
			@Override
			public void onClick(int position) {
				Comment comment = mCommentList.get(position);
				// Replies nest one level only. For example, comment 7 with parent 0 yields parent
				// 7 and reply 7, while comment 9 with parent 7 yields parent 7 and reply 9, so
				// both land in thread 7.
				int parentId = comment.getParentId() == 0 ? comment.getId() : comment.getParentId();
				mEtComment.setHint("@回复" + comment.getCommenter().getNickName());
				mToSaveComment.setTaskId(comment.getTaskId());
				mToSaveComment.setParentId(parentId);
				mToSaveComment.setReplyId(comment.getId());
			}
		});
	}

	/**
	 * Needs mDream set; only called from the detail callback.
	 */
	private void refreshDreamDetail()
	{
		setTitle(mDream.getTitle());
		mTvDreamTitle.setText(mDream.getTitle());
		mTvDreamSlogan.setText(mDream.getSlogan());
		ImageLoader.getInstance().displayImage(mDream.getOwner().getAvatar(),mIvAvatar);
		mTvNickName.setText(mDream.getOwner().getNickName());

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		// The update time goes into Date(long) as epoch milliseconds, and the pattern formats it
		// in the device's default time zone.
		Date date = new Date(mDream.getUpdateTime());
		String updateTime = sdf.format(date);

		mTvDreamUpdateTime.setText(updateTime);

		// The same count is written to both action rows so they agree whichever one is visible.
		mTvFavour.setText(mDream.getFavourCount() + "");
		mTvHeaderFavour.setText(mDream.getFavourCount() + "");

		mEtComment.setHint("@" + mDream.getTitle());
		// Each reload resets the draft target to the dream itself.
		mToSaveComment.setTaskId(0);
		mToSaveComment.setParentId(0);
		mToSaveComment.setReplyId(0);
	}

	private void refreshCommentColumn() {
		// The count is the size of the list last returned by getAllComments.
		String numStr = getResources().getString(R.string.total_num, mCommentList.size());
		mTvCommentTotalNum.setText(numStr);
	}

	@Override
	public void onClick(View v) {
		// Both action rows use the same ids, so matching by id handles either copy. The comment
		// tip and send button are matched by reference.
		if (v.getId() == R.id.rlQuote) {
			startActivity(new Intent(getActivity(), DreamOnekeyQuoteActivity.class));
		} else if (v.getId() == R.id.rlFavour) {
			// Uses mDreamId, not mDream, so it works before the detail has loaded.
			favour(mDreamId);
		} else if (v.getId() == R.id.llAddFriend) {
			addFriend();
		} else if (v.getId() == R.id.rlShare) {
			// Sharing needs mDream for its ids and title, so taps before the detail loads are
			// ignored.
			if (mDream != null) {
				showShare();
			}
		} else if (v == mTvCommentTip) {
			if (mDream != null) {
				mEtComment.setHint("@" + mDream.getTitle());
			}
			// Tapping the comment tip points the draft back at the dream itself.
			mToSaveComment.setTaskId(0);
			mToSaveComment.setParentId(0);
			mToSaveComment.setReplyId(0);
		} else if (v == mBtnComment) {
			String comment = mEtComment.getText().toString();
			// The draft target is not reset after sending; it holds until another tap or a detail
			// reload.
			saveComment(mDreamId, mToSaveComment.getTaskId(), mToSaveComment.getParentId(),mToSaveComment.getReplyId(), comment);
		}
	}

	private void addFriend()
    {
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception
            {
                int userId = UserManager.getInstance().getUserService().getCurrentUser().getUserId();
                // The current user sends a request to the dream's owner. This reads mDream inside
                // execute.
                return UserManager.getInstance().getUserService().addFriend(userId,mDream.getOwner().getUserId());
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result)
            {
				// The Boolean is not checked: any successful call shows the pending-request toast,
				// and a failure is silent.
				ToastHelper.toast("请求已发送，请等待对方同意");
            }
            @Override
            public void onFail(Exception e)
            {
            }
        });

    }

	private void saveComment(final int dreamId,final int taskId,final int parentId,final int replyId, final String comment) {

		// Null or empty text is dropped with no request and no message.
		if(comment == null || comment.isEmpty()){
			return ;
		}

		postCommand(new RequestCommand<Boolean>() {
			@Override
			public Boolean execute() throws Exception {

				return DreamManager.getInstance().getDreamService().saveComment(dreamId, taskId, parentId, replyId, comment);
			}
		}, new CommandCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean result) {
				// On false the typed text is kept so the user can resend it.
				if (!result) {
					ToastHelper.toast("评论失败!");
					return;
				}
				mEtComment.getText().clear();

				// The whole comment list is fetched again rather than appending locally, so the
				// new comment shows with the server's ids.
				getAllComments(mDreamId);
			}

			@Override
			public void onFail(Exception e) {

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
				mDream = result;
				refreshDreamDetail();

				// Comments are requested here, and their callback reads mTaskList to attach task
				// titles.
				getAllComments(mDreamId);

				mTaskList = mDream.getTaskList();
				mTaskListAdapter.setData(mTaskList);
				// Every group is expanded, and the listener below consumes group clicks, so groups
				// cannot be collapsed.
				for(int i = 0; i < mTaskList.size(); i++) {
					mElvTaskList.expandGroup(i);
				}

				mElvTaskList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v,
												int groupPosition, long id) {
						// Returning true marks the click as handled, which blocks the default
						// expand/collapse toggle.
						return true;
					}
				});
				mTaskListAdapter.notifyDataSetChanged();
			}
			@Override
			public void onFail(Exception e) {
				// mDream stays null on failure, so share taps keep being ignored.
				ToastHelper.toast("失败!");
			}
		});
	}

	//全部评论
	private void getAllComments(final int dreamId) {
		postCommand(new RequestCommand<List<Comment>>() {
			@Override
			public List<Comment> execute() throws Exception {
				return DreamManager.getInstance().getDreamService().getAllComments(dreamId,0);
			}
		}, new CommandCallback<List<Comment>>() {
			@Override
			public void onSuccess(List<Comment> result) {
				mCommentList = result;
				for(int i = 0; i < mCommentList.size(); i++) {
					// Each comment gets the current task list through setTaskTitle before the
					// adapter shows it.
					mCommentList.get(i).setTaskTitle(mTaskList);
				}
				mCommentListAdaptar.setData(mCommentList);
				mCommentListAdaptar.notifyDataSetChanged();
				refreshCommentColumn();
			}
			@Override
			public void onFail(Exception e) {

			}
		});
	}

	private void favour(final int dreamId) {
		postCommand(new RequestCommand<Integer>() {
			@Override
			public Integer execute() throws Exception {
				return DreamManager.getInstance().getDreamService().favourDream(dreamId);
			}
		}, new CommandCallback<Integer>() {
			@Override
			public void onSuccess(Integer result) {
				// A result of 0 or more is the new favour count and goes to both rows; for
				// example, 12 shows "12". A negative value is reported as a failure.
				if(result.intValue() >= 0) {
					mTvFavour.setText(result.intValue() + "");
					mTvHeaderFavour.setText(result.intValue() + "");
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

	private void showShare() {
		// The sharing library is initialised on every share, before the share dialog is built.
		ShareSDK.initSDK(getContext());
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		String token = UserManager.getInstance().getUserService().getCurrentUser().getToken();
		int userId = UserManager.getInstance().getUserService().getCurrentUser().getUserId();
		// 分享链接的签名
		String key = MD5.getMD5(token + userId + mDream.getId() + "SHARE_SALT_PLACEHOLDER");

		// This one url serves below as the title link, the content link and the site link.
		String url = "http://share.dream.example:9999/share.html?id=" + mDream.getId() + "&sec=" + key;

		// title标题
		String title = getResources().getString(R.string.dream_show) + "--" + mDream.getTitle();
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText(mDream.getSlogan());
		oks.setImageUrl(mDream.getCover());
		oks.setUrl(url);
		oks.setComment(mDream.getSlogan());
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(getContext());
	}
}
