/*
 * Feeds a sticky-header, letter-indexed contact list where each row has a check box for picking
 * contacts. swapData stores the full list and copies its entries into a display list. filter
 * rebuilds the display list from the full list. Both then run the overridden notifyDataSetChanged,
 * which works out the first row of each of the 27 sections before it refreshes the list view. A
 * row's check state is read from the list given by ChoisePersonDataSource and changed in place in
 * that list, and each change is then passed to the registered listener.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactListAdapter extends BaseAdapter implements StickyListHeadersAdapter,SectionIndexer
{
    /**
     * Called after a row's check box changes, with the chosen-contact list as it stands after the
     * change.
     */
    public interface OnContactSelectedListener
    {
        public void onSelected(List<Contact> currentContactList);
    }

    /**
     * bindView reads this list to set check marks and adds to or removes from it on each toggle.
     * The list must therefore be modifiable, and it must be the same instance on every call for
     * the choices to persist.
     */
    public interface ChoisePersonDataSource
    {
        public List<Contact> getChoisePersonList();
    }

    /**
     * Fast-scroll section titles: index 0 "#" collects every index that matches no letter, and
     * indexes 1 to 26 are A to Z. The array is static and shared, and getSections returns it as
     * is.
     */
    private static String[] mSections =
            { "#", "A", "B", "C", "D", "E", "F",
              "G", "H", "I", "J", "K", "L", "M",
              "N", "O", "P", "Q", "R", "S", "T",
              "U", "V", "W", "X", "Y", "Z" };

    /**
     * Full unfiltered list. swapData keeps the caller's reference here rather than a copy.
     */
    private List<Contact> mData = new ArrayList<Contact>();

    /**
     * Rows that are actually shown. getCount, getItem and the section positions all read this
     * list, and swapData and filter rebuild it from mData.
     */
    private List<Contact> mDisplayData = new ArrayList<Contact>();

    private Context mContext;

    /**
     * Last text passed to filter.
     */
    private String mFilter;

    private ChoisePersonDataSource mChoisePersonDataSource;

    private OnContactSelectedListener mOnContactSelectedListener;

    /**
     * For each section, the display position of its first row. An empty section holds the start of
     * the nearest earlier non-empty section, or -1 when there is none. The array stays null until
     * notifyDataSetChanged first runs.
     */
    private int[] mPositions;

    public ContactListAdapter(Context context, ChoisePersonDataSource choisePersonDataSource)
    {
        super();
        mContext = context;
        mChoisePersonDataSource = choisePersonDataSource;
    }

    public void swapData(List<Contact> data)
    {
        // A null list becomes an empty one. The list is kept by reference, so later caller edits
        // reach mData but not the display list until the next swapData or filter.
        mData = data == null ? new ArrayList<Contact>(): data;
        mDisplayData.clear();
        for (Contact person : mData)
        {
            mDisplayData.add(person);
        }
        // Runs the override, so mPositions is rebuilt before the list redraws.
        notifyDataSetChanged();
    }

    public void registerOnContactSelectedListener(OnContactSelectedListener onContactSelectedListener)
    {
        mOnContactSelectedListener = onContactSelectedListener;
    }

    /**
     * Returns the live display list itself, not a copy.
     */
    public List<Contact> getData()
    {
        return mDisplayData;
    }

    @Override
    public int getCount()
    {
        return getData().size();
    }

    @Override
    public Contact getItem(int position)
    {
        return getData().get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so a contact's id changes whenever filtering shifts the
        // rows.
        return position;
    }

    public void filter(String filter)
    {
        mFilter = filter;
        mDisplayData.clear();
        // An empty string restores every row. Any other text keeps contacts whose name or letter
        // contains it, and the match is case-sensitive. For example, "li" keeps a name containing
        // "li" but not one containing only "Li".
        if ("".equals(filter))
        {
            for (Contact person : mData)
            {
                mDisplayData.add(person);
            }
        }
        else
        {
            for (Contact person : mData)
            {
                if (person.getName().contains(mFilter) || person.getLetter().contains(mFilter))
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
            // The header view is inflated only when there is none to recycle. Its TextView is
            // cached in the tag, so reused headers skip findViewById.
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
        // Rows with the same first character of getIndex() share one header. For example, an index
        // of "A" gives id 65. An empty index would make charAt throw.
        return getItem(position).getIndex().charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;
        // ViewHolder pattern: child views are looked up once per inflated row and cached in the
        // tag for reuse.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_list_item, null);
            holder = new ViewHolder();
            holder.checkbox = (CheckBox) (convertView.findViewById(R.id.checkbox));
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        final Contact person = getItem(position);
        bindView(holder, person);
        return convertView;
    }

    private void bindView(final ViewHolder holder, final Contact person)
    {
        // The old listener is detached first. Without this, setChecked on a recycled row would
        // fire the listener bound to that row's previous contact and add or remove the wrong
        // person.
        holder.checkbox.setOnCheckedChangeListener(null);
        List<Contact> choisePerson = mChoisePersonDataSource.getChoisePersonList();
        // contains relies on Contact.equals to match the row's contact against the chosen list.
        if (choisePerson.contains(person))
        {
            holder.checkbox.setChecked(true);
        }
        else
        {
            holder.checkbox.setChecked(false);
        }
        holder.name.setText(person.getName());
        holder.phone.setText(person.getPhone());
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                List<Contact> choisePerson = mChoisePersonDataSource.getChoisePersonList();
                // The contact is removed before it is added back, so repeated check events never
                // leave duplicates, and unchecking removes it.
                choisePerson.remove(person);
                if (isChecked)
                {
                    choisePerson.add(person);
                }
                // The listener is optional; with none registered, the chosen list is still
                // updated.
                if (null != mOnContactSelectedListener)
                {
                    mOnContactSelectedListener.onSelected(choisePerson);
                }
            }
        });
    }

    private class ViewHolder
    {
        public CheckBox checkbox;
        public TextView name;
        public TextView phone;
    }

    @Override
    public void notifyDataSetChanged()
    {

        // The first pass records the display position of the first contact in each section. The
        // second pass copies the previous section's start into empty sections. Example: display
        // rows with indexes A, A, C give "#"=-1, A=0, B=0, C=2 and D to Z=2.
        int size = mSections.length;
        mPositions = new int[size];
        Arrays.fill(mPositions, -1);

        int position = 0;

        for (Contact person : getData())
        {
            int section = getSectionIndex(person.getIndex());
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

        // The base notification comes last, so the list view sees positions that are already up to
        // date.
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
        // Case-insensitive match of the whole index string against each title. "b" gives 2, while
        // "Ab", "" or a digit give 0, the "#" section.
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
        // A section out of range gives -1. A section in range can also give -1 when neither it nor
        // any earlier section has rows.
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
