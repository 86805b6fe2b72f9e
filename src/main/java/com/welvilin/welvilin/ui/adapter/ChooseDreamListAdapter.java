/*
 * Adapter that feeds a list of Dream rows, each showing a cover image, a title and a slogan, using
 * the view-holder pattern. add appends to the list currently held, while setData swaps in the
 * caller's list reference, so later add calls change that caller's list. None of the methods calls
 * notifyDataSetChanged, so callers must do that after changing data.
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
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChooseDreamListAdapter extends BaseAdapter {
	private List<Dream> mDatas = new ArrayList<Dream>();

	private LayoutInflater mInflater;
	private Context mContext;

	public ChooseDreamListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void add(Dream data) {
		mDatas.add(data);
	}
	
	public void add(List<Dream> dreamList) {
		mDatas.addAll(dreamList);
	}
	
	public void setData(List<Dream> datas) {
		mDatas = datas;
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// Views are inflated and looked up once per recycled row, and the holder is cached in the
		// view's tag for later binds.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.choose_dream_list_item, null);

			viewHolder.ivDreamCover = (ImageView) convertView
					.findViewById(R.id.ivDreamCover);
			viewHolder.tvDreamTitle = (TextView) convertView
					.findViewById(R.id.tvDreamTitle);
			viewHolder.tvDreamSlogan = (TextView) convertView
					.findViewById(R.id.tvDreamSlogan);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		String dreamCoverUrl = mDatas.get(position).getCover();
		// For an empty or null cover, any pending load on this recycled ImageView is cancelled
		// first. Without that, an image requested for an earlier row could land on top of the
		// placeholder.
		if(!StringUtils.isEmptyNull(dreamCoverUrl)) {
			ImageLoader.getInstance().displayImage(dreamCoverUrl,
					viewHolder.ivDreamCover, ImageLoaderUtils.getImageOptions());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivDreamCover);
			viewHolder.ivDreamCover.setImageResource(R.drawable.bg_default_loading);
		}
		// Title and slogan fall back to "" so a recycled row never keeps the previous item's text.
		if(mDatas.get(position).getTitle() != null) {
			viewHolder.tvDreamTitle.setText(mDatas.get(position).getTitle());
		} else {
			viewHolder.tvDreamTitle.setText("");
		}
		if(!StringUtils.isEmptyNull(mDatas.get(position).getSlogan())) {
			viewHolder.tvDreamSlogan.setText(mDatas.get(position).getSlogan());
		} else {
			viewHolder.tvDreamSlogan.setText("");
		}
		
		return convertView;
	}

	class ViewHolder {
		ImageView ivDreamCover;
		TextView tvDreamTitle;
		TextView tvDreamSlogan;
	}
}
