/*
 * Lists pending friend requests. setData supplies the users, and getView fills each recycled row
 * with the avatar through the shared ImageLoader and the nickname. A tap on a row's agree button
 * passes that row's position to the registered listener.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per incoming friend request: avatar, nickname and an agree button that reports the row's
 * position.
 */
public class FriendAddRequestListAdapter extends BaseAdapter {

    private List<User> mData = new ArrayList<User>();

    private Context mContext;

    private IBtnAgreeOnClickListener mListener;

    public FriendAddRequestListAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<User> data) {
        // Does not call notifyDataSetChanged, so the list shows the new users only after the
        // caller triggers a refresh; a null list would fail in getCount.
        mData = data;
    }

    public void setBtnOnClickListener(IBtnAgreeOnClickListener l) {
        mListener = l;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public User getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // First use of this row view: look up the three children once and store them in the
            // tag, so later recycles skip findViewById.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_add_request_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.btnAgree = (Button) convertView.findViewById(R.id.btnAgree);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, ImageLoaderUtils.getImageOptions());
        holder.name.setText(user.getNickName());
        // A fresh listener is set on each bind, because a recycled button would otherwise still
        // report the position of the row it showed before.
        holder.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setBtnOnClickListener is called are ignored.
                if (mListener != null) {
                    mListener.onClick(position);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView avatar;
        TextView name;
        Button btnAgree;
    }

    /**
     * Receives the adapter position of the tapped row; getItem(position) returns its user.
     */
    public interface IBtnAgreeOnClickListener {
        void onClick(int position);
    }
}
