/*
 * Account management screen: shows the current user's avatar, nickname and signature, and lets the
 * user edit them, switch account or log out. Avatar changes run as a chain of activity results: a
 * camera or gallery pick loads and scales the image, then starts a square crop, and the crop
 * result is written to a PNG on external storage and uploaded. The URL returned by the upload goes
 * into modifyUserInfo, which always sends nickname, signature and avatar together, so each single
 * edit resends the other two current values from mUser. mUser and the views are set in
 * afterCreate, which must run before onClick or onActivityResult.
 */
package com.welvilin.welvilin.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.AccountSwitchActivity;
import com.welvilin.welvilin.ui.activity.ActivityStack;
import com.welvilin.welvilin.ui.widget.AvatarPickDialog;
import com.welvilin.welvilin.utils.BitmapToolkit;
import com.welvilin.welvilin.utils.DialogUtil;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.welvilin.welvilin.utils.ToastHelper;
import com.welvilin.welvilin.utils.pref.PrefenrenceKeys;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

public class AccountInfoFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Size bound passed to BitmapToolkit for the intermediate big avatar bitmap.
	 */
	public static int SIZE_FOR_MY_AVATAR_BIG = 480;
	/**
	 * Width and height in pixels requested from the crop activity through outputX and outputY.
	 */
	public static int SIZE_FOR_MY_AVATAR = 100;
	private AvatarPickDialog mDialog;
	private ImageView mIvAvatar;
	private TextView mTvNickName;
	private TextView mTvSignature;

	private RelativeLayout mRlAccountSwitch;
	private RelativeLayout mRlChangeAvatar;
	private RelativeLayout mRlNickName;
	private RelativeLayout mRlSignature;

	private LinearLayout mLlLogout;

	/**
	 * Request codes that route onActivityResult: camera capture and gallery pick both lead into
	 * the crop request.
	 */
	private final int CAMERA_PICKED_WITH_DATA = 1;
	private final int PHOTO_PICKED_WITH_DATA = 2;
	private final int CROP_PHOTO_WITH_DATA = 3;
	/**
	 * File name on external storage that the camera is told to write to and that onActivityResult
	 * reads back, so both sides must build the same path.
	 */
	private final String TEMP_FILE_NAME = "camera-t.jpg";

	private File mTempCameraFile = null;
	private Bitmap mMyAvatar = null;
	private Bitmap mMyAvatarBig = null;
	private Bitmap mMysmallAvatar = null;
	/**
	 * Path of the last saved crop PNG; saveBitmap sets it and uploadAvatar's command reads it, so
	 * saving must come first.
	 */
	private String mAvatarCropPath = "";
	private User mUser;

	@Override
	protected int getViewLayout() {
		return R.layout.fragment_account_info;
	}

	/**
	 * mUser must be loaded before refreshUserInfo, which reads it without a null check.
	 */
	@Override
	protected void afterCreate(View root, Bundle savedInstanceState) {
	    // 获取当前用户
		mUser = UserManager.getInstance().getUserService().getCurrentUser();
		// 设置actionbar
		initActionbar("账号管理");
		initFields();
		// 刷新界面
		refreshUserInfo();
	}

	/**
	 * Looks up the rows and text views and sends every row's clicks to this fragment's onClick,
	 * which tells them apart by identity or id.
	 */
	void initFields() {
		// 切换账号RelativeLayout
		mRlAccountSwitch = (RelativeLayout) findById(R.id.rlAccountSwitch);
		mRlAccountSwitch.setOnClickListener(this);
		// 修改头像RelativeLayout
		mRlChangeAvatar = (RelativeLayout) findById(R.id.rlChangeAvatar);
		mRlChangeAvatar.setOnClickListener(this);
		// 修改昵称
		mRlNickName = (RelativeLayout) findById(R.id.rlNickName);
		mRlNickName.setOnClickListener(this);
		// 修改签名
		mRlSignature = (RelativeLayout) findById(R.id.rlSignature);
		mRlSignature.setOnClickListener(this);

		mIvAvatar = (ImageView) findById(R.id.ivAvatar);
		mTvNickName = (TextView) findById(R.id.tvNickName);
		mTvSignature = (TextView) findById(R.id.tvSignature);

		mLlLogout = (LinearLayout) findById(R.id.llLogout);
		mLlLogout.setOnClickListener(this);
	}

	/**
	 * Fills the header from mUser. An empty or null nickname leaves whatever text the layout
	 * already holds, while the signature is set unconditionally.
	 */
	void refreshUserInfo() {
		ImageLoader.getInstance().displayImage(mUser.getAvatar(), mIvAvatar, ImageLoaderUtils.getImageOptions());
		if (!StringUtils.isEmptyNull(mUser.getNickName())) {
			mTvNickName.setText(mUser.getNickName());
		}
		mTvSignature.setText(mUser.getSignature());
	}

	/**
	 * Builds the picker and points its capture and photo options back at onClick; mDialog is kept
	 * so onClick can match those views and dismiss it.
	 */
	void showAvatarPickDialog() {
		mDialog = new AvatarPickDialog(getContext());
		mDialog.getTvCapture().setOnClickListener(this);
		mDialog.getTvPhoto().setOnClickListener(this);
	}

	/**
	 * Asks a camera app to write the full image to the fixed temp file through EXTRA_OUTPUT, so
	 * the result is read from that file and not only from the returned intent. Exceptions, such as
	 * no activity handling the intent, are printed and the request is dropped.
	 */
	public void openImageCaptureMenu() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = Environment.getExternalStorageDirectory();
			File file = new File(dir, TEMP_FILE_NAME);
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
			startActivityForResult(intent, CAMERA_PICKED_WITH_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the gallery picker for images; the chosen item's URI comes back under
	 * PHOTO_PICKED_WITH_DATA.
	 */
	public void openPhotoLibraryMenu() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
		startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		// Cancelled results stop here, so backing out of the camera, gallery or crop screen leaves
		// the avatar unchanged.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		Uri uri = null;
		if (requestCode == CAMERA_PICKED_WITH_DATA) {
			try {
				File dir = Environment.getExternalStorageDirectory();
				mTempCameraFile = new File(dir, TEMP_FILE_NAME);
				// First tries the file the camera was told to write; if that load gives null, the
				// image is looked up through the URI the camera returned instead.
				mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(mTempCameraFile.getAbsolutePath(), 1200);
				if (mMyAvatarBig == null) {
					if (data.getData() == null) {
						return;
					} else {
						uri = data.getData();
						// Resolves the returned URI to a file path through its DATA column; a
						// missing column ends the flow.
						Cursor cursor =
								getActivity().getContentResolver().query(uri, null, null, null, null);
						cursor.moveToFirst();
						int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						if (idx < 0) {
							cursor.close();
							return;
						}
						String picPath = cursor.getString(idx);
						cursor.close();
						mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(picPath, 600);
						if (mMyAvatarBig == null) {
							return;
						}
					}
				} else {
					// When the temp file loaded, the crop activity is pointed at that file.
					uri = Uri.fromFile(mTempCameraFile);
				}
				// Both camera paths meet here: the big bitmap is compressed, then cropping starts
				// on uri.
				mMyAvatarBig = BitmapToolkit.compress(mMyAvatarBig, SIZE_FOR_MY_AVATAR_BIG);

				// Requests a 1:1 crop scaled to a SIZE_FOR_MY_AVATAR square, with the bitmap
				// returned in the result extras under "data", which is what the crop branch reads.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", SIZE_FOR_MY_AVATAR);
				intent.putExtra("outputY", SIZE_FOR_MY_AVATAR);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == PHOTO_PICKED_WITH_DATA) {
			uri = data.getData();
			if (uri == null) {
				return;
			}
			String picPath = "";
			try {
				String[] proj = {MediaStore.Images.Media.DATA};

				// Resolves the picked URI to a file path through the media store's DATA column.
				Cursor actualimagecursor = getActivity().managedQuery(uri, proj, null, null, null);

				int actual_image_column_index =
						actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

				actualimagecursor.moveToFirst();

				picPath = actualimagecursor.getString(actual_image_column_index);
			} catch (Exception e) {
				e.printStackTrace();
				picPath = uri.toString();
				picPath = picPath.replace("file://", "");
				picPath = picPath.replace("content:/", "");
			}
			// A null bitmap here, for example from an unreadable fallback path, stops before
			// cropping.
			mMyAvatarBig = BitmapToolkit.loadLocalBitmapExactScaled(picPath, SIZE_FOR_MY_AVATAR_BIG);
			if (mMyAvatarBig == null) {
				return;
			}
			// Same crop request as the camera branch, applied to the original gallery URI.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", SIZE_FOR_MY_AVATAR);
			intent.putExtra("outputY", SIZE_FOR_MY_AVATAR);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
		} else if (requestCode == CROP_PHOTO_WITH_DATA) {
			// The crop returns the square bitmap in its extras; a copy is kept as mMyAvatar and a
			// 40x40 version as mMysmallAvatar.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				mMyAvatar = Bitmap.createBitmap(photo);
				mMysmallAvatar = BitmapToolkit.zoomBitmap(mMyAvatar, 40, 40);
			}
			// Upload proceeds only when both the cropped bitmap and the earlier big bitmap exist;
			// saveBitmap runs first because the upload reads mAvatarCropPath.
			if (mMyAvatar != null && mMyAvatarBig != null) {
				saveBitmap(mMyAvatar);
				uploadAvatar();
			}
		}
	}

	/**
	 * Writes bmp as a PNG named avatarCrop.png on external storage, deleting any earlier file
	 * first. mAvatarCropPath is assigned after the try block, whether or not the write succeeded.
	 */
	private void saveBitmap(Bitmap bmp) {
		if (bmp == null)
			return;

		String cropAvatarPath = Environment.getExternalStorageDirectory() + "/avatarCrop.png";
		File f = new File(cropAvatarPath);
		if (f == null)
			return;
		if (f.exists())
			f.delete();
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so Android ignores the quality value 90 for this format.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAvatarCropPath = cropAvatarPath;
	}

	private void uploadAvatar() {
		// execute returns the uploaded file's URL; the callback stores it in mUser and reuses
		// modifyUserInfo to save it along with the current nickname and signature.
		postCommand(new RequestCommand<String>() {
			@Override
			public String execute() throws Exception {
				File file = new File(mAvatarCropPath);
				return TaskManager.getInstance().getTaskService().uploadFile(file);
			}
		}, new CommandCallback<String>() {

			@Override
			public void onSuccess(String url) {
				mUser.setAvatar(url);
				modifyUserInfo(mUser.getNickName(), mUser.getSignature(), mUser.getAvatar());
				ToastHelper.toast("头像上传成功");
				// The new image is shown straight from the upload URL, without waiting for
				// modifyUserInfo's result.
				ImageLoader.getInstance().displayImage(url, mIvAvatar, ImageLoaderUtils.getImageOptions());
			}

			@Override
			public void onFail(Exception e) {
				ToastHelper.toast("头像上传失败");
			}
		});
	}

	/**
	 * Sends all three profile fields in one service call, which takes signature before nickname.
	 * On a true result mUser and the text views take the new nickname and signature; the avatar
	 * was already set on mUser by the upload callback. A false result and an exception both show
	 * the failure toast and leave mUser unchanged.
	 */
	private void modifyUserInfo(final String nickname, final String signature, final String avatar) {
		postCommand(new RequestCommand<Boolean>() {
			@Override
			public Boolean execute() throws Exception {
				int userId = mUser.getUserId();
				return UserManager.getInstance().getUserService().modifyUserInfo(userId, signature, nickname,
						avatar);
			}
		}, new CommandCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					mUser.setNickName(nickname);
					mUser.setSignature(signature);
					mTvNickName.setText(mUser.getNickName());
					mTvSignature.setText(mUser.getSignature());
					ToastHelper.toast("修改成功");
				} else {
					ToastHelper.toast("修改失败");
				}
			}

			@Override
			public void onFail(Exception e) {
				ToastHelper.toast("修改失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by view identity or by id; the picker options are checked last and only
		// once mDialog exists.
		if (v == mRlAccountSwitch) {
			startActivity(new Intent(getActivity(), AccountSwitchActivity.class));
		} else if (v == mRlChangeAvatar) {
			showAvatarPickDialog();
		} else if (v == mLlLogout) {
			// 清空用户数据
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.ACCOUNT, "");
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.PASSWORD, "");
			Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.TOKEN, "");
			ActivityStack.startLoginWithClear(getActivity());
		} else if (v.getId() == R.id.rlNickName) {
			// Prefills the current nickname. An empty entry only shows a toast; otherwise
			// modifyUserInfo resends the current signature and avatar unchanged. The cancel
			// callback does nothing.
			DialogUtil.showSimpleEditDialog(getContext(), getResources().getString(R.string.nickname),
					mUser.getNickName(), new DialogUtil.OnEditDialogClick() {
						@Override
						public void onClick(Dialog dialog, EditText editText) {
							String nickname = editText.getText().toString();
							if (StringUtils.isEmpty(nickname)) {
								ToastHelper.toast("请输入昵称!");
							} else {
								modifyUserInfo(nickname, mUser.getSignature(), mUser.getAvatar());
							}
						}
					}, new DialogUtil.OnDialogClick() {
						@Override
						public void onClick(Dialog dialog) {

						}
					});
		} else if (v.getId() == R.id.rlSignature) {
			// Same flow as the nickname dialog: an empty signature only shows a toast, and a valid
			// one is sent with the current nickname and avatar.
			DialogUtil.showSimpleEditDialog(getContext(), getResources().getString(R.string.signature),
					mUser.getSignature(), new DialogUtil.OnEditDialogClick() {
						@Override
						public void onClick(Dialog dialog, EditText editText) {
							String signature = editText.getText().toString();
							if (StringUtils.isEmpty(signature)) {
								ToastHelper.toast("请输入签名!");
							} else {
								modifyUserInfo(mUser.getNickName(), signature, mUser.getAvatar());
							}
						}
					}, new DialogUtil.OnDialogClick() {
						@Override
						public void onClick(Dialog dialog) {

						}
					});
		} else if (mDialog != null && v == mDialog.getTvCapture()) {
			// The picker is dismissed before the camera or gallery starts.
			mDialog.dismiss();
			openImageCaptureMenu();
		} else if (mDialog != null && v == mDialog.getTvPhoto()) {
			mDialog.dismiss();
			openPhotoLibraryMenu();
		}
	}
}
