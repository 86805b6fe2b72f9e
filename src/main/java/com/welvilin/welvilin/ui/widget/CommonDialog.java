package com.welvilin.welvilin.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvilin.welvilin.R;

/**
 * Confirm dialog on simple_dialog_layout (message, OK and Cancel). It is shown by the
 * constructor; the callers' button listeners dismiss it themselves.
 */
public class CommonDialog {

	private AlertDialog mDialog;
	private TextView mTvMsg;
	private Button mBtnOk, mBtnCancel;

	public CommonDialog(Context context) {
		mDialog = new AlertDialog.Builder(context).create();
		Window window = mDialog.getWindow();
		// Shown before setContentView, as AlertDialog installs its own layout when first shown.
		mDialog.show();
		window.setContentView(R.layout.simple_dialog_layout);

		window.findViewById(R.id.tvTitle).setVisibility(View.GONE);
		mTvMsg = (TextView) window.findViewById(R.id.tvMsg);
		mTvMsg.setPadding(0, 50, 0, 25);
		mBtnOk = (Button) window.findViewById(R.id.btnOk);
		mBtnCancel = (Button) window.findViewById(R.id.btnCancel);
	}

	public void setMessage(String msg) {
		mTvMsg.setText(msg);
	}

	public void setPositiveButtonClick(View.OnClickListener l) {
		mBtnOk.setOnClickListener(l);
	}

	public void setNegativeButtonClick(View.OnClickListener l) {
		mBtnCancel.setOnClickListener(l);
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
