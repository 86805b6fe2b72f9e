/*
 * Shows tasks as expandable groups: each group row holds a title and a remind date, and each child
 * row holds one content entry of that task. The group count follows the task list and the child
 * count follows each task's contents. A task with no contents still gets one child row so it can
 * carry the comment button. A child row chooses how to show images by their count: a single cover
 * picture, a grid for several, or nothing. Image taps open PhotoViewActivity with the entry's
 * image list. The comment button on each group's last child reports the group position to an
 * IonCommentBtnClickListener.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Task;
import com.welvilin.welvilin.model.TaskContent;
import com.welvilin.welvilin.ui.activity.PhotoViewActivity;
import com.welvilin.welvilin.ui.view.MultiGridView;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TaskExpandableListAdapter extends BaseExpandableListAdapter{

	private Context mContext;
	/**
	 * Starts empty. The add and setData methods below don't notify the list view, so the owner
	 * refreshes it after changing data.
	 */
	private List<Task> mTaskList = new ArrayList<Task>();
	private LayoutInflater mLayoutInflater;
	private IonCommentBtnClickListener mOnCommentBtnClickListener;
    public TaskExpandableListAdapter(Context context){
    	mContext = context;
    	mLayoutInflater = LayoutInflater.from(mContext);
    }
    
    public void add(Task task){
    	mTaskList.add(task);
    }
    
    public void add(List<Task> taskList){
    	mTaskList.addAll(taskList);
    }
    
    public void setData(List<Task> taskList){
    	// Adopts the caller's list by reference, so later add calls grow that list too.
    	mTaskList = taskList;
    }
    
	@Override
	public int getGroupCount() {
		return mTaskList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A task with no contents reports one child: 0 contents gives 1, while 3 contents give 3.
		// This way the group still has a last child to carry the comment button.
		int contentSize = mTaskList.get(groupPosition).getContents().size();
		if(contentSize == 0){
			contentSize = 1;
		}
		return contentSize;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mTaskList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mTaskList.get(groupPosition).getContents().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		if(convertView == null){
			groupViewHolder = new GroupViewHolder();
			convertView  = mLayoutInflater.inflate(R.layout.task_list_task_item, null);
			groupViewHolder.mTvTaskIndex = (TextView) convertView.findViewById(R.id.tvTaskIndex);
			groupViewHolder.mTvTaskTitle = (TextView) convertView.findViewById(R.id.tvTaskTitle);
			groupViewHolder.mTvTaskRemindTime = (TextView) convertView.findViewById(R.id.tvTaskRemindTime);
			
			convertView.setTag(groupViewHolder);
		}else{
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		final Task task =  mTaskList.get(groupPosition);
		
		groupViewHolder.mTvTaskTitle.setText(task.getTitle());
	    // getRemindTime is treated as epoch milliseconds and printed as day / month / year in the
	    // default time zone, with no time of day.
	    SimpleDateFormat  sdf = new SimpleDateFormat("dd / MM / yyyy");	
	    final Date date = new Date(task.getRemindTime());
	    final String remindTime = sdf.format(date);
	    groupViewHolder.mTvTaskRemindTime.setText(remindTime);	
	    return convertView;
	}
	
	class GroupViewHolder{
	    private TextView mTvTaskIndex;
	    private TextView mTvTaskTitle;
	    private TextView mTvTaskRemindTime;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder childViewHolder;
		if(convertView == null){
            childViewHolder = new ChildViewHolder();
            
			convertView  = mLayoutInflater.inflate(R.layout.task_list_content_item, null);
			childViewHolder.mTvTaskContentDesc = (TextView) convertView.findViewById(R.id.tvTaskContentDesc);
			childViewHolder.mIvTaskContentCover = (ImageView) convertView.findViewById(R.id.ivTaskContentCover);
			childViewHolder.mGvTaskContentImages = (MultiGridView) convertView.findViewById(R.id.gvTaskContentImages); 
			childViewHolder.mIvCommentBtn = (ImageView) convertView.findViewById(R.id.ivCommentBtn);
			
			// The holder is cached on the row so recycled views skip the lookups.
			convertView.setTag(childViewHolder);
		}else{
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		// Zero contents means this call is drawing the placeholder child.
		int contentSize = mTaskList.get(groupPosition).getContents().size();
		if(contentSize > 0){
            final TaskContent taskContent = mTaskList.get(groupPosition).getContents().get(childPosition);
            
            if(StringUtils.isEmptyNull(taskContent.getDesc())){
            	childViewHolder.mTvTaskContentDesc.setVisibility(View.GONE);
            }else{
            	childViewHolder.mTvTaskContentDesc.setVisibility(View.VISIBLE);
            	childViewHolder.mTvTaskContentDesc.setText(taskContent.getDesc());
            }
            // Each branch sets the visibility of both the cover and the grid because a recycled
            // row may keep the previous entry's layout.
            if(taskContent.getImages().size() == 1){//显示cover
            	childViewHolder.mGvTaskContentImages.setVisibility(View.GONE);
            	// With exactly one image, the content's cover URL is displayed rather than the
            	// image entry itself, and the cover is hidden when that URL is null or empty.
            	final String imageUrl = taskContent.getCover();
            	if(StringUtils.isEmptyNull(imageUrl)){
               	 	childViewHolder.mIvTaskContentCover.setVisibility(View.GONE);
                }else{
               	 	childViewHolder.mIvTaskContentCover.setVisibility(View.VISIBLE);               	
	   				// Loading goes through Universal Image Loader's shared instance with the app's
	   				// common display options.
	   				ImageLoader.getInstance().displayImage(imageUrl, childViewHolder.mIvTaskContentCover,ImageLoaderUtils.getImageOptions());
		   			childViewHolder.mIvTaskContentCover.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext,PhotoViewActivity.class);
							intent.putStringArrayListExtra("photoList",(ArrayList<String>) taskContent.getImages());
							mContext.startActivity(intent);
						}
					});
                }
            }else if(taskContent.getImages().size() >1){//显示GridView
                childViewHolder.mIvTaskContentCover.setVisibility(View.GONE);
                childViewHolder.mGvTaskContentImages.setVisibility(View.VISIBLE);
		        TaskContentAddImageListAdapter contentImageListAdapter = new TaskContentAddImageListAdapter(mContext,false);
		        childViewHolder.mGvTaskContentImages.setAdapter(contentImageListAdapter);
		        contentImageListAdapter.setData(taskContent.getImages());
		        childViewHolder.mGvTaskContentImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent intent = new Intent(mContext,PhotoViewActivity.class);
						// The whole image list is passed under "photoList"; the tapped grid
						// position is not used.
						intent.putStringArrayListExtra("photoList",(ArrayList<String>) taskContent.getImages());
						mContext.startActivity(intent);
					}
		        });
            }else{//不显示
            	childViewHolder.mIvTaskContentCover.setVisibility(View.GONE);
            	childViewHolder.mGvTaskContentImages.setVisibility(View.GONE);
            }
		}else{
			childViewHolder.mTvTaskContentDesc.setVisibility(View.GONE);
			childViewHolder.mIvTaskContentCover.setVisibility(View.GONE);
			childViewHolder.mGvTaskContentImages.setVisibility(View.GONE);
		}
		
		// Only the last child of a group shows the dash line and the comment button. Its click
		// reports groupPosition, which is captured on each bind, so a recycled row reports the
		// group it currently belongs to.
		if(isLastChild){
			convertView.findViewById(R.id.vTaskContentDashLine).setVisibility(View.VISIBLE);
			childViewHolder.mIvCommentBtn.setVisibility(View.VISIBLE);
			childViewHolder.mIvCommentBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnCommentBtnClickListener != null){
						mOnCommentBtnClickListener.onClick(groupPosition);
					}
				}
			});
		}else{
			childViewHolder.mIvCommentBtn.setVisibility(View.GONE);
			convertView.findViewById(R.id.vTaskContentDashLine).setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
    class ChildViewHolder {
    	private TextView mTvTaskContentDesc;
        private ImageView mIvTaskContentCover;
        private MultiGridView mGvTaskContentImages; 
        private ImageView mIvCommentBtn;
    }

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows are not selectable, so taps are handled by the listeners on the cover, grid
		// and comment button.
		return false;
	}
	
    public interface IonCommentBtnClickListener{
    	/**
    	 * groupPosition is the index of the task whose comment button was tapped.
    	 */
    	void onClick(final int groupPosition);
    }
    public void setClickListener(IonCommentBtnClickListener clickListener){
    	mOnCommentBtnClickListener = clickListener;
    }
}
