/*
 * Binds a list of task content entries to rows that show an optional description, a grid of
 * images, an update time, and edit and delete controls. Entries arrive through add or setData and
 * are read back by position in getView, which reuses row views through a ViewHolder held in each
 * row's tag. Tapping any image opens PhotoViewActivity with that entry's image list. Edit and
 * delete taps go, with the row position, to the single IOnClickListener the owner sets.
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

public class TaskContentListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * Starts empty, so getCount is 0 before any data arrives. None of the mutators below call
	 * notifyDataSetChanged, so the owner has to trigger the redraw after changing data.
	 */
	private List<TaskContent> mTaskContentList = new ArrayList<TaskContent>();
	
	private IOnClickListener mClickListener;
	
	public TaskContentListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void add(TaskContent taskContent){
		mTaskContentList.add(taskContent);
	}
	
	public void add(List<TaskContent> taskContentList){
		mTaskContentList.addAll(taskContentList);
	}
	
	public void setData(List<TaskContent> taskContentList){
		// Keeps the caller's list itself rather than a copy, so later add calls append to that
		// same list.
		mTaskContentList = taskContentList;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.task_content_list_item, null);
			viewHolder.mTvTaskContentDesc = (TextView)convertView.findViewById(R.id.tvTaskContentDesc);
		    viewHolder.mGvTaskContentImages= (MultiGridView) convertView.findViewById(R.id.gvTaskContentImages); 
		    viewHolder.mIvEdit = (ImageView) convertView.findViewById(R.id.ivEdit);
		    viewHolder.mTvTime = (TextView) convertView.findViewById(R.id.tvTime);
		    viewHolder.mTvDel = (TextView) convertView.findViewById(R.id.tvDel);

			// The holder is stored on the row so a recycled convertView skips the findViewById
			// lookups.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TaskContent taskContent = mTaskContentList.get(position);
		// Visibility is set in both branches because a recycled row may still carry the previous
		// entry's state; a null or empty description hides the text.
		if(StringUtils.isEmptyNull(taskContent.getDesc())){
			viewHolder.mTvTaskContentDesc.setVisibility(View.GONE);
		}else{
			viewHolder.mTvTaskContentDesc.setVisibility(View.VISIBLE);
			viewHolder.mTvTaskContentDesc.setText(taskContent.getDesc());
		}
		
        // A fresh image adapter is built on every bind, so the grid does not keep showing a
        // recycled row's earlier images.
        TaskContentAddImageListAdapter contentImageListAdapter = new TaskContentAddImageListAdapter(mContext,false);
        viewHolder.mGvTaskContentImages.setAdapter(contentImageListAdapter);  
        contentImageListAdapter.setData(taskContent.getImages());
        
        viewHolder.mGvTaskContentImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
				Intent intent = new Intent(mContext,PhotoViewActivity.class);
				// The entry's whole image list is sent under "photoList"; the tapped grid position
				// is not passed on.
				intent.putStringArrayListExtra("photoList",(ArrayList<String>) taskContent.getImages());
				mContext.startActivity(intent);
			} 
        });
        
        // getUpdateTime is read as epoch milliseconds and shown in the device's default time zone
        // as year.month.day hour:minute.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy.MM.dd HH:mm");
        Date date = new Date(taskContent.getUpdateTime());
        String time = sdf.format(date);
        viewHolder.mTvTime.setText(time);
        
		// Edit and delete report through the same callback with the same position, so the listener
		// tells them apart by the view it receives. Position is captured anew on each bind, so a
		// recycled row reports its current index.
		viewHolder.mIvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClickListener != null){
					mClickListener.onClick(position, v);
				}
			}
		});
		
		viewHolder.mTvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mClickListener != null){
					mClickListener.onClick(position, v);
				}
			}
		});
		
		return convertView;
	}
	
	class ViewHolder{
		private TextView mTvTaskContentDesc;
		private MultiGridView mGvTaskContentImages;
		private ImageView mIvEdit;
		private TextView mTvTime;
		private TextView mTvDel;
	}
	
    public interface IOnClickListener{
    	/**
    	 * position is the row index in this adapter; view is the tapped edit icon or delete text.
    	 */
    	void onClick(final int position,View view);
    }
	
	public void setOnClickListener(IOnClickListener clickListener){
		mClickListener = clickListener;
	}
}
