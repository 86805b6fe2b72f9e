/*
 * Lets the user pick up to maxPicked photos from a grid of image paths. An optional take-photo
 * tile sits at position 0 and shifts every data index by one. mSelectedImage holds the picked
 * paths, and mSelectedHelper holds the holders that currently show a picked path, so single-pick
 * mode can uncheck them on screen. convert redraws each tile from mSelectedImage and installs a
 * tap handler that toggles selection, applies the limit, and reports the new count to the
 * CheckListener. The camera tile only calls takePhoto.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.utils.ToastHelper;

import java.util.LinkedList;
import java.util.List;

public class PhotoPickAdapter extends CommonAdapter<String> {

    /**
     * Public and live: getSelectedImageList returns this same list. Tap handling adds a path only
     * when it is absent.
     */
    public List<String> mSelectedImage = new LinkedList<String>();

    /**
     * Refilled as tiles are bound, because a recycled holder may move on to a different path.
     */
    public List<ViewHolder> mSelectedHelper = new LinkedList<ViewHolder>();
    // 最大可选择张数
    private int maxPicked;

    private Context mContext;

    /**
     * True unless the five-argument constructor turns it off.
     */
    private boolean showTakePhoto = true;// 是否显示第一个拍照的图标

    public PhotoPickAdapter(Context context, List<String> mDatas, int itemLayoutId, int max) {
        super(context, mDatas, itemLayoutId);
        this.maxPicked = max;
        this.mContext = context;
    }

    public PhotoPickAdapter(Context context, List<String> mDatas, int itemLayoutId, int max,
            boolean showTakePhoto) {
        super(context, mDatas, itemLayoutId);
        this.maxPicked = max;
        this.mContext = context;
        this.showTakePhoto = showTakePhoto;
    }

    @Override
    public int getCount() {
        // Example: with 5 paths and the camera tile, the count is 6; with null data it is 1 when
        // the tile is on and 0 when it is off.
        return mDatas != null ? (showTakePhoto ? mDatas.size() + 1 : mDatas.size())
                : (showTakePhoto ? 1 : 0);
    }

    @Override
    public String getItem(int position) {
        // With the camera tile, position 0 maps to an empty string and position 3 maps to mDatas
        // index 2. Without the tile, positions map straight to indexes.
        return showTakePhoto && position == 0 ? ""
                : mDatas != null ? (showTakePhoto ? mDatas.get(position - 1)
                        : mDatas.get(position)) : null;
    }

    @Override
    public void convert(final com.welvilin.welvilin.ui.adapter.ViewHolder helper, final String item) {
        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);
        if (helper.getPosition() == 0 && showTakePhoto) {// 拍照
            mImageView.setImageResource(R.drawable.pick_take_photo_selector);
            mSelect.setVisibility(View.GONE);
        } else {
            // The placeholder and unchecked mark are set before loading the URL, so a recycled
            // tile doesn't briefly show its old image or state.
            helper.setImageResource(R.id.id_item_image, R.drawable.bg_default_loading);
            helper.setImageResource(R.id.id_item_select, R.drawable.pick_photo_uncheck_selector);
            helper.setImageByUrl(R.id.id_item_image, item);
            mSelect.setVisibility(View.VISIBLE);
        }
        // Clears any tint left from this holder's previous path. The tint comes back at the end if
        // this path is picked.
        mImageView.setColorFilter(null);
        // The holder now shows item, so it is kept for single-pick resets only while item is picked.
        mSelectedHelper.remove(helper);

        // 设置ImageView的点击事件
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera tile only triggers takePhoto and leaves the selection and count
                // untouched.
                if (helper.getPosition() == 0 && showTakePhoto) {
                    if (mListener != null) {
                        mListener.takePhoto();
                    }
                    return;
                }

                // 已经选择过该图片
                if (mSelectedImage.contains(item)) {
                    mSelectedImage.remove(item);
                    mSelectedHelper.remove(helper);
                    mSelect.setImageResource(R.drawable.pick_photo_uncheck_selector);
                    mImageView.setColorFilter(null);
                } else {
                    // 未选择该图片
                    if (maxPicked == 1) { // 只能选择一张图片的情况下，先清除其它已经选中的项
                        mSelectedImage.clear();
                        for (ViewHolder helper : mSelectedHelper) {
                            ((ImageView) helper.getView(R.id.id_item_select))
                                    .setImageResource(R.drawable.pick_photo_uncheck_selector);
                            ((ImageView) helper.getView(R.id.id_item_image)).setColorFilter(null);
                        }
                        mSelectedHelper.clear();
                    } else if (mSelectedImage.size() >= maxPicked) {
                        ToastHelper.toast("最多只能选择" + maxPicked + "张");
                        return;
                    }

                    mSelectedImage.add(item);
                    mSelect.setImageResource(R.drawable.pick_photo_check_selector);
                    mImageView.setColorFilter(Color.parseColor("#77000000"));
                    mSelectedHelper.add(helper);
                }
                // Reports the count after both picks and unpicks.
                if (mListener != null) {
                    mListener.check(mSelectedImage.size());
                }

            }
        });

        // 已经选择过的显示选中效果
        if (mSelectedImage.contains(item)) {
            mSelect.setImageResource(R.drawable.pick_photo_check_selector);
            mImageView.setColorFilter(Color.parseColor("#77000000"));
            mSelectedHelper.add(helper);
        }
    }

    /**
     * Returns the live list, not a copy, so later taps change what the caller holds.
     */
    public List<String> getSelectedImageList() {
        return mSelectedImage;
    }

    private CheckListener mListener;

    public interface CheckListener {

        // 选择图片后的回调
        public void check(int selectItemCount);

        // 拍照
        public void takePhoto();
    }

    /**
     * Without a listener, camera taps do nothing and count changes go unreported.
     */
    public void setCheckListener(CheckListener lis) {
        mListener = lis;
    }

}
