/*
 * Builds the personal tab: it shows the current user's avatar, nickname and signature twice (a
 * header and a list item) and the app version. It lets the user edit the nickname and signature,
 * change the avatar, open info and about screens, or log out. The shared mUser is read from the
 * user service at creation, and each successful edit updates it in place. Changing the avatar is a
 * chain of activity results: the pick dialog leads to the camera or gallery, and the picked image
 * is loaded and sent to a square crop activity. The cropped image is then saved as a PNG and
 * uploaded, and the returned URL is written back through modifyUserInfo.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.iot.shareframe.commons.util.helper.Tools;
import com.cm.iot.shareframe.commons.util.language.StringUtils;
import com.cm.iot.shareframe.commons.util.system.SystemInfoUtil;
import com.cm.iot.shareframe.framework.command.CommandCallback;
import com.cm.iot.shareframe.framework.command.RequestCommand;
import com.cm.iot.shareframe.framework.util.AppContextUtils;
import com.welvilin.welvilin.R;
import com.welvilin.welvilin.http.TaskManager;
import com.welvilin.welvilin.http.UserManager;
import com.welvilin.welvilin.model.User;
import com.welvilin.welvilin.ui.activity.AboutActivity;
import com.welvilin.welvilin.ui.activity.ActivityStack;
import com.welvilin.welvilin.ui.activity.BaseInfoCollectActivity;
import com.welvilin.welvilin.ui.widget.AvatarPickDialog;
import com.welvilin.welvilin.ui.widget.CircleImageView;
import com.welvilin.welvilin.utils.BitmapToolkit;
import com.welvilin.welvilin.utils.DialogUtil;
import com.welvilin.welvilin.utils.ImageLoaderUtils;
import com.welvilin.welvilin.utils.ToastHelper;
import com.welvilin.welvilin.utils.pref.PrefenrenceKeys;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 我的界面
 */
public class MainTabMeFragment extends BaseFragment implements View.OnClickListener {
    private CircleImageView mIvAvatar;
    private TextView mTvNickName;
    private TextView mTvSignature;
    private CircleImageView mIvAvatarInItem;
    private TextView mTvNickNameInItem;
    private TextView mTvSignatureInItem;
    private TextView mTvVersionName;
    /**
     * Every request reads the user id and any unchanged fields from here, and successful changes
     * are written back here.
     */
    private User mUser;
    private AvatarPickDialog mDialog;

    /**
     * Size limit passed to BitmapToolkit when the source image is loaded before cropping.
     */
    public static int SIZE_FOR_MY_AVATAR_BIG = 480;
    /**
     * Width and height in pixels that the crop activity is asked to return, giving a 100x100
     * square avatar.
     */
    public static int SIZE_FOR_MY_AVATAR = 100;
    /**
     * The three request codes tell onActivityResult which step of the avatar chain has returned.
     */
    private final int CAMERA_PICKED_WITH_DATA = 1;
    private final int PHOTO_PICKED_WITH_DATA = 2;
    private final int CROP_PHOTO_WITH_DATA = 3;

    /**
     * File on external storage that the camera is told to write, and that onActivityResult reads
     * back under the same name.
     */
    private final String TEMP_FILE_NAME = "camera-t.jpg";

    private File mTempCameraFile = null;
    /**
     * Bitmap from the crop step that saveBitmap writes and uploadAvatar sends.
     */
    private Bitmap mMyAvatar = null;
    /**
     * Source image loaded before cropping; the crop step goes on only when it is non-null.
     */
    private Bitmap mMyAvatarBig = null;
    private Bitmap mMysmallAvatar = null;
    /**
     * Path set by saveBitmap and read by uploadAvatar; it stays empty until a crop has been saved.
     */
    private String mAvatarCropPath = "";

    @Override
    protected int getViewLayout() {
        return R.layout.fragment_main_tab_me;
    }

    @Override
    protected void afterCreate(View rootView, Bundle savedInstanceState) {
        initActionbar(0, R.string.me);
        initFields();
        getUserInfo();
    }

