/*
 * Shows a list of dreams, each row with an optional cover, title, update time, follower count,
 * owner avatar, nickname and slogan. add and setData change the backing list without notifying, so
 * the caller has to call notifyDataSetChanged afterwards for the list to redraw. getView reuses
 * rows through a ViewHolder kept in the view tag, and it sets every field on each bind so recycled
 * rows show no stale values.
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
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.ui.widget.CircleImageView;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DreamListAdapter extends BaseAdapter
{
    /**
     * Backing list. setData swaps in the caller's list by reference.
     */
    private List<Dream> mDatas = new ArrayList<Dream>();

    private Context mContext;

    private LayoutInflater mInflater;

    public DreamListAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

    }

    public void add(Dream dream)
    {
        // No notification is sent here; the list view keeps its old count until
        // notifyDataSetChanged is called.
        mDatas.add(dream);
    }

    public void add(List<Dream> dreams)
    {
        mDatas.addAll(dreams);
    }

    public void setData(List<Dream> dreams)
    {
        // Replaces the list reference without copying. A null list would make getCount throw.
        mDatas = dreams;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, not a stable dream id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder;
        // The row is inflated and its child views are looked up only when there is no recycled
        // view. Otherwise the cached holder is taken from the tag.
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.dream_list_item, null);
            viewHolder.ivDreamCover = (ImageView) convertView.findViewById(R.id.ivDreamCover);
            viewHolder.tvDreamTitle = (TextView) convertView.findViewById(R.id.tvDreamTitle);
            viewHolder.tvDreamCreateTime = (TextView) convertView.findViewById(R.id.tvDreamCreateTime);
            viewHolder.tvDreamFollowerCount = (TextView) convertView.findViewById(R.id.tvDreamFollowerCount);
            viewHolder.ivOwnerAvatar = (CircleImageView) convertView.findViewById(R.id.ivOwnerAvatar);
            viewHolder.tvNickName = (TextView) convertView.findViewById(R.id.tvOwnerNickName);
            viewHolder.tvDreamSlogan = (TextView) convertView.findViewById(R.id.tvDreamSlogan);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //梦想封面
        String cover = mDatas.get(position).getCover();
        // A cover that isEmptyNull flags hides the image view entirely (GONE), so the row
        // collapses. Otherwise the view is made visible again before the asynchronous load, which
        // undoes a GONE left by a recycled row.
        if (StringUtils.isEmptyNull(cover))
        {
            viewHolder.ivDreamCover.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.ivDreamCover.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(cover, viewHolder.ivDreamCover, ImageLoaderUtils.getImageOptions());
        }
        //梦想名字
        if (null != mDatas.get(position).getTitle())
        {
            // A null title is replaced with an empty string so a recycled row does not keep the
            // previous dream's title.
            viewHolder.tvDreamTitle.setText(mDatas.get(position).getTitle());
        }
        else
        {
            viewHolder.tvDreamTitle.setText("");
        }

        //梦想更新时间
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
        // getUpdateTime is treated as epoch milliseconds. The pattern shows month, day and 24-hour
        // time with no year, and a new formatter is built on every bind.
        Date date = new Date(mDatas.get(position).getUpdateTime());
        String creatTime = sdf.format(date);
        viewHolder.tvDreamCreateTime.setText(creatTime);

        //关注的数量
        String followerCount = mContext.getResources().getString(R.string.dream_quote_count, mDatas.get(position).getFollowerCount());
        // The text comes from the dream_quote_count format string filled in with the follower
        // count.
        viewHolder.tvDreamFollowerCount.setText(followerCount);

        //梦想拥有者头像
        String avatar = mDatas.get(position).getOwner().getAvatar();
        // getOwner must not be null, or binding the row throws. The avatar uses the same display
        // options as the cover.
        ImageLoader.getInstance().displayImage(avatar, viewHolder.ivOwnerAvatar, ImageLoaderUtils.getImageOptions());

        //梦想拥有者名字
        if (null != mDatas.get(position).getOwner().getNickName())
        {
            // A null nickname becomes an empty string, which clears recycled text.
            viewHolder.tvNickName.setText(mDatas.get(position).getOwner().getNickName());
        }
        else
        {
            viewHolder.tvNickName.setText("");
        }

        //梦想Slogan
        if (null != mDatas.get(position).getSlogan())
        {
            // A null slogan becomes an empty string. An empty slogan is shown as it is.
            viewHolder.tvDreamSlogan.setText(mDatas.get(position).getSlogan());
        }
        else
        {
            viewHolder.tvDreamSlogan.setText("");
        }

        return convertView;
    }

    /**
     * Holds the row's child views so that a recycled view skips findViewById.
     */
    class ViewHolder
    {
        ImageView ivDreamCover;
        TextView tvDreamTitle;
        TextView tvDreamCreateTime;
        TextView tvDreamFollowerCount;

        TextView tvNickName;
        TextView tvDreamSlogan;
        CircleImageView ivOwnerAvatar;
    }
}
