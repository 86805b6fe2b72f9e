/*
 * Shows the user's own dreams in swipeable rows that reveal a delete action. generateView inflates
 * a row, and BaseSwipeAdapter calls fillValues on each bind to fill in the cover, title, slogan,
 * publish-scope label and new-comment marker. fillValues also attaches click handlers that pass
 * the row position to the listeners given through setOnClickListener. add and setData change the
 * backing list without notifying, so the caller has to call notifyDataSetChanged afterwards.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Dream;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyDreamListAdapter extends BaseSwipeAdapter
{
    /**
     * Backing list. setData swaps in the caller's list by reference.
     */
    private List<Dream> mDatas = new ArrayList<Dream>();

    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * Optional. When it is null, taps on the delete area do nothing.
     */
    private IDelListener mDelListener;

    /**
     * Optional. When it is null, taps on a row do nothing.
     */
    private IonItemClickListener mOnItemClickListener;

    public MyDreamListAdapter(Context context)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Receives the position, in the backing list, of the row whose delete area was tapped.
     */
    public interface IDelListener {
        void onDel(int position);
    }

    public interface IonItemClickListener {
        void onItemClick(int position);
    }

    public void add(Dream dream)
    {
        mDatas.add(dream);
    }

    public void add(List<Dream> dreams)
    {
        mDatas.addAll(dreams);
    }

    public void setData(List<Dream> dreams)
    {
        // The reference is kept without copying. A null list would make getCount throw.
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
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, which the swipe library uses to find the row's SwipeLayout.
        return R.id.slMyDreamItem;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = mInflater.inflate(R.layout.my_dream_list_item, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        return v;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        // A new holder is built on every bind, and the views are looked up again each time instead
        // of being cached in a tag.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivMyDreamCover = (ImageView) convertView.findViewById(R.id.ivMyDreamCover);
        viewHolder.tvMyDreamTitle = (TextView) convertView.findViewById(R.id.tvMyDreamTitle);
        viewHolder.tvMyDreamSlogan = (TextView) convertView.findViewById(R.id.tvMyDreamSlogan);
        viewHolder.tvMyDreamPublish = (TextView) convertView.findViewById(R.id.tvMyDreamPublish);
        viewHolder.ivNewCommentTip = (ImageView) convertView.findViewById(R.id.ivNewCommentTip);

        //梦想封面
        String cover = mDatas.get(position).getCover();
        // A non-empty cover loads asynchronously. Otherwise any pending load on this reused view
        // is cancelled, so a late image from the previous dream cannot replace the placeholder.
        if (!StringUtils.isEmptyNull(cover))
        {
            ImageLoader.getInstance().displayImage(cover, viewHolder.ivMyDreamCover, ImageLoaderUtils.getImageOptions());
        }
        else
        {
            ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivMyDreamCover);
            viewHolder.ivMyDreamCover.setImageResource(R.drawable.bg_default_loading);
        }
        //梦想名字
        if (null != mDatas.get(position).getTitle())
        {
            viewHolder.tvMyDreamTitle.setText(mDatas.get(position).getTitle());
        }
        else
        {
            viewHolder.tvMyDreamTitle.setText("");
        }

        //梦想Slogan
        if (!StringUtils.isEmptyNull(mDatas.get(position).getSlogan()))
        {
            viewHolder.tvMyDreamSlogan.setText(mDatas.get(position).getSlogan());
        }
        else
        {
            viewHolder.tvMyDreamSlogan.setText("");
        }

        // Publish type 1 maps to the self label, 2 to friends and 3 to public. Any other value,
        // such as 0, falls back to self.
        int publish_type_id = R.string.publish_self;
        int publishType = mDatas.get(position).getPublishType();
        switch (publishType) {
            case 1:
                publish_type_id = R.string.publish_self;
                break;
            case 2:
                publish_type_id = R.string.publish_friends;
                break;
            case 3:
                publish_type_id = R.string.publish_public;
                break;
            default:
                publish_type_id = R.string.publish_self;
                break;
        }
        // Passes a string resource id, so setText looks up the text.
        viewHolder.tvMyDreamPublish.setText(publish_type_id);

        // The marker shows only when there is at least one new comment, and it is hidden again on
        // recycled rows.
        if (mDatas.get(position).getNewCommentCount() > 0) {
            viewHolder.ivNewCommentTip.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivNewCommentTip.setVisibility(View.GONE);
        }

        // Handlers are reattached on every bind and capture this bind's position, so a recycled
        // row reports the position it currently shows.
        convertView.findViewById(R.id.llMyDreamItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
        
        convertView.findViewById(R.id.llMyDreamDelete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (null != mDelListener) {
                    mDelListener.onDel(position);
                }
            }
        });
    }

    class ViewHolder
    {
        ImageView ivMyDreamCover;
        TextView tvMyDreamTitle;
        TextView tvMyDreamSlogan;
        TextView tvMyDreamPublish;
        ImageView ivNewCommentTip;
    }

    /**
     * Both listeners are replaced together. Pass null to turn either one off.
     */
    public void setOnClickListener(IonItemClickListener itemClickListener, IDelListener delListener)
    {
        mOnItemClickListener = itemClickListener;
        mDelListener = delListener;
    }
}