    void initFields() {
        mUser = UserManager.getInstance().getUserService().getCurrentUser();
        mIvAvatar = (CircleImageView) findById(R.id.ivAvatar);
        mIvAvatar.setOnClickListener(this);
        mTvNickName = (TextView) findById(R.id.tvNickName);
        mTvSignature = (TextView) findById(R.id.tvSignature);
        mIvAvatarInItem = (CircleImageView) findById(R.id.ivAvatarInItem);
        mTvNickNameInItem = (TextView) findById(R.id.tvNickNameInItem);
        mTvSignatureInItem = (TextView) findById(R.id.tvSignatureInItem);
        mTvVersionName = (TextView) findById(R.id.tvVersionName);

        ((RelativeLayout) findById(R.id.rlDomainSetting)).setOnClickListener(this);
        ((RelativeLayout) findById(R.id.rlChangeAvatar)).setOnClickListener(this);
        ((RelativeLayout) findById(R.id.rlNickName)).setOnClickListener(this);
        ((RelativeLayout) findById(R.id.rlSignature)).setOnClickListener(this);
        ((RelativeLayout) findById(R.id.rlContactUs)).setOnClickListener(this);
        ((RelativeLayout) findById(R.id.rlAbout)).setOnClickListener(this);
        ((Button) findById(R.id.btnLogout)).setOnClickListener(this);
    }

    void refreshUserInfo() {
        // Both avatar views and both text pairs are filled from mUser. An empty or null nickname
        // or signature leaves the text already in the view.
        ImageLoader.getInstance().displayImage(mUser.getAvatar(), mIvAvatar, ImageLoaderUtils.getImageOptions());
        ImageLoader.getInstance().displayImage(mUser.getAvatar(), mIvAvatarInItem, ImageLoaderUtils.getImageOptions());
        if (!StringUtils.isEmptyNull(mUser.getNickName())) {
            mTvNickName.setText(mUser.getNickName());
            mTvNickNameInItem.setText(mUser.getNickName());
        }
        if (!StringUtils.isEmptyNull(mUser.getSignature())) {
            mTvSignature.setText(mUser.getSignature());
            mTvSignatureInItem.setText(mUser.getSignature());
        }

        // The version text is "v" plus the package version name, so version name 1.2 shows as
        // v1.2.
        String versionName = "v";
        versionName = versionName + SystemInfoUtil.getVersionName(getContext());
        mTvVersionName.setText(versionName);
    }

