/*
 * Fills a flat list of task summary rows from ViewTask items: index, title, creation time, an
 * optional content description and an optional cover image. Data comes in through add or setData
 * and is bound in getView, which reuses row views via a ViewHolder held in each row's tag. The
 * adapter attaches no click listeners of its own.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.ViewTask;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Starts empty. Changing it doesn't notify the list, so the owner triggers the refresh.
	 */
	private List<ViewTask> mViewTaskList = new ArrayList<ViewTask>();
	
	public TaskListAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void add(ViewTask viewTask){
		mViewTaskList.add(viewTask);
	}
	
	public void add(List<ViewTask> viewTaskList){
		mViewTaskList.addAll(viewTaskList);
	}
	
	public void setData(List<ViewTask> viewTaskList){
		// Stores the caller's list itself, so later add calls append to it.
		mViewTaskList = viewTaskList;
	}
	
	@Override
	public int getCount() {
		return mViewTaskList.size();
	}

	@Override
	public Object getItem(int position) {
		return mViewTaskList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.task_list_item, null);
			
			viewHolder.mTvTaskIndex = (TextView) convertView.findViewById(R.id.tvTaskIndex);
			viewHolder.mTvTaskTitle = (TextView) convertView.findViewById(R.id.tvTaskTitle);
			viewHolder.mTvTaskCreateTime = (TextView) convertView.findViewById(R.id.tvTaskCreateTime);
			viewHolder.mTvTaskContentDesc = (TextView) convertView.findViewById(R.id.tvTaskContentDesc);
			viewHolder.mIvTaskContentCover = (ImageView) convertView.findViewById(R.id.ivTaskContentCover);
			viewHolder.mIvCommentBtn = (ImageView) convertView.findViewById(R.id.ivCommentBtn);
			
			// Caching the holder on the row lets recycled views skip findViewById.
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final ViewTask viewTask = mViewTaskList.get(position);
		
		// The stored index is zero-based and shown one-based, so index 0 reads "1". Appending ""
		// turns the int sum into text, because setText with an int would be read as a resource id.
		viewHolder.mTvTaskIndex.setText(viewTask.getIndex() + 1 + "");
		
		viewHolder.mTvTaskTitle.setText(viewTask.getTitle());

		SimpleDateFormat  sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");	
		// getCreateTime is taken as epoch milliseconds and formatted as year.month.day hour:minute
		// in the default time zone.
		Date date = new Date(viewTask.getCreateTime());
		String creatTime = sdf.format(date);
		viewHolder.mTvTaskCreateTime.setText(creatTime);
		
		// Both visibility branches are needed because a recycled row may carry the previous task's
		// state; a null or empty description hides the text.
		if(StringUtils.isEmptyNull(viewTask.getContentDesc())){
			viewHolder.mTvTaskContentDesc.setVisibility(View.GONE);
		}else{
			viewHolder.mTvTaskContentDesc.setVisibility(View.VISIBLE);
			viewHolder.mTvTaskContentDesc.setText(viewTask.getContentDesc());
		}
		
        String contentCover = viewTask.getContentCover();
        if(StringUtils.isEmptyNull(contentCover)){
       	 	viewHolder.mIvTaskContentCover.setVisibility(View.GONE);
        }else{
       	 	viewHolder.mIvTaskContentCover.setVisibility(View.VISIBLE);
       	 	// The cover loads asynchronously through Universal Image Loader's shared instance with
       	 	// the app's common options; a null or empty cover hides the image view instead.
       	 	ImageLoader.getInstance().displayImage(contentCover, viewHolder.mIvTaskContentCover,ImageLoaderUtils.getImageOptions());
        }		
		
		return convertView;
	}
	
	class ViewHolder{
	    private TextView mTvTaskIndex;
	    private TextView mTvTaskTitle;
	    private TextView mTvTaskCreateTime;
	    private TextView mTvTaskContentDesc;
	    private ImageView mIvTaskContentCover;
	    private ImageView mIvCommentBtn;
	}
}
