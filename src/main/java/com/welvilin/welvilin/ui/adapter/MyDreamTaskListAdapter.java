/*
 * Binds tasks into swipeable list rows. generateView inflates a fresh row, and fillValues fills it
 * from the task at that position: check state from status, title, formatted remind time, alarm
 * icons by type, and a new-comment tip when flush time is positive. Taps on the row body, delete
 * area, checkbox and tip each pass the position to one of four optional callbacks, installed
 * together through setClickListener, and every tap then closes that row's swipe layout. The list
 * is held by reference, and neither add method nor setData calls notifyDataSetChanged, so the
 * caller must refresh the list view after changing data.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyDreamTaskListAdapter extends BaseSwipeAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty so getCount and the add methods work before any setData call.
     */
    private List<Task> mTaskList = new ArrayList<Task>();

    public MyDreamTaskListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void add(Task task) {
        mTaskList.add(task);
    }

    public void add(List<Task> taskList) {
        mTaskList.addAll(taskList);
    }

    public void setData(List<Task> taskList) {
        // Keeps the caller's list itself, not a copy, so later add calls append to that same list.
        mTaskList = taskList;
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
        // The id is just the position, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id, whatever the position.
        return R.id.slTaskItem;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.my_dream_task_list_item, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        return v;
    }

    /**
     * Filled afresh on each fillValues call and never stored on the view, so each bind repeats the
     * findViewById lookups.
     */
    class ViewHolder {

        CheckBox mCkStatus;

        TextView mTvTitle;

        TextView mTvRemindTime;

        ImageView mIvAlarmRepeat;

        ImageView mIvAlarmStatus;

        LinearLayout llNewCommentTip;

    }

    @Override
    public void fillValues(final int position, final View convertView) {
        // Final so the click handlers below can close this row's swipe layout after dispatching.
        final SwipeLayout swipeLayout = (SwipeLayout) convertView
                .findViewById(getSwipeLayoutResourceId(position));
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mCkStatus = (CheckBox) convertView.findViewById(R.id.ckTaskStatus);
        viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tvTaskTitle);
        viewHolder.mTvRemindTime = (TextView) convertView.findViewById(R.id.tvTaskRemindTime);
        viewHolder.mIvAlarmRepeat = (ImageView) convertView.findViewById(R.id.ivAlarmRepeat);
        viewHolder.mIvAlarmStatus = (ImageView) convertView.findViewById(R.id.ivAlarmStatus);
        viewHolder.llNewCommentTip = (LinearLayout) convertView.findViewById(R.id.llNewCommentTip);

        Task task = mTaskList.get(position);

        // Only status 1 counts as done. Both branches set the box, so a reused row never keeps the
        // previous task's check state.
        if (task.getStatus() == 1) {
            viewHolder.mCkStatus.setChecked(true);
        } else {
            viewHolder.mCkStatus.setChecked(false);
        }
        viewHolder.mTvTitle.setText(task.getTitle());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // The remind time is taken as epoch milliseconds and formatted in the device's default
        // time zone.
        Date date = new Date(task.getRemindTime());
        String remindTime = sdf.format(date);
        viewHolder.mTvRemindTime.setText(remindTime);

        // types 0 and 5 do not repeat; type 5 has its alarm off
        if (task.getType() == 0 || task.getType() == 5) {
            viewHolder.mIvAlarmRepeat.setVisibility(View.GONE);
        } else {
            viewHolder.mIvAlarmRepeat.setVisibility(View.VISIBLE);
        }
        // Worked cases: type 0 hides the repeat icon and shows alarm on; type 5 hides the repeat
        // icon and shows alarm off; any other type, such as 3, shows the repeat icon and alarm on.
        if (task.getType() == 5) {
            viewHolder.mIvAlarmStatus.setImageResource(R.drawable.ic_alarm_off);
        } else {
            viewHolder.mIvAlarmStatus.setImageResource(R.drawable.ic_alarm_on);
        }

        // A flush time of 0 or less hides the tip.
        if (mTaskList.get(position).getFlushTime() > 0) {
            viewHolder.llNewCommentTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.llNewCommentTip.setVisibility(View.GONE);
        }

        // Handlers are set again on each bind, so they always carry the position that this row
        // currently shows.
        convertView.findViewById(R.id.llTaskItem).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
                swipeLayout.close();
            }
        });

        convertView.findViewById(R.id.llTaskDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDelListener != null) {
                    mDelListener.onDel(position);
                }
                swipeLayout.close();
            }
        });

        // A CheckBox toggles itself before its click listener runs, so isChecked gives the state
        // the user just chose.
        convertView.findViewById(R.id.ckTaskStatus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCheckListener != null) {
                    CheckBox cb = (CheckBox) convertView.findViewById(R.id.ckTaskStatus);
                    mCheckListener.onCheck(position, cb.isChecked());
                }
                swipeLayout.close();
            }
        });

        convertView.findViewById(R.id.llNewCommentTip).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNewTipListener != null) {
                    mNewTipListener.onTip(position);
                }
                swipeLayout.close();
            }
        });
    }

    /**
     * All four listeners stay null until setClickListener runs. A null listener is skipped, but
     * the swipe layout still closes.
     */
    private IonItemClickListener mOnItemClickListener;

    private IDelListener mDelListener;

    private ICheckListener mCheckListener;

    private INewTipListener mNewTipListener;

    public interface IonItemClickListener {

        public void onItemClick(int position);

    }

    public interface IDelListener {

        public void onDel(int position);

    }

    public interface ICheckListener {

        public void onCheck(int position, boolean isCheck);
    }

    public interface INewTipListener {

        public void onTip(int position);
    }

    /**
     * Replaces all four callbacks at once; passing null for one turns that one off.
     */
    public void setClickListener(IonItemClickListener itemClickListener, IDelListener delListener,
            ICheckListener checkListener, INewTipListener tipListener) {
        mOnItemClickListener = itemClickListener;
        mDelListener = delListener;
        mCheckListener = checkListener;
        mNewTipListener = tipListener;
    }

}
