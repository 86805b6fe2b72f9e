/*
 * Shows an update prompt built from the intent extras "mustUpdate" and "apkurl", but only when
 * this app's own package owns the top activity of the front task. Accepting queues the APK with
 * the system DownloadManager, keeps the returned id in downloadid, and registers a completion
 * receiver on the application context before finishing with RESULT_OK. Because that receiver lives
 * on the application context, it keeps running after the activity has finished. On each completion
 * broadcast it calls queryDownloadStatus, which starts the package installer once the stored
 * download succeeds. Declining cancels the dialog, and its cancel listener then finishes the
 * activity.
 */
package com.welvilin.welvilin.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import com.welvilin.welvilin.R;

public class UpdateActivity extends BaseActivity {
	
	/**
	 * Id returned by DownloadManager.enqueue. Both the receiver and queryDownloadStatus match
	 * against it, and it stays 0 until the update button queues a download.
	 */
	private long downloadid;
	
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// A missing extra makes mustUpdate false, which means the update is optional.
		boolean mustUpdate = getIntent().getBooleanExtra("mustUpdate", false);
		String apkurl = getIntent().getStringExtra("apkurl");
		showUpdateDialog(mustUpdate, apkurl);
	}
	
	@Override
	protected void afterCreate(Bundle savedInstanceState) {
	}
	
	/**
	 * Every download-complete broadcast triggers a status query for downloadid, including
	 * broadcasts for other apps' downloads. The receiver unregisters only when the broadcast's id
	 * equals downloadid, and the id defaults to 0 when the extra is absent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");
			queryDownloadStatus();
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == downloadid) {
				getApplicationContext().unregisterReceiver(this);
			}
		}
	};
	
	@SuppressLint("NewApi")
	private void showUpdateDialog(final boolean mustUpdate, final String apkurl) {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns only the front task. When another package's activity is on
		// top, the if-block is skipped and no dialog is built.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String packageName = cn.getPackageName();
		if(getApplicationInfo().packageName.equals(packageName)) {
			final AlertDialog updateDialog = new AlertDialog.Builder(this).create();
			updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			updateDialog.getWindow().setFlags(
					LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
			updateDialog.setCanceledOnTouchOutside(false);
			// Returning true consumes the Back key. Together with
			// setCanceledOnTouchOutside(false), this leaves only the two buttons able to close the
			// dialog.
			updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if((keyCode == KeyEvent.KEYCODE_BACK)) {
						return true;
					} else {
						return false;
					}
				}
			});
			updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					UpdateActivity.this.finish();
				}
			});
			// The custom layout is installed on the window after show(). Every findViewById on the
			// decor view below depends on that order.
			updateDialog.show();
			
			updateDialog.getWindow().setFormat(PixelFormat.RGBA_8888);
			updateDialog.getWindow().setContentView(R.layout.simple_dialog_layout);
			
			TextView tvTitle = (TextView) updateDialog.getWindow().getDecorView().findViewById(R.id.tvTitle);
			tvTitle.setText("版本更新提示");
			
			TextView tvMsg = (TextView) updateDialog.getWindow().getDecorView().findViewById(R.id.tvMsg);
			tvMsg.setText(mustUpdate ? "发现新版本，需更新后才可使用" : "发现新版本，建议立即更新");
			
			Button btnOk = (Button) updateDialog.getWindow().getDecorView().findViewById(R.id.btnOk);
			btnOk.setText("立即更新");
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a missing ".apk" is checked, and a click with no ".apk" in the URL does
					// nothing. For "a/b/app.apk", firstIdx points at the last slash, so fileName
					// becomes "app.apk".
					int firstIdx = apkurl.lastIndexOf("/");
					int lastIdx = apkurl.lastIndexOf(".apk");
					if(lastIdx != -1) {
						String fileName = apkurl.substring(firstIdx + 1);
						Uri resource = Uri.parse(apkurl);
						DownloadManager.Request request = new DownloadManager.Request(resource);
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI |
								DownloadManager.Request.NETWORK_MOBILE);
						request.setAllowedOverRoaming(false);
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						// The MIME type comes from the URL's extension, for example "apk" for
						// "a/b/app.apk".
						String mimeString = mimeTypeMap.getMimeTypeFromExtension(
								MimeTypeMap.getFileExtensionFromUrl(apkurl));
						request.setMimeType(mimeString);
						request.setShowRunningNotification(true);
						request.setVisibleInDownloadsUi(true);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
						request.setTitle(getApplicationContext().getString(R.string.app_update));
						final DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						
					    // The receiver is registered before enqueue so it is already listening
					    // when the completion broadcast for this id arrives.
					    getApplicationContext().registerReceiver(receiver,
					        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					    
						downloadid = downloadManager.enqueue(request);
						// The activity finishes right away. From here on, the application-context
						// receiver handles completion.
						UpdateActivity.this.setResult(Activity.RESULT_OK);
						UpdateActivity.this.finish();
					}
				}
			});
			
			Button btnCancel = (Button) updateDialog.getWindow().getDecorView().findViewById(R.id.btnCancel);
			btnCancel.setText(mustUpdate ? "退出" : "继续使用");
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateDialog.cancel();
					if (!mustUpdate) {
						UpdateActivity.this.setResult(Activity.RESULT_OK);
						UpdateActivity.this.finish();
					}
				}
			});
		}
	}
	
	/**
	 * Filters the DownloadManager table by downloadid and reads the status of the first row.
	 * PAUSED and PENDING have no break, so a paused download logs all three labels up to RUNNING.
	 * On SUCCESSFUL it opens the file's local URI with the APK MIME type in a new task.
	 */
	@SuppressLint("NewApi") private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadid);
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = downloadManager.query(query);
	    // An empty cursor, for example when no download has that id, skips the switch, and the
	    // cursor is still closed.
	    if (c.moveToFirst()) {
	        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	        switch (status) {
	        case DownloadManager.STATUS_PAUSED:
	        	Log.v("down", "STATUS_PAUSED");
	        case DownloadManager.STATUS_PENDING:
	        	Log.v("down", "STATUS_PENDING");
	        case DownloadManager.STATUS_RUNNING:
	        	Log.v("down", "STATUS_RUNNING");
	        	break;
	        case DownloadManager.STATUS_SUCCESSFUL:
	        	Log.v("down", "下载完成");
	        	Uri uri = Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setDataAndType(uri, "application/vnd.android.package-archive");
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	            finish();
	            break;
	        case DownloadManager.STATUS_FAILED:
	        	Log.v("down", "STATUS_FAILED");
	        	break;
	        }
	    }
	    c.close();
	}
}
