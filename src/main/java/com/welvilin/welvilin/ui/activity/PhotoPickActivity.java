/*
 * Lets the user choose up to a limit of JPEG images from shared storage, or take a new photo, and
 * returns the file paths to the caller as a String array in the "Data" extra. onBaseCreate reads
 * the limit from the "Num" extra, binds the views, and then scans the media store on a worker
 * thread. The scan results come back to the main thread through mHandler and are bound to a
 * PhotoPickAdapter, which reports selection counts and camera requests. A capture goes to a cache
 * file whose Uri is kept in photoUri, including across recreation, and onActivityResult turns it
 * into a path and rotates it upright when needed.
 */
package com.welvilin.welvilin.ui.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.welvilin.welvilin.R;
import com.welvilin.welvilin.ui.adapter.PhotoPickAdapter;
import com.welvilin.welvilin.utils.BitmapToolkit;
import com.welvilin.welvilin.utils.ToastHelper;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 从相册选择图片或拍照的界面
 */

public class PhotoPickActivity extends BaseActivity {

    /**
     * Filled by the worker thread in newest-modified order, and only read on the main thread after
     * the posted callback.
     */
    private List<String> mImgs = new LinkedList<String>();
    private GridView mGirdView;
    private PhotoPickAdapter mAdapter;
    private TextView mTvConfirm;
    private TextView mTvCount;

    private List<String> checkedList = new ArrayList<String>();

    /**
     * Default limit, replaced by the "Num" extra in onBaseCreate and handed to the adapter.
     */
    private int maxPicked = 9;//最多选中的图片

    /**
     * Created while the activity is built on the main thread, so Runnables posted from the scan
     * thread run on the UI thread.
     */
    private Handler mHandler = new Handler();

