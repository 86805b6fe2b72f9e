/*
 * Shows a grid of image paths, capped at maxNum (9 by default). In editable mode, an add tile
 * follows the last image while below the cap. Paths starting with http load their ".small" variant
 * through ImageLoader, and other paths load through LocalImageLoader. Delete buttons, shown only
 * in editable mode, remove an image and refresh the grid. Each getView inflates a new item view
 * without reusing convertView.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.welvilin.welvilin.utils.LocalImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaskContentAddImageListAdapter extends BaseAdapter
{

	private List<String> imgList = new ArrayList<>();

	private boolean editable = false;

	private Context cxt;

	private int maxNum = 9;

	public TaskContentAddImageListAdapter(Context cxt, boolean editable) {
		this.cxt = cxt;
		this.editable = editable;
	}

	/**
	 * A null list is ignored. Otherwise the caller's list is kept by reference and the grid
	 * refreshes.
	 */
	public void setData(List<String> dataList)
	{
		if (dataList != null)
		{
			this.imgList = dataList;
			notifyDataSetChanged();
		}
	}

	public void addData(String img) {
		// When the grid is full, the image is dropped without notice, but the grid still
		// refreshes.
		if (imgList.size() < maxNum) {
			imgList.add(img);
		}
		notifyDataSetChanged();
	}

	public void addData(List<String> list) {
		// All or nothing: with 7 images held and maxNum 9, adding 3 adds none, while adding 2 adds
		// both.
		if (imgList.size() + list.size() <= maxNum) {
			imgList.addAll(list);
		}
		notifyDataSetChanged();
	}

	public int getMaxNum() {
		return maxNum;
	}

	/**
	 * Neither trims the list nor refreshes, so the new cap applies at the next add or redraw.
	 */
	public void setMaxNum(int maxNum) {
		this.maxNum = maxNum;
	}

	public List<String> getImgList() { return imgList;}

	/**
	 * 是否需要显示新增的Item
	 */
	public boolean needShowAddItem() {
		// Example: editable with 4 images shows the add tile; with 9 images, or when not editable,
		// it does not.
		return editable && imgList.size() < maxNum;
	}

	@Override
	public int getCount()
	{
		// Example: editable with 4 images gives 5 cells; with 9 images, 9 cells.
		int count = imgList.size();
		if (needShowAddItem())
		{
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		// Always null; callers read images through getImgList.
		return null;
	}

	@Override
	public long getItemId(final int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = LayoutInflater.from(cxt).inflate(R.layout.task_content_add_image_list_item, null);
		ViewHodler vh = new ViewHodler();
		vh.ivItem = (ImageView) view.findViewById(R.id.item);
		vh.ivDel = (ImageView) view.findViewById(R.id.ivDel);

		// The add tile occupies the index right after the last image, which is only valid when
		// needShowAddItem holds.
		if (needShowAddItem() && position == imgList.size()) {
			vh.ivItem.setScaleType(ImageView.ScaleType.FIT_XY);
			vh.ivItem.setImageResource(R.drawable.ic_add_normal);
			vh.ivDel.setVisibility(View.GONE);
		} else {
			vh.ivItem.setScaleType(ImageView.ScaleType.CENTER_CROP);
			String imgPath = imgList.get(position);
			if (imgPath != null && imgPath.startsWith("http")) {
				// remote images are loaded in their small variant
				imgPath = imgPath + ".small";
				ImageLoader.getInstance().displayImage(imgPath, vh.ivItem, ImageLoaderUtils.getImageOptions());
			} else {
				LocalImageLoader.getInstance().loadImage(
						imgList.get(position), vh.ivItem);
			}

			if (editable) {
				vh.ivDel.setVisibility(View.VISIBLE);
			} else {
				vh.ivDel.setVisibility(View.GONE);
			}
		}

		// Removes the image at the position captured when the view was made. The refresh rebuilds
		// every view, so later taps use updated positions.
		vh.ivDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imgList.remove(position);
				notifyDataSetChanged();
			}
		});
		return view;
	}

	class ViewHodler
	{
		ImageView ivItem;
		ImageView ivDel;
	}
}
