/*
 * Static helpers for local photos: read a file's EXIF rotation, rotate a bitmap, write it as JPEG,
 * and load it scaled to a size limit. loadLocalBitmapExactScaled loads in two stages.
 * loadLocalBitmapRoughScaled first decodes with a power-of-two sample, then compress uses
 * zoomBitmap to bring the long side down to at most maxSize. The degree that getBitmapDegree
 * returns can be passed straight to rotateBitmapByDegree.
 */
package com.welvilin.welvilin.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 本地图片的读取、缩放、旋转和保存。
 */
public class BitmapToolkit {

    /**
     * 读取照片 EXIF 中的方向，返回需要旋转的角度（0/90/180/270）。
     */
    public static int getBitmapDegree(String path) {
        // A file that can't be opened or parsed lands in the catch and counts as unrotated.
        // Orientations other than the three plain turns, such as mirrored ones, also give 0.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rotates with filtering on, and createBitmap works out the new bounds, so a 90 or 270 degree
     * turn swaps width and height.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static void saveBitmapToFile(Bitmap bm, String path) throws IOException {
        // The stream is closed in finally, so the file handle is released even if compress throws.
        // Quality 100 keeps the most JPEG detail.
        FileOutputStream out = new FileOutputStream(path);
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    /**
     * 按2的幂次采样读取，长边不小于 maxSize 的最小图；读不出时返回null。
     */
    public static Bitmap loadLocalBitmapRoughScaled(String path, int maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight. A missing or undecodable
        // file leaves them non-positive and gives null.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        // Example: 4000x3000 with maxSize 1000 tries 4000/2=2000 and 4000/4=1000, both at least
        // 1000. It stops at 4000/8=500, so sample is 4 and the decode is about 1000x750.
        int longSide = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        while (longSide / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * 读取并缩放到长边不超过 maxSize；读不出时返回null。
     */
    public static Bitmap loadLocalBitmapExactScaled(String path, int maxSize) {
        Bitmap bm = loadLocalBitmapRoughScaled(path, maxSize);
        return bm == null ? null : compress(bm, maxSize);
    }

    /**
     * 等比缩小到长边不超过 maxSize，本来就不大时原样返回。
     */
    public static Bitmap compress(Bitmap bm, int maxSize) {
        int longSide = Math.max(bm.getWidth(), bm.getHeight());
        if (longSide <= maxSize) {
            return bm;
        }
        // Example: 1500x1000 with maxSize 1000 gives a scale of 0.667, which rounds to 1000x667.
        float scale = (float) maxSize / longSide;
        return zoomBitmap(bm, Math.round(bm.getWidth() * scale), Math.round(bm.getHeight() * scale));
    }

    public static Bitmap zoomBitmap(Bitmap bm, int width, int height) {
        return Bitmap.createScaledBitmap(bm, width, height, true);
    }
}
