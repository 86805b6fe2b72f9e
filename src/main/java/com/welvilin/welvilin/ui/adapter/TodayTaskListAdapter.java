/*
 * Shows Task items in swipeable rows built on BaseSwipeAdapter. generateView inflates a row layout
 * that contains the swipe layout slTaskItem, and fillValues writes one task's status colour, title
 * and remind time into that row. Status and remind status each pick a coloured shape. A tap on the
 * row body reports the position to the item listener, and a tap on the delete area reports it to
 * the delete listener. Both listeners are set together through setClickListener.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodayTaskListAdapter extends BaseSwipeAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing list; setData stores the caller's list reference rather than a copy.
	 */
	private List<Task> mTaskList = new ArrayList<Task>();

	public TodayTaskListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void add(Task task) {
		mTaskList.add(task);
	}

	public void add(List<Task> list) {
		mTaskList.addAll(list);
	}

	public void setData(List<Task> list) {
		mTaskList = list;
	}

	@Override
	public int getCount() {
		return mTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row uses the same swipe layout id, whatever the position.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.slTaskItem;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		// The row is inflated without a parent, so the inflater does not apply the layout params
		// of the XML root.
		View v = mInflater.inflate(R.layout.today_task_list_item, null);
		SwipeLayout sl = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// A new holder is built and the views are looked up on every fill; the holder is not
		// stored on the view.
		ViewHolder viewHolder = null;
		viewHolder = new ViewHolder();
		viewHolder.mIvStatus = (ImageView) convertView.findViewById(R.id.ivTaskStatus);
		viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tvTaskTitle);
		viewHolder.mTvRemindTime = (TextView) convertView.findViewById(R.id.tvTaskRemindTime);

		Task task = mTaskList.get(position);

		// Status 1 gives green, 0 gives pink, and any other value keeps the yellow default; for
		// example, status 2 shows yellow.
		int resourceId = R.drawable.shape_rectangle_yellow;
		if (task.getStatus() == 1)
			resourceId = R.drawable.shape_rectangle_green;
		else if (task.getStatus() == 0)
			resourceId = R.drawable.shape_rectangle_pink;
		viewHolder.mIvStatus.setImageResource(resourceId);

		viewHolder.mTvTitle.setText(task.getTitle());

		// remindTime is taken as epoch milliseconds and formatted in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		Date date = new Date(task.getRemindTime());
		String remindTime = sdf.format(date);
		viewHolder.mTvRemindTime.setText(remindTime);

		// The same colour rule is applied to the remind-time background using remindStatus: 1 is
		// green, 0 is pink, and anything else is yellow.
		resourceId = R.drawable.shape_rectangle_yellow;
		if (task.getRemindStatus() == 1)
			resourceId = R.drawable.shape_rectangle_green;
		else if (task.getRemindStatus() == 0)
			resourceId = R.drawable.shape_rectangle_pink;
		viewHolder.mTvRemindTime.setBackgroundResource(resourceId);

		// The listeners are set again on each fill, so they carry this call's position. A null
		// listener makes the tap do nothing.
		convertView.findViewById(R.id.llTaskItem).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null)
					mOnItemClickListener.onItemClick(position);
			}
		});
		convertView.findViewById(R.id.llTaskDelete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDelListener != null)
					mDelListener.onDel(position);
			}
		});
	}

	class ViewHolder {
		ImageView mIvStatus;
		TextView mTvTitle;
		TextView mTvRemindTime;
	}

	private IonItemClickListener mOnItemClickListener;
	private IDelListener mDelListener;

	public interface IonItemClickListener {
		public void onItemClick(int position);
	}

	public interface IDelListener {
		public void onDel(int position);
	}

	/**
	 * Both listeners are replaced at once; passing null for either one turns off that tap.
	 */
	public void setClickListener(IonItemClickListener onItemClickListener, IDelListener delListener) {
		this.mOnItemClickListener = onItemClickListener;
		this.mDelListener = delListener;
	}
}
