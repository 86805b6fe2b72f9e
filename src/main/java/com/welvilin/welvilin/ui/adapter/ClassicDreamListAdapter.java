/*
 * Adapter for classic Dream rows that draws the first four rows with their own background
 * drawables and shows each dream's title and slogan. A click on a row's inner item layout reaches
 * the IonItemClickListener set through setClickListener, identified only by position. The data
 * methods behave like the other list adapters: add appends, setData replaces the list reference,
 * and refreshing is left to the caller.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.model.Dream;

import java.util.ArrayList;
import java.util.List;

public class ClassicDreamListAdapter extends BaseAdapter {
	private List<Dream> mClassicDreamList = new ArrayList<Dream>();
	
	private IonItemClickListener mOnItemClickListener;

	private LayoutInflater mInflater;
	private Context mContext;

	public ClassicDreamListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void add(Dream data) {
		mClassicDreamList.add(data);
	}
	
	public void add(List<Dream> dataList) {
		mClassicDreamList.addAll(dataList);
	}
	
	public void setData(List<Dream> datas) {
		mClassicDreamList = datas;
	}

	@Override
	public int getCount() {
		return mClassicDreamList.size();
	}

	@Override
	public Object getItem(int position) {
		return mClassicDreamList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.classic_dream_list_item, null);
			
			viewHolder.mLlItemBg = (LinearLayout) convertView.findViewById(R.id.llClassicDreamItemBg);
			viewHolder.mLlItem = (LinearLayout) convertView.findViewById(R.id.llClassicDreamItem);
			viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tvClassicDreamTitle);
			viewHolder.mTvDesc = (TextView) convertView.findViewById(R.id.tvClassicDreamDes);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		int resBgId;
		// Positions 0 to 3 each get a distinct background. Any later position reuses the one for
		// position 0, so position 5 gets bg_classic_p.
		switch(position) {
		case 0:
			resBgId = R.drawable.bg_classic_p;
			break;
		case 1:
			resBgId = R.drawable.bg_classic_u;
			break;
		case 2:
			resBgId = R.drawable.bg_classic_s;
			break;
		case 3:
			resBgId = R.drawable.bg_classic_h;
			break;
		default:
			resBgId = R.drawable.bg_classic_p;
			break;
		}
		
		viewHolder.mLlItemBg.setBackgroundResource(resBgId);
		
		Dream classicDream = mClassicDreamList.get(position);
		viewHolder.mTvTitle.setText(classicDream.getTitle());
		viewHolder.mTvDesc.setText(classicDream.getSlogan());
		
		// A new listener is attached on every bind, capturing the current final position. It
		// replaces the listener left by this recycled view's previous row, so clicks report the
		// row that is actually shown.
		viewHolder.mLlItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setClickListener can be called after rows
				// are bound. With no listener set, clicks are ignored.
				if(mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(position);
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		private LinearLayout mLlItemBg;
		private LinearLayout mLlItem;
		private TextView mTvTitle;
		private TextView mTvDesc;
	}
	
	public void setClickListener(IonItemClickListener l) {
		mOnItemClickListener = l;
	}
	
	public interface IonItemClickListener {
		public void onItemClick(int position);
	}
}
