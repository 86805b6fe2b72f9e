/*
 * Feeds a sticky-header, letter-indexed list of users, each row showing an avatar and a nickname.
 * swapData stores the full list and copies its entries into a display list. filter rebuilds the
 * display list by matching nickname or letter. Both then run the overridden notifyDataSetChanged,
 * which works out each section's first row before it refreshes the list view. Headers group users
 * by the first character of each user's index.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FriendListAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer
{

    /**
     * Fast-scroll section titles: "#" at index 0 collects unmatched indexes, and A to Z are at 1
     * to 26. The array is static and is returned as is by getSections.
     */
    private static String[] mSections =
            { "#", "A", "B", "C", "D", "E", "F",
              "G", "H", "I", "J", "K", "L", "M",
              "N", "O", "P", "Q", "R", "S", "T",
              "U", "V", "W", "X", "Y", "Z" };

    /**
     * Full user list, kept by reference as given to swapData.
     */
    private List<User> mData = new ArrayList<User>();

    /**
     * Users currently shown. Every position-based method and the section table read this list.
     */
    private List<User> mDisplayData = new ArrayList<User>();

    private Context mContext;

    /**
     * Last text passed to filter.
     */
    private String mFilter;

    /**
     * Display position where each section starts. An empty section holds the previous section's
     * start, and -1 means no earlier rows. The array is null until notifyDataSetChanged first
     * runs.
     */
    private int[] mPositions;

    public FriendListAdapter(Context context)
    {
        super();
        mContext = context;
    }

    public void swapData(List<User> data)
    {
        // A null list becomes an empty one. Later edits the caller makes to its list do not reach
        // the display list until swapData or filter runs again.
        mData = data == null ? new ArrayList<User>(): data;
        mDisplayData.clear();
        for (User person : mData)
        {
            mDisplayData.add(person);
        }
        notifyDataSetChanged();
    }

    public List<User> getData()
    {
        // Returns the live display list, not a copy.
        return mDisplayData;
    }

    @Override
    public int getCount()
    {
        return getData().size();
    }

    @Override
    public User getItem(int position)
    {
        return getData().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the position, so ids shift when a filter removes rows.
        return position;
    }

    public void filter(String filter)
    {
        mFilter = filter;
        mDisplayData.clear();
        // An empty string shows all users. Other text keeps users whose nickname or letter
        // contains it, with a case-sensitive match. For example, "an" keeps a nickname containing
        // "an" but not one containing only "An".
        if ("".equals(filter))
        {
            for (User person : mData)
            {
                mDisplayData.add(person);
            }
        }
        else
        {
            for (User person : mData)
            {
                if (person.getNickName().contains(mFilter) || person.getLetter().contains(mFilter))
                    mDisplayData.add(person);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        TextView headerText;
        if (convertView == null)
        {
            // Reuses the contact header layout. Its TextView is cached in the tag so that recycled
            // headers skip the lookup.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item_header, null);
            headerText = (TextView) convertView.findViewById(R.id.headtext);
            convertView.setTag(headerText);
        }
        else
        {
            headerText = (TextView) convertView.getTag();
        }
        headerText.setText(getItem(position).getHeader());
        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Users whose getIndex() starts with the same character share a header. For example, "Z"
        // gives id 90. An empty index would make charAt throw.
        return getItem(position).getIndex().charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.friend_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        // The avatar loads asynchronously, and the same call rebinds a recycled image view to the
        // new URL.
        ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avatar, ImageLoaderUtils.getImageOptions());
        holder.name.setText(user.getNickName());
        return convertView;
    }

    private class ViewHolder
    {
        public ImageView avatar;
        public TextView name;
    }

    @Override
    public void notifyDataSetChanged()
    {

        // The first pass stores each section's first display position. The second pass fills empty
        // sections from the previous one. Example: rows with indexes "#", B, B give "#"=0, A=0,
        // B=1 and C to Z=1.
        int size = mSections.length;
        mPositions = new int[size];
        Arrays.fill(mPositions, -1);

        int position = 0;

        for (User user : getData())
        {
            int section = getSectionIndex(user.getIndex());
            if (mPositions[section] == -1)
            {
                mPositions[section] = position;
            }
            position++;
        }

        int lastPositon = -1;

        for (int i = 0; i < size; i++)
        {
            if (mPositions[i] == -1)
            {
                mPositions[i] = lastPositon;
            }
            lastPositon = mPositions[i];
        }

        // Runs last so the list view reads the new positions.
        super.notifyDataSetChanged();

    }

    /**
     * 根据首字母获取对应的section下标
     *
     * @param firstWord
     * @return
     */
    public int getSectionIndex(final String firstWord)
    {
        // Compares the whole index string, ignoring case. "k" gives 11, and anything that is not
        // exactly one letter gives 0.
        final int size = mSections.length;
        for(int i = 0 ; i < size ; i ++)
        {
            if (mSections[i].equalsIgnoreCase(firstWord))
            {
                return i;
            }
        }
        //未匹配时归入"#"
        return 0;
    }

    @Override
    public Object[] getSections()
    {
        return mSections;
    }

    /**
     * 获取section第一个条目的位置
     *
     * @param section
     * @return
     */
    @Override
    public int getPositionForSection(int section)
    {
        // Out-of-range sections give -1. In-range sections also give -1 when no rows exist up to
        // them.
        if(section >= 0 && section < mSections.length){
            return mPositions[section];
        }else {
            return -1;
        }
    }

    @Override
    public int getSectionForPosition(int position)
    {
        return 0;
    }
}
