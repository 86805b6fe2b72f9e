/*
 * Wraps an AlertDialog that shows a custom layout offering capture, photo and cancel entries, and
 * the constructor creates and shows it at once. Tapping the cancel text or the outer layout
 * dismisses it. The capture and photo texts get no listener here; they are handed out through
 * getters so callers wire their own actions.
 */
package com.welvilin.welvilin.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;

public class AvatarPickDialog {

	private AlertDialog mDialog;
	private RelativeLayout mRlPickDialog;
	private TextView mTvCapture, mTvPhoto, mTvCancel;

	/**
	 * Only the outer layout and the cancel text register this listener, so any click that reaches
	 * it on one of them closes the dialog.
	 */
	private View.OnClickListener mListener =
			new View.OnClickListener() {
                public void onClick(View v) {
                    if (v == mRlPickDialog || v == mTvCancel) {
                        dismiss();
                    }
                }
            };

	public AvatarPickDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		Window window = mDialog.getWindow();
		// The content view is set only after show(), because showing creates the AlertDialog and
		// installs its own layout, which would replace one set earlier.
		mDialog.show();
		window.setContentView(R.layout.avatar_pick_dialog);

		mRlPickDialog = (RelativeLayout) window.findViewById(R.id.rlPickDialog);
		mRlPickDialog.setOnClickListener(mListener);

		mTvCapture = (TextView) window.findViewById(R.id.tvCapture);
		mTvPhoto = (TextView) window.findViewById(R.id.tvPhoto);
		mTvCancel = (TextView) window.findViewById(R.id.tvCancel);
		mTvCancel.setOnClickListener(mListener);
	}

	public void setCanceledOnTouchOutside(boolean flag) {
		mDialog.setCanceledOnTouchOutside(flag);
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	public void setCancelable(boolean flag) {
		if (mDialog != null)
			mDialog.setCancelable(flag);
	}
	
	/**
	 * The constructor already shows the dialog, so this is needed only to redisplay it after
	 * dismiss().
	 */
	public void show() {
		if (mDialog != null)
			mDialog.show();
	}
	
	public TextView getTvPhoto() {
		return mTvPhoto;
	}
	
	public TextView getTvCapture() {
		return mTvCapture;
	}

}
