/*
 * Pager adapter over image URLs: each page is a new PhotoView that the shared ImageLoader fills,
 * added to the pager on instantiate and removed on destroy.
 */
package com.welvilin.welvilin.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welvilin.welvilin.ui.view.photoview.PhotoView;
import com.welvilin.welvilin.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One zoomable photo page per image URL.
 */
public class PhotoViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mPhotoList = new ArrayList<String>();

    public PhotoViewPagerAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list (no "photoList" extra) shows no pages.
     */
    public void setData(List<String> photoList) {
        mPhotoList = photoList == null ? new ArrayList<String>() : photoList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Zero after setData(null), so the pager then shows no pages.
        return mPhotoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are not reused; a new PhotoView is created each time the pager asks for a
        // position.
        PhotoView photoView = new PhotoView(mContext);
        ImageLoader.getInstance().displayImage(mPhotoList.get(position), photoView,
                ImageLoaderUtils.getImageOptions());
        // The view itself is returned as the page key, which is why isViewFromObject only compares
        // identity.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the PhotoView that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
