/*
 * Adapter for classic Task rows that shows each task's title and referred count through the
 * view-holder pattern. Each row has two click targets, the item layout and the quote icon, and
 * each reports the bound position to its own listener interface. Both listeners are read at click
 * time, and a null listener silently ignores that target.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Task;

import java.util.ArrayList;
import java.util.List;

public class ClassicTaskListAdapter extends BaseAdapter {
	private List<Task> mClassicTaskList = new ArrayList<Task>();
	
	private IonItemClickListener mOnItemClickListener;
	private IonQuoteClickListener mOnQuoteClickListener;

	private LayoutInflater mInflater;
	private Context mContext;

	public ClassicTaskListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void add(Task data) {
		mClassicTaskList.add(data);
	}
	
	public void add(List<Task> dataList) {
		mClassicTaskList.addAll(dataList);
	}
	
	public void setData(List<Task> datas) {
		mClassicTaskList = datas;
	}

	@Override
	public int getCount() {
		return mClassicTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassicTaskList.get(position);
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
			convertView = mInflater.inflate(R.layout.classic_task_list_item, null);
			viewHolder.mLlItem = (LinearLayout) convertView.findViewById(R.id.llTaskItem);
			viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tvTaskTitle);
			viewHolder.mTvReferredCount = (TextView) convertView.findViewById(R.id.tvTaskInvolvedNum);
			viewHolder.mIvQuote = (ImageView) convertView.findViewById(R.id.ivQuote);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Task classicTask = mClassicTaskList.get(position);
		viewHolder.mTvTitle.setText(classicTask.getTitle());
		// The count is turned into a String because TextView.setText(int) would treat the number
		// as a resource id. A count of 12 shows as "12".
		viewHolder.mTvReferredCount.setText(classicTask.getReferredCount() + "");
		
		// Both listeners are rebound on every getView with the final position, so a recycled row
		// reports its current position rather than an old one.
		viewHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
		
		viewHolder.mIvQuote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnQuoteClickListener != null) {
					mOnQuoteClickListener.onQuoteClick(position);
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		private LinearLayout mLlItem;
		private TextView mTvTitle;
		private ImageView mIvQuote;
		private TextView mTvReferredCount;
	}
	
	/**
	 * Both listeners are replaced together. Passing null for one disables that click target and
	 * keeps the other.
	 */
	public void setClickListener(IonItemClickListener itemL, IonQuoteClickListener quoteL) {
		mOnItemClickListener = itemL;
		mOnQuoteClickListener = quoteL;
	}
	
	public interface IonItemClickListener {
		public void onItemClick(int position);
	}
	
	public interface IonQuoteClickListener {
		public void onQuoteClick(int position);
	}
}
