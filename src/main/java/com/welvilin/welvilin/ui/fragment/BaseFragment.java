/*
 * Shared top bar setup for fragments. Subclasses call either initToolbar, which installs a support
 * Toolbar as the activity's action bar, or initActionbar, which fills a custom title view and back
 * button. On KitKat and later both turn on a translucent status bar, and both back buttons finish
 * the host activity. setTitle needs initActionbar to have found both of its views, and
 * showRightBtnLoading needs setRightBtn to have run first.
 */
package com.welvilin.welvilin.ui.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cm.iot.shareframe.framework.view.ShareframeFragment;
import com.welvilin.welvilin.R;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends ShareframeFragment {

	protected Toolbar mToolbar;
	private TextView mTvTitle;
	private ImageButton mLeftBtn;
	protected TextView mRightBtn;
	private ImageButton mRightIBtn;
	protected ProgressBar mPbLoading;

	protected void initToolbar(int titleResId) {
		initToolbar(R.mipmap.ic_back, titleResId);
	}

	/**
	 * Casts the host to AppCompatActivity, so it must be one. The toolbar's own title is hidden in
	 * favour of the toolbar_title text view, and a navigationIconResId of 0 sets no navigation
	 * icon or listener.
	 */
	protected void initToolbar(int navigationIconResId, int titleResId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		mToolbar = (Toolbar) findById(R.id.toolbar);
		if (null != mToolbar) {
			((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
			mToolbar.setVisibility(View.VISIBLE);
			mTvTitle = (TextView) findById(R.id.toolbar_title);
			String title = getResources().getString(titleResId);
			mTvTitle.setText(title);
			mToolbar.setBackgroundColor(getResources().getColor(R.color.blue));
			if (navigationIconResId != 0) {
				mToolbar.setNavigationIcon(navigationIconResId);

				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}
		}
	}

	protected void initActionbar(int titleResId) {
		initActionbar(R.mipmap.ic_back, titleResId);
	}

	protected void initActionbar(String title) {
		initActionbar(R.mipmap.ic_back, title);
	}

	protected void initActionbar(int leftBtnResId, int titleResId) {
		String title = getResources().getString(titleResId);
		initActionbar(leftBtnResId, title);
	}

	/**
	 * Returns without changes when the layout lacks the custom title or left button. A
	 * leftBtnResId of 0 hides the back button; any other value shows it and makes it finish the
	 * activity, and the value is not set as its image here.
	 */
	protected void initActionbar(int leftBtnResId, String title) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		mLeftBtn = (ImageButton) findById(R.id.actionbar_left_btn);
		mTvTitle = (TextView) findById(R.id.actionbar_title);
		if (mTvTitle == null || mLeftBtn == null) {
			return;
		}
		mTvTitle.setText(title);
		if (leftBtnResId == 0) {
			mLeftBtn.setVisibility(View.GONE);
		} else {
			mLeftBtn.setVisibility(View.VISIBLE);
			mLeftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
	}

	protected void setTitle(String title) {
		if (mTvTitle == null || mLeftBtn == null) {
			return;
		}
		mTvTitle.setText(title);
	}

	protected void setLeftBtnOnClickListener(View.OnClickListener clickListener) {
		if (mLeftBtn == null) {
			return;
		}
		mLeftBtn.setOnClickListener(clickListener);
	}

	/**
	 * Shows the text right button and hides the progress bar; mPbLoading is looked up only when
	 * the right button exists, so showRightBtnLoading depends on this call.
	 */
	protected void setRightBtn(int resId, View.OnClickListener clickListener) {
		mRightBtn = (TextView) findById(R.id.actionbar_right_btn);
		if (mRightBtn != null) {
			mRightBtn.setText(resId);
			mRightBtn.setVisibility(View.VISIBLE);
			mRightBtn.setOnClickListener(clickListener);

			mPbLoading = (ProgressBar) findById(R.id.pb_Loading);
			mPbLoading.setVisibility(View.GONE);
		}
	}

	/**
	 * Swaps the right button for the spinner; INVISIBLE keeps the button's space, so the bar
	 * layout does not shift.
	 */
	protected void showRightBtnLoading(boolean show) {
		if (show) {
			mRightBtn.setVisibility(View.INVISIBLE);
			mPbLoading.setVisibility(View.VISIBLE);
		} else {
			mRightBtn.setVisibility(View.VISIBLE);
			mPbLoading.setVisibility(View.GONE);
		}
	}

	protected void setRightIBtn(int resId, View.OnClickListener clickListener) {
		mRightIBtn = (ImageButton) findById(R.id.actionbar_right_ibtn);
		if (mRightIBtn != null) {
			mRightIBtn.setImageResource(resId);
			mRightIBtn.setVisibility(View.VISIBLE);
			mRightIBtn.setOnClickListener(clickListener);
		}
	}

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS in the host window's attributes and applies them
	 * again.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void setTranslucentStatus(boolean on) {
		Window win = getActivity().getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
}
