/*
 * Manages local image files for uploads: it lists every image in the media store, names camera
 * photos by timestamp, and downscales a photo into BIG_IMAGE_PATH as a JPEG. The paths are fixed
 * under a "paoke" folder on external storage. The static block creates the temp folder when the
 * class loads; the images folder is created on each save. Downscaling reads only the bounds first,
 * then decodes with a power-of-two sample size.
 */
package com.tornerio.paoke.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 上传图片用的本地文件：相机拍的照片先放在 TEMP_PATH，
 * 缩到屏幕大小后存到 BIG_IMAGE_PATH，上传的是 BIG_IMAGE_PATH 下的文件
 */
public class GalleyFileUtils {

    /**
     * Built once at class load, with a trailing slash so file names can be appended directly.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/paoke/";
    // 相机照片的临时目录
    public static final String TEMP_PATH = ROOT_PATH + "temp/";
    // 缩放后待上传的图片目录
    public static final String BIG_IMAGE_PATH = ROOT_PATH + "images/";

    static {
        // Runs once per class load, and the result of mkdirs is ignored.
        new File(TEMP_PATH).mkdirs();
    }

    /**
     * 媒体库里所有图片的路径，新的在前（SelectPictureActivity、GalleyActivity 的图片列表）
     */
    public static ArrayList<String> queryImages(Context context) {
        ArrayList<String> images = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // If query returns null, an empty list is returned instead.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 0 is DATA, the only column requested, which holds the file path.
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        return images;
    }

    /**
     * 拍照的文件名，按时间取，如 "20240501123045.jpg"
     */
    public static String getPhotoFileName() {
        // The name has one-second resolution, so two photos taken within the same second get the
        // same name.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * 把 TEMP_PATH 下的相机照片缩放后存到 BIG_IMAGE_PATH，文件名不变
     */
    public static boolean tempToLocalPath(String fileName, int width, int height) {
        return tempToLocalPath(TEMP_PATH + fileName, fileName, width, height);
    }

    /**
     * 把 srcPath 的图片按 width x height 缩小后存为 BIG_IMAGE_PATH + fileName
     *
     * @return 成功存好返回 true
     */
    public static boolean tempToLocalPath(String srcPath, String fileName, int width, int height) {
        if (!new File(srcPath).exists()) {
            // A missing source returns false before any decode is tried.
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // 按 2 的幂缩小取样，直到再缩一半就不比目标大为止
        int sampleSize = 1;
        // Example: a 4000x3000 photo with a 1080x1920 target. With size 1, 4000/2=2000 is over
        // 1080, so the size becomes 2. Then 4000/4=1000 and 3000/4=750 are both within the target,
        // so the loop stops at 2 and the decode is about 2000x1500. The result is never sampled
        // below the target unless the original already is.
        while (options.outWidth / (sampleSize * 2) > width || options.outHeight / (sampleSize * 2) > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        // decodeFile gives null when the file is not a decodable image; that is reported as false.
        if (bitmap == null) {
            return false;
        }
        File dir = new File(BIG_IMAGE_PATH);
        dir.mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, fileName));
            // The method's result is the result of compress, so a failed encode returns false even
            // though the file has already been opened.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Recycling in finally frees the pixels on every path after a successful decode,
            // including when the output file cannot be opened.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
