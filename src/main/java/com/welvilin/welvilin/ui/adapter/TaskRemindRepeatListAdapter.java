/*
 * Lists the repeat options for a task reminder as text rows and highlights the row at mSelectIndex
 * with a blue background and white text. Rows are bound in getView, and row taps are forwarded
 * with their position to an IOnClickListener. The adapter never changes the selection itself, so
 * the owner calls setSelectIndex and refreshes the list.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvilin.welvilin.R;

import java.util.ArrayList;
import java.util.List;

public class TaskRemindRepeatListAdapter extends BaseAdapter{
	private List<String> mRepeatList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private Context mContext;
	private IOnClickListener mClickListener;
	/**
	 * Defaults to 0, so the first option is highlighted until setSelectIndex is called. An index
	 * outside the list highlights no row.
	 */
	private int mSelectIndex = 0;
	
	public TaskRemindRepeatListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
  	public void add(String repeat){
		mRepeatList.add(repeat);
	}
	
	public void add(List<String> repeatList){
		mRepeatList.addAll(repeatList);
	}
	
	public void setData(List<String> repeatList){
		// Keeps the caller's list by reference, so later add calls extend it.
		mRepeatList = repeatList;
	}
	
	/**
	 * Only stores the index; rows change colour the next time getView binds them.
	 */
	public void setSelectIndex(int index){
		mSelectIndex = index;
	}
	
	@Override
	public int getCount() {
		return mRepeatList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRepeatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.task_remind_repeat_list_item, null);
			viewHolder.tvRepeat = (TextView) convertView.findViewById(R.id.tvRepeat);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvRepeat.setText(mRepeatList.get(position));
		if(mSelectIndex == position){
		  viewHolder.tvRepeat.setBackgroundResource(R.drawable.shape_rectangle_blue);
		  viewHolder.tvRepeat.setTextColor(mContext.getResources().getColor(R.color.white));
		}else{
		  // A non-selected row gets both its background and its text colour reset, because a
		  // recycled row may have been the highlighted one.
		  viewHolder.tvRepeat.setBackgroundResource(R.color.white);
		  viewHolder.tvRepeat.setTextColor(mContext.getResources().getColor(R.color.grey_text));
		}
		// The listener is re-attached on each bind so a recycled row reports its current position.
		viewHolder.tvRepeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClickListener != null){
					mClickListener.onClick(position,v);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		private TextView tvRepeat;
	}
	
	public interface IOnClickListener{
		void onClick(int position, View view);
	}
	
	public void setOnClickListener(IOnClickListener clickListener){
		mClickListener = clickListener;
	}
}
