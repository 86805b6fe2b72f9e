/*
 * Binds participants' task focus entries into list rows. Each row shows avatar, nickname, alarm
 * icons, remind time, description, a read-only image grid, update time, favour count and a nested
 * comment list. getView follows the holder pattern: child views are looked up only when a row is
 * inflated and are reused through the view tag, so each bind must set every view's content and
 * visibility in both branches. Taps on the favour count and on the comment button both go to the
 * single IOnClickListener with the position and the tapped view, and the receiver tells them apart
 * by the view. Data is held by reference, and no method here calls notifyDataSetChanged.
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
import com.welvilin.welvilin.model.TaskFocusInfo;
import com.welvilin.welvilin.ui.activity.PhotoViewActivity;
import com.welvilin.welvilin.ui.view.ListViewForScrollView;
import com.welvilin.welvilin.ui.view.MultiGridView;
import com.welvilin.welvilin.ui.widget.CircleImageView;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ParticipantsTaskContentListAdapter extends BaseAdapter {

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Starts empty so getCount works before any data is supplied.
     */
    private List<TaskFocusInfo> mTaskFocusInfoList = new ArrayList<TaskFocusInfo>();

    public ParticipantsTaskContentListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void add(TaskFocusInfo focusInfo) {
        mTaskFocusInfoList.add(focusInfo);
    }

    public void add(List<TaskFocusInfo> taskFocusInfoList) {
        mTaskFocusInfoList.addAll(taskFocusInfoList);
    }

    public void setData(List<TaskFocusInfo> taskFocusInfoList) {
        // Stores the caller's list itself, so later add calls append to that same list.
        mTaskFocusInfoList = taskFocusInfoList;
    }

    @Override
    public int getCount() {
        return mTaskFocusInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTaskFocusInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflates and looks up children only when there is no recycled row. A recycled row gets
        // its holder back from the tag set below.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.participants_taskcontent_list_item, null);
            viewHolder.mIvAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.mTvNickname = (TextView) convertView.findViewById(R.id.tvNickName);
            viewHolder.mIvAlarmRepeat = (ImageView) convertView.findViewById(R.id.ivAlarmRepeat);
            viewHolder.mIvAlarmStatus = (ImageView) convertView.findViewById(R.id.ivAlarmStatus);
            viewHolder.mTvRemindTime = (TextView) convertView.findViewById(R.id.tvTaskRemindTime);
            viewHolder.mTvTaskFocusInfoDesc = (TextView) convertView
                    .findViewById(R.id.tvTaskContentDesc);
            viewHolder.mGvTaskFocusInfoImages = (MultiGridView) convertView
                    .findViewById(R.id.gvTaskContentImages);
            viewHolder.mTvUpdateTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.mTvFavour = (TextView) convertView.findViewById(R.id.tvFavour);
            viewHolder.mIvCommentBtn = (ImageView) convertView.findViewById(R.id.ivCommentBtn);
            viewHolder.mlvCommentList = (ListViewForScrollView) convertView
                    .findViewById(R.id.lvTaskCommentList);
            // The holder stored here is what the else branch reads back for later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final TaskFocusInfo taskFocusInfo = mTaskFocusInfoList.get(position);
        // The avatar URL is loaded asynchronously with the shared display options from
        // ImageLoaderUtils.
        ImageLoader.getInstance().displayImage(taskFocusInfo.getAvatar(), viewHolder.mIvAvatar,
                ImageLoaderUtils.getImageOptions());
        viewHolder.mTvNickname.setText(taskFocusInfo.getNickName());
        // types 0 and 5 do not repeat; type 5 has its alarm off
        if (taskFocusInfo.getType() == 0
                || taskFocusInfo.getType() == 5) {
            viewHolder.mIvAlarmRepeat.setVisibility(View.GONE);
        } else {
            viewHolder.mIvAlarmRepeat.setVisibility(View.VISIBLE);
        }
        if (taskFocusInfo.getType() == 5) {
            viewHolder.mIvAlarmStatus.setImageResource(R.drawable.ic_alarm_off);
        } else {
            viewHolder.mIvAlarmStatus.setImageResource(R.drawable.ic_alarm_on);
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date remindDate = new Date(taskFocusInfo.getRemindTime());
        String remindTime = sdf1.format(remindDate);
        viewHolder.mTvRemindTime.setText(remindTime);
        // When StringUtils.isEmptyNull reports the description as empty, the view is hidden.
        // Otherwise it is shown with the text, and the explicit VISIBLE undoes a hide left on a
        // recycled row.
        if (StringUtils.isEmptyNull(taskFocusInfo.getDesc())) {
            viewHolder.mTvTaskFocusInfoDesc.setVisibility(View.GONE);
        } else {
            viewHolder.mTvTaskFocusInfoDesc.setVisibility(View.VISIBLE);
            viewHolder.mTvTaskFocusInfoDesc.setText(taskFocusInfo.getDesc());
        }

        // A new image adapter is built on every bind with editable false, so the grid shows
        // neither the add tile nor delete buttons.
        viewHolder.mGvTaskFocusInfoImages.setVisibility(View.VISIBLE);
        TaskContentAddImageListAdapter contentImageListAdapter = new TaskContentAddImageListAdapter(
                mContext, false); // 参与人不可以编辑照片等
        viewHolder.mGvTaskFocusInfoImages.setAdapter(contentImageListAdapter);
        // The image adapter ignores a null list, so an entry without images leaves the grid with
        // an empty list.
        contentImageListAdapter.setData(taskFocusInfo.getImages());
        // The tapped index is not used: the photo viewer always gets the whole image list under
        // the key photoList.
        viewHolder.mGvTaskFocusInfoImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putStringArrayListExtra("photoList", (ArrayList<String>)taskFocusInfo.getImages());
                mContext.startActivity(intent);
            }
        });

        // An update time of 0 or less hides the time view; a positive value is formatted the same
        // way as the remind time.
        if (taskFocusInfo.getUpdateTime() > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            Date date = new Date(taskFocusInfo.getUpdateTime());
            String time = sdf.format(date);
            viewHolder.mTvUpdateTime.setVisibility(View.VISIBLE);
            viewHolder.mTvUpdateTime.setText(time);
        } else {
            viewHolder.mTvUpdateTime.setVisibility(View.GONE);
        }

        // Concatenating with an empty string makes the count text. Passing the int to setText
        // directly would make Android treat it as a string resource id.
        viewHolder.mTvFavour.setText("" + taskFocusInfo.getFavourCount());
        viewHolder.mTvFavour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(position, v);
                }
            }
        });

        // Shares the callback with the favour count; the view argument tells the two taps apart.
        viewHolder.mIvCommentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onClick(position, v);
                }
            }
        });

        // A null or empty comment list hides the nested list. Otherwise a new
        // CommentListSimpleAdapter is attached on each bind.
        if (taskFocusInfo.getCommentList() != null && taskFocusInfo.getCommentList().size() > 0) {
            viewHolder.mlvCommentList.setVisibility(View.VISIBLE);
            CommentListSimpleAdapter adapter = new CommentListSimpleAdapter(mContext);
            viewHolder.mlvCommentList.setAdapter(adapter);
            adapter.setData(taskFocusInfo.getCommentList());
        } else {
            viewHolder.mlvCommentList.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Cached on the row through setTag, so the lookups in getView run once per inflated row.
     */
    class ViewHolder {

        private CircleImageView mIvAvatar;

        private TextView mTvNickname;

        private ImageView mIvAlarmRepeat;

        private ImageView mIvAlarmStatus;

        private TextView mTvRemindTime;

        private TextView mTvTaskFocusInfoDesc;

        private MultiGridView mGvTaskFocusInfoImages;

        private TextView mTvUpdateTime;

        private TextView mTvFavour;

        private ImageView mIvCommentBtn;

        private ListViewForScrollView mlvCommentList;
    }

    /**
     * Null until setOnClickListener runs, and while it is null, favour and comment taps do
     * nothing.
     */
    private IOnClickListener mClickListener;

    public interface IOnClickListener {

        public void onClick(int position, View view);

    }

    public void setOnClickListener(IOnClickListener clickListener) {
        mClickListener = clickListener;
    }
}
