/*
 * Binds a list of TaskContent entries to list rows. Each row shows the entry's description, a grid
 * of its images, its update time, and edit and delete controls. Callers fill the backing list
 * through add or setData, and the host list view then pulls rows through getCount and getView.
 * Tapping any image opens PhotoViewActivity with the entry's image list. Taps on the edit icon and
 * on the delete label both go to the single IOnClickListener, which tells them apart by the view
 * it receives.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.TaskContent;
import com.welvilin.welvilin.ui.activity.PhotoViewActivity;
import com.welvilin.welvilin.ui.view.MultiGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodayTaskContentListAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list for all rows; it starts empty, so getCount returns 0 before any data arrives.
	 * setData stores the caller's list reference, so later changes the caller makes to that list
	 * are read by this adapter.
	 */
	private List<TaskContent> mTaskContentList = new ArrayList<TaskContent>();

	public TodayTaskContentListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void add(TaskContent content) {
		mTaskContentList.add(content);
	}

	public void add(List<TaskContent> list) {
		mTaskContentList.addAll(list);
	}

	public void setData(List<TaskContent> list) {
		mTaskContentList = list;
	}

	@Override
	public int getCount() {
		return mTaskContentList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaskContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id; no field of TaskContent is used.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are inflated and looked up only for a new row. A recycled convertView brings its
		// ViewHolder back through the tag set below, which skips the findViewById calls.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.today_task_content_list_item, null);
			viewHolder.mTvTaskContentDesc = (TextView) convertView.findViewById(R.id.tvTaskContentDesc);
			viewHolder.mGvTaskContentImages = (MultiGridView) convertView.findViewById(R.id.gvTaskContentImages);
			viewHolder.mIvEdit = (ImageView) convertView.findViewById(R.id.ivEdit);
			viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.mTvDel = (TextView) convertView.findViewById(R.id.tvDel);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		final TaskContent taskContent = mTaskContentList.get(position);

		// A null or empty description hides the text view. The other branch must set VISIBLE
		// again, because a recycled row may still be GONE from an earlier entry.
		if (StringUtils.isEmptyNull(taskContent.getDesc()))
			viewHolder.mTvTaskContentDesc.setVisibility(View.GONE);
		else {
			viewHolder.mTvTaskContentDesc.setVisibility(View.VISIBLE);
			viewHolder.mTvTaskContentDesc.setText(taskContent.getDesc());
		}

		// A new image adapter is made on every bind, so a recycled row shows this entry's images
		// and not those of the entry it showed before.
		TaskContentAddImageListAdapter contentImageListAdapter = new TaskContentAddImageListAdapter(mContext, false);
		viewHolder.mGvTaskContentImages.setAdapter(contentImageListAdapter);
		contentImageListAdapter.setData(taskContent.getImages());
		viewHolder.mGvTaskContentImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, PhotoViewActivity.class);
				// The cast needs getImages to return an ArrayList at runtime. Every image of the
				// entry is sent, and the index of the tapped image is not passed.
				intent.putStringArrayListExtra("photoList", (ArrayList<String>) taskContent.getImages());
				mContext.startActivity(intent);
			}
		});

		// updateTime is taken as epoch milliseconds. It is formatted in the device's default time
		// zone as year.month.day hour:minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date = new Date(taskContent.getUpdateTime());
		String time = sdf.format(date);
		viewHolder.mTvTime.setText(time);

		// Edit and delete share one callback with the position captured at bind time. A tap does
		// nothing while no listener is set.
		viewHolder.mIvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null)
					mClickListener.onClick(position, v);
			}
		});

		viewHolder.mTvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null)
					mClickListener.onClick(position, v);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one row and is stored as that row view's tag.
	 */
	class ViewHolder {
		private TextView mTvTaskContentDesc;
		private MultiGridView mGvTaskContentImages;
		private ImageView mIvEdit;
		private TextView mTvTime;
		private TextView mTvDel;
	}

	private IOnClickListener mClickListener;

	public interface IOnClickListener {
		public void onClick(int position, View v);
	}

	/**
	 * Replaces any earlier listener. Rows bound earlier also use the new listener, because their
	 * click handlers read the field at tap time.
	 */
	public void setOnClickListener(IOnClickListener listener) {
		this.mClickListener = listener;
	}
}
