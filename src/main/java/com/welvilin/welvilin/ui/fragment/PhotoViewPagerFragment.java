/*
 * Shows a swipeable pager of photos whose paths or URLs come from the hosting activity's
 * "photoList" string-list extra and are handed to the pager adapter.
 */
package com.welvilin.welvilin.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.adapter.PhotoViewPagerAdapter;
import com.welvilin.welvilin.ui.view.photoview.HackyViewPager;

import java.util.List;

public class PhotoViewPagerFragment extends BaseFragment {

    public static final String TAG = PhotoViewPagerFragment.class.getSimpleName();

    private ViewPager mViewPager;
    private PhotoViewPagerAdapter mPagerAdapter;

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_photo_viewpager;
    }

    @Override
    protected void afterCreate(View root, Bundle savedInstanceState) {
        initFields();
    }

    void initFields() {
        // May be null when the extra is missing; it is passed to the adapter unchanged.
        List<String> photoList = getActivity().getIntent().getStringArrayListExtra("photoList");
        // The view is cast to HackyViewPager but kept as a plain ViewPager, since only setAdapter
        // is used.
        mViewPager = (HackyViewPager) findById(R.id.photoViewPager);
        mPagerAdapter = new PhotoViewPagerAdapter(getContext());
        mPagerAdapter.setData(photoList);
        mViewPager.setAdapter(mPagerAdapter);
    }

}