    private int mScreenHeight;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pick_photo);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        mScreenHeight = outMetrics.heightPixels;
        maxPicked = getIntent().getIntExtra("Num", 9);
        // initView must come before getImages, because the scan's callback uses mGirdView and both
        // TextViews.
        initView();
        getImages();
    }

    @Override
    protected void afterCreate(Bundle savedInstanceState) {
        // The system may recreate this screen while the camera is open; the capture file is kept.
        if (savedInstanceState != null) {
            // Restored so that onActivityResult can still fall back to this Uri when the camera
            // returns no data.
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
    }

    /**
     * 为View绑定数据
     */
    private void data2View() {
        // When the scan finds nothing, the user sees only a toast, the grid gets no adapter, and
        // confirm stays disabled.
        if (mImgs != null && !mImgs.isEmpty()) {
            mAdapter = new PhotoPickAdapter(getApplicationContext(), mImgs,
                    R.layout.pick_photo_grid_item, maxPicked);
            mAdapter.setCheckListener(new PhotoPickAdapter.CheckListener() {
                @Override
                public void check(int count) {
                    // Counts above maxPicked change nothing. With maxPicked 9, a count of 0
                    // disables confirm, 1 to 9 enable it and show the number, and 10 leaves
                    // everything as it was.
                    if (count <= maxPicked) {
                        if (count == 0) {
                            mTvConfirm.setEnabled(false);
                        } else {
                            mTvConfirm.setEnabled(true);
                        }
                        mTvCount.setText(count + "");
                    }
                }

                @Override
                public void takePhoto() {
                    ToastHelper.toast("takePhoto");
                    openImageCaptureMenu();
                }
            });
            mGirdView.setAdapter(mAdapter);
        } else {
            ToastHelper.toast("一张图片都没扫描到");
        }
    }

    /**
     * 利用ContentProvider扫描手机中的图
     */
    private void getImages() {
        // Without mounted external storage the scan is skipped, so the grid is never filled.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastHelper.toast("暂无外部存储");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = PhotoPickActivity.this.getContentResolver();
                // Selects only image/jpeg rows, newest DATE_MODIFIED first; each row's DATA column
                // holds the file path.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg"}, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                Log.e("TAG", mCursor.getCount() + "");
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    mImgs.add(path);
                }
                mCursor.close();
                // 更新界面
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // data2View touches views, so it must run here on the main thread and not
                        // on the scan thread.
                        data2View();
                    }
                });
            }
        }).start();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mGirdView = (GridView) findViewById(R.id.id_gridView);
        mTvConfirm = (TextView) findViewById(R.id.confirm_tv);
        mTvCount = (TextView) findViewById(R.id.image_count);
        mTvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // If the adapter returns null, the "Data" extra carries a null array.
                List<String> imgs = mAdapter.getSelectedImageList();
                String[] imgArr = null;
                if (imgs != null) {
                    // The list is copied into a String[] because the result is sent as a
                    // Serializable array.
                    imgArr = new String[imgs.size()];
                    for (int i=0; i<imgs.size(); i++) {
                        imgArr[i] = imgs.get(i);
                    }
                }
                intent.putExtra("Data", (Serializable) imgArr);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // Stays disabled until the adapter reports at least one selection.
        mTvConfirm.setEnabled(false);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Uri of the file the camera was told to write; openImageCaptureMenu sets it and
     * onSaveInstanceState saves it.
     */
    private Uri photoUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the capture from openImageCaptureMenu; a cancelled capture falls
        // through and the screen stays open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri photoUrl = null;
            if (data != null && data.getData() != null) {
                photoUrl = data.getData();
            }
            // When the result carries no data Uri, as can happen when the camera writes to
            // EXTRA_OUTPUT, the stored photoUri is used.
            if (photoUrl == null && photoUri != null) {
                photoUrl = photoUri;
            }
            String[] imgArr = new String[1];
            // For the file URI built in openImageCaptureMenu(), getPath() gives the filesystem
            // path; a content URI from the camera app is looked up in the media store.
            String photoPath = photoUrl != null ? photoUrl.getPath() : null;
            if (photoUrl != null && ContentResolver.SCHEME_CONTENT.equals(photoUrl.getScheme())) {
                Cursor cursor = getContentResolver().query(photoUrl,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // A null or empty cursor leaves photoPath null, which the next check reports as a
                // failed capture.
                photoPath = cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (photoPath == null || photoPath.isEmpty()) {
                ToastHelper.toast("拍照失败");
                return;
            }
            imgArr[0] = photoPath;

            // 方向校正
            int degree = BitmapToolkit.getBitmapDegree(imgArr[0]);
            // An upright copy is written only when the EXIF orientation needs a rotation.
            if (degree > 0) {// 表示需要旋转, 这部分的操作耗时耗内存
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = false;
                    // 记得根据屏幕实际宽度调整inSampleSize数值，减少内存消耗
                    opts.inSampleSize = 16;
                    Bitmap src = BitmapFactory.decodeFile(imgArr[0], opts);
                    Bitmap dest = BitmapToolkit.rotateBitmapByDegree(src, degree);
                    // The decoded source is freed as soon as the rotation has produced dest.
                    if (!src.isRecycled()) {
                        src.recycle();
                    }
                    // The copy gets a file of its own, so the full-size photo stays.
                    imgArr[0] = StorageUtils.getOwnCacheDirectory(this, "welvilin/cache").getPath()
                            + "/upright_" + String.valueOf((new Date()).getTime()) + ".jpg";
                    BitmapToolkit.saveBitmapToFile(dest, imgArr[0]);
                    dest.recycle();
                } catch (OutOfMemoryError error) {
                    ToastHelper.toast("图像旋转失败，内存不足");
                    return;
                } catch (Exception exc) {
                    ToastHelper.toast("图像旋转失败，未知错误");
                    return;
                }
            }

            // The caller gets a one-element array in the same "Data" form that the grid selection
            // uses.
            Intent i = new Intent();
            i.putExtra("Data", (Serializable) imgArr);
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    /**
     * 开启相机
     */
    public void openImageCaptureMenu() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String path = StorageUtils.getOwnCacheDirectory(this, "welvilin/cache").getPath();
            // The millisecond timestamp gives each capture its own file name.
            String filepath = path + "/capture_" + String.valueOf((new Date()).getTime()) + ".jpg";
            File captureFile = new File(filepath);
            // Stored before the camera launches, so both the result handler and the saved instance
            // state can find it.
            photoUri = Uri.fromFile(captureFile);
            // The camera app writes the full image to the EXTRA_OUTPUT file.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
