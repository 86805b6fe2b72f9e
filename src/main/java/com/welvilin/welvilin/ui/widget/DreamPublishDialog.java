/*
 * Wraps an AlertDialog showing a layout with three publish choices, for self, friends and public,
 * plus a cancel entry; the constructor creates and shows it immediately. Only the cancel text and
 * the outer layout get a listener here, and both dismiss the dialog. The three choice texts get no
 * listener in this class and are exposed through getters so callers attach their own handlers.
 */
package com.welvilin.welvilin.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvilin.welvilin.R;

public class DreamPublishDialog {

	private AlertDialog mDialog;
	private RelativeLayout mRlPublishDialog;
	private TextView mTvPublishSelf, mTvPublishFriends, mTvPublishPublic,
			mTvCancel;

	/**
	 * Only the outer layout and the cancel text register this listener, so a click that reaches it
	 * closes the dialog.
	 */
	private View.OnClickListener mListener =
			new View.OnClickListener() {
                public void onClick(View v) {
                    if (v == mRlPublishDialog || v == mTvCancel) {
                        dismiss();
                    }
                }
            };

	public DreamPublishDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		Window window = mDialog.getWindow();

		// show() comes before setContentView so the AlertDialog's own layout, installed on first
		// show, does not overwrite the custom one.
		mDialog.show();
		window.setContentView(R.layout.dream_publish_dialog);

		mRlPublishDialog = (RelativeLayout) window
				.findViewById(R.id.rlPublishDialog);
		mRlPublishDialog.setOnClickListener(mListener);

		mTvPublishSelf = (TextView) window.findViewById(R.id.tvPublishSelf);
		mTvPublishFriends = (TextView) window
				.findViewById(R.id.tvPublishFriends);
		mTvPublishPublic = (TextView) window
				.findViewById(R.id.tvPublishPublic);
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
	 * Because the constructor already shows the dialog, this only matters for redisplaying it
	 * after dismiss().
	 */
	public void show() {
		if (mDialog != null)
			mDialog.show();
	}
	
	public TextView getTvPublishSelf() {
		return mTvPublishSelf;
	}
	
	public TextView getTvPublishFriends() {
		return mTvPublishFriends;
	}
	
	public TextView getTvPublishPublic() {
		return mTvPublishPublic;
	}

}
