/*
 * Adapter for Comment rows that shows the commenter's avatar, the text, a formatted time and the
 * related task title. Rows are recycled through a ViewHolder kept in each view's tag. Tapping a
 * row's comment button passes that row's position to IonCommentBtnClickListener, whose onClick
 * takes an int, unlike View.OnClickListener. As in the other adapters, add appends, setData
 * replaces the list reference, and the caller refreshes the list.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Comment;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	private List<Comment> mCommentList = new ArrayList<Comment>();
	
	private IonCommentBtnClickListener mOnCommentBtnClickListener;

	private LayoutInflater mInflater;
	private Context mContext;

	public CommentListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void add(Comment data) {
		mCommentList.add(data);
	}
	
	public void add(List<Comment> dataList) {
		mCommentList.addAll(dataList);
	}
	
	public void setData(List<Comment> datas) {
		mCommentList = datas;
	}
	
	@Override
	public int getCount() {
		return mCommentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.comment_list_item, null);
			viewHolder.ivAvatar = (ImageView) convertView
					.findViewById(R.id.ivCommenterAvatar);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvCommentContent);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvCommentTime);
			viewHolder.ivCommentBtn = (ImageView) convertView
					.findViewById(R.id.ivCommentBtn);
			viewHolder.tvCommentObj = (TextView) convertView
					.findViewById(R.id.tvCommentObject);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Comment comment = mCommentList.get(position);
		// getCommenter() must be non-null here.
		String avatarUrl = comment.getCommenter().getAvatar();
		
		// The avatar URL is passed to ImageLoader as is, without the empty check that the
		// dream-choice adapter applies to covers.
		ImageLoader.getInstance().displayImage(avatarUrl,
				viewHolder.ivAvatar, ImageLoaderUtils.getImageOptions());

		viewHolder.tvContent.setText(comment.getContent());

		// getTime() is read as epoch milliseconds and formatted in the default time zone. In UTC,
		// a time of 0 shows as "1970.01.01 00:00". A new formatter is created for each bound row.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date = new Date(comment.getTime());
		String time = sdf.format(date);
		viewHolder.tvTime.setText(time);
		
		viewHolder.tvCommentObj.setText(comment.getTaskTitle());
		// The listener is replaced on every bind, so the captured position always matches the
		// comment now shown. Clicks are ignored until setClickListener provides a listener.
		viewHolder.ivCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnCommentBtnClickListener != null) {
					mOnCommentBtnClickListener.onClick(position);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		ImageView ivAvatar;
		TextView tvContent;
		TextView tvTime;
		ImageView ivCommentBtn;
		TextView tvCommentObj;
	}
	
	public void setClickListener(IonCommentBtnClickListener l) {
		mOnCommentBtnClickListener = l;
	}
	
	public interface IonCommentBtnClickListener {
		public void onClick(int position);
	}
}