    void getUserInfo() {
        // On success a blank signature in mUser is set to a default motto before the views are
        // refreshed; on failure nothing happens and the views keep their layout text.
        postCommand(new RequestCommand<User>() {
            @Override
            public User execute() throws Exception {
                return UserManager.getInstance().getUserService().getUserInfo(mUser.getUserId());
            }
        }, new CommandCallback<User>() {
            @Override
            public void onSuccess(User result) {
                if (StringUtils.isEmptyNull(mUser.getSignature())) {
                    mUser.setSignature("有梦想有未来！");
                }
                refreshUserInfo();
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    private void modifyUserInfo(final String nickname, final String signature, final String avatar) {
        // All three fields go to the service together, so a single-field edit must pass the other
        // two unchanged from mUser.
        postCommand(new RequestCommand<Boolean>() {
            @Override
            public Boolean execute() throws Exception {
                int userId = mUser.getUserId();

                // The service takes the signature before the nickname, the reverse of this
                // method's own parameter order.
                return UserManager.getInstance().getUserService().modifyUserInfo(userId, signature, nickname, avatar);
            }
        }, new CommandCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // Only a true result copies the nickname and signature into mUser and both view
                // pairs. The avatar is not set here, because uploadAvatar stores it in mUser
                // before calling this method.
                if (result) {
                    mUser.setNickName(nickname);
                    mUser.setSignature(signature);

                    mTvNickName.setText(mUser.getNickName());
                    mTvSignature.setText(mUser.getSignature());

                    mTvNickNameInItem.setText(mUser.getNickName());
                    mTvSignatureInItem.setText(mUser.getSignature());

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

    private void saveBitmap(Bitmap bitmap) {
        // A null bitmap returns at once and leaves mAvatarCropPath as it was.
        if (null == bitmap) {
            return;
        }
        // The file path is fixed, so each save replaces the previous crop.
        String newFile = Environment.getExternalStorageDirectory() + "/avatarCrop.png";
        File file = new File(newFile);
        if (null != file) {
            if (file.exists()) {
                file.delete();
            }

            try {
                FileOutputStream out = new FileOutputStream(file);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The path is recorded even if the write above threw, since the catch only logs.
            mAvatarCropPath = newFile;
        }
    }

    private void uploadAvatar() {
        // Uploads the file at mAvatarCropPath, so saveBitmap must run first.
        postCommand(new RequestCommand<String>() {
            @Override
            public String execute() throws Exception {
                File file = new File(mAvatarCropPath);
                return TaskManager.getInstance().getTaskService().uploadFile(file);
            }
        }, new CommandCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The string the upload returns is stored as the avatar URL. modifyUserInfo then
                // sends it with the current nickname and signature, and both avatar views reload
                // it.
                mUser.setAvatar(result);
                modifyUserInfo(mUser.getNickName(), mUser.getSignature(), mUser.getAvatar());
                // This toast appears right after modifyUserInfo is posted, before its outcome is
                // known; that call shows its own toast later.
                ToastHelper.toast("头像上传成功");
                ImageLoader.getInstance().displayImage(result, mIvAvatar, ImageLoaderUtils.getImageOptions());
                ImageLoader.getInstance().displayImage(mUser.getAvatar(), mIvAvatarInItem, ImageLoaderUtils.getImageOptions());
            }

            @Override
            public void onFail(Exception e) {
                ToastHelper.toast("头像上传失败");
            }
        });
    }

    void showAvatarPickDialog() {
        // Both options are wired to this fragment's onClick, which tells them apart by comparing
        // the clicked view with the dialog's views.
        mDialog = new AvatarPickDialog(getContext());
        mDialog.getTvCapture().setOnClickListener(this);
        mDialog.getTvPhoto().setOnClickListener(this);
    }

    public void openImageCaptureMenu() {
        try {
            // EXTRA_OUTPUT makes the camera write a full-size photo to TEMP_FILE_NAME rather than
            // return a thumbnail, and the camera branch of onActivityResult loads that path. A
            // failure to launch is only logged.
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File sdcardDir = Environment.getExternalStorageDirectory();
            File picture = new File(sdcardDir, TEMP_FILE_NAME);
            Uri tempUri = Uri.fromFile(picture);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
            cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
            startActivityForResult(cameraIntent, CAMERA_PICKED_WITH_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openPhotoLibraryMenu() {
        // Lets the user pick one image from the media store; the gallery branch of
        // onActivityResult handles the answer.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "vnd.android.cursor.dir/image");
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed step ends the avatar chain without a message.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == CAMERA_PICKED_WITH_DATA) {
            try {
                // The file the camera was asked to write is tried first, loaded roughly scaled
                // with limit 1200.
                File dir = Environment.getExternalStorageDirectory();
                mTempCameraFile = new File(dir, TEMP_FILE_NAME);
                mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(mTempCameraFile.getAbsolutePath(), 1200);
                Uri mTempUri;
                // If that file could not be loaded, the code falls back to the Uri in the returned
                // intent. It resolves the Uri's file path through the DATA column and loads it
                // with limit 600, and stops if there is no Uri, no such column or no bitmap.
                if (mMyAvatarBig == null) {
                    if (data.getData() == null) {
                        return;
                    }
                    mTempUri = data.getData();
                    Cursor cursor = getActivity().getContentResolver().query(mTempUri, null, null, null, null);
                    cursor.moveToFirst();
                    int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (idx < 0) {
                        cursor.close();
                        return;
                    }
                    String fileSrc = cursor.getString(idx);
                    cursor.close();
                    mMyAvatarBig = BitmapToolkit.loadLocalBitmapRoughScaled(fileSrc, 600);
                    if (mMyAvatarBig == null) {
                        return;
                    }
                } else {
                    // When the temp file loaded, the crop activity is pointed at that file.
                    mTempUri = Uri.fromFile(mTempCameraFile);
                }
                // After this, mMyAvatarBig is read only by the null check in the crop branch.
                mMyAvatarBig = BitmapToolkit.compress(mMyAvatarBig, SIZE_FOR_MY_AVATAR_BIG);
                // Asks a crop activity for a 1:1 square of SIZE_FOR_MY_AVATAR pixels, returned as
                // a bitmap in the result extras under "data" ("return-data") rather than as a
                // file.
                Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(mTempUri, "image/*");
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
            // With no Uri in the result, the gallery branch stops before cropping.
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            String fileSrc = null;
            try {
                // The picked Uri is resolved to a file path through the media store's DATA column.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
                // Get the Index of Data
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Move to the first row before reading
                cursor.moveToFirst();
                // Get the Pic path
                fileSrc = cursor.getString(column_index);
            } catch (Exception e1) {
                e1.printStackTrace();
                fileSrc = uri.toString();
                fileSrc = fileSrc.replace("file://", "");
                fileSrc = fileSrc.replace("content:/", "");
            }
            // If the path cannot be loaded at SIZE_FOR_MY_AVATAR_BIG, the chain ends before
            // cropping.
            mMyAvatarBig = BitmapToolkit.loadLocalBitmapExactScaled(fileSrc, SIZE_FOR_MY_AVATAR_BIG);
            if (mMyAvatarBig == null) {
                return;
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            // Cropping starts from the original picked Uri, not from the path resolved above.
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", SIZE_FOR_MY_AVATAR);
            intent.putExtra("outputY", SIZE_FOR_MY_AVATAR);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, CROP_PHOTO_WITH_DATA);
        } else if (requestCode == CROP_PHOTO_WITH_DATA) {
            // The returned bitmap is copied into mMyAvatar, and a 40x40 version is also kept in
            // mMysmallAvatar.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap photo = extras.getParcelable("data");
                mMyAvatar = Bitmap.createBitmap(photo);
                mMysmallAvatar = BitmapToolkit.zoomBitmap(mMyAvatar, 40, 40);
            }

            // Saving and uploading go ahead only when both a cropped image and a loaded source
            // image exist.
            if (mMyAvatar == null || mMyAvatarBig == null) {
                return;
            }
            // saveBitmap sets mAvatarCropPath, which uploadAvatar then reads, so this order must
            // be kept.
            saveBitmap(mMyAvatar);
            uploadAvatar();
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the rows, the logout button and the two dialog options; the dialog
        // options are matched by view identity, not by id.
        if (v.getId() == R.id.rlDomainSetting) {
            Intent intent = new Intent(getContext(), BaseInfoCollectActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.rlChangeAvatar) {
            showAvatarPickDialog();
        } else if (v.getId() == R.id.rlNickName) {
            // The dialog opens with the current nickname. An empty entry shows a prompt and sends
            // nothing; otherwise only the nickname changes, and the signature and avatar are
            // resent from mUser. Cancel does nothing.
            DialogUtil.showSimpleEditDialog(getContext(), getResources().getString(R.string.nickname), mUser.getNickName(), new DialogUtil.OnEditDialogClick() {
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
            // Same flow as the nickname edit, but only the signature changes.
            DialogUtil.showSimpleEditDialog(getContext(), getResources().getString(R.string.signature), mUser.getSignature(), new DialogUtil.OnEditDialogClick() {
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
        } else if (v.getId() == R.id.rlContactUs) {
            // Asks to join the group for this key through joinQQGroup; the boolean it returns is
            // ignored here.
            joinQQGroup("YOUR_QQ_GROUP_KEY");
        } else if (v.getId() == R.id.rlAbout) {
            startActivity(new Intent(getActivity(), AboutActivity.class));
        } else if (v.getId() == R.id.btnLogout) {
            // Logout blanks the stored account, password and token, then returns to login with the
            // activity stack cleared.
            Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.ACCOUNT, "");
            Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.PASSWORD, "");
            Tools.getSharedPreferencesUtil(AppContextUtils.getContext()).putString(PrefenrenceKeys.TOKEN, "");
            ActivityStack.startLoginWithClear(getActivity());
        } else if (mDialog != null && v == mDialog.getTvCapture()) {
            mDialog.dismiss();
            openImageCaptureMenu();
        } else if (mDialog != null && v == mDialog.getTvPhoto()) {
            mDialog.dismiss();
            openPhotoLibraryMenu();
        }
    }

    /****************
     *
     * 呼起手Q申请加入 key 对应的群。
     *
     * @param key 群的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        // The key is appended to a fixed deep-link prefix. The method returns true when the
        // activity starts, and false when startActivity throws, such as when no installed app
        // handles the link.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
