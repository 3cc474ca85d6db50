/*
 * Drives the avatar flow through other apps. openCameraImage and openLocalImage start an activity
 * for a result, and cropImage sends the chosen image to the system crop activity; the caller's
 * onActivityResult receives each result. Camera and crop outputs go to timestamped files in the
 * app's Pictures directory. Their Uris are kept in public static fields so they can be read back
 * when the result arrives. readBitMap, zoomBitmap and SaveBitmap then load, resize and write the
 * final image to HEAD_PATH.
 */
package com.tornerio.paoke.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像：拍照 / 相册取图，裁剪，缩放后存到上传用的文件
 * 结果回到调用的 Activity：5001 拍照，5002 相册，5003 裁剪
 */
public class ImageUtils {

    private static final int GET_IMAGE_BY_CAMERA = 5001;
    private static final int GET_IMAGE_FROM_PHONE = 5002;
    private static final int CROP_IMAGE = 5003;
    // 上传头像时读的文件（PersonalInforActivity.upload）
    private static final String HEAD_PATH = "mnt/sdcard/Pictures/head.jpg";

    // 拍照的输出文件
    public static Uri imageUriFromCamera;
    // 裁剪的输出文件
    public static Uri cropImageUri;

    /**
     * 打开相机拍照，照片存到 imageUriFromCamera
     */
    public static void openCameraImage(Activity activity) {
        // The camera writes to this file and returns no data, so the result handler has to read
        // the photo through this field. Each call replaces the field, so only the latest capture
        // is tracked.
        imageUriFromCamera = Uri.fromFile(newPictureFile(activity, "camera_"));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriFromCamera);
        activity.startActivityForResult(intent, GET_IMAGE_BY_CAMERA);
    }

    /**
     * 打开相册选一张图，结果的 data 为图片的 Uri
     */
    public static void openLocalImage(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, GET_IMAGE_FROM_PHONE);
    }

    /**
     * 系统裁剪：裁成正方形，存到 cropImageUri
     */
    public static void cropImage(Activity activity, Uri srcUri) {
        cropImageUri = Uri.fromFile(newPictureFile(activity, "crop_"));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(srcUri, "image/*");
        // Grants the crop activity read access to srcUri, which a gallery pick returns as a
        // content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        // A 1:1 aspect with a 300x300 output asks for a square of that size; the crop activity
        // reads these extras, so how they are honoured depends on it.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("scale", true);
        // With return-data false, the crop activity writes to EXTRA_OUTPUT instead of putting the
        // bitmap into the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, CROP_IMAGE);
    }

    private static File newPictureFile(Context context, String prefix) {
        // This is the app-specific Pictures directory. The millisecond timestamp keeps successive
        // files apart, and the prefix tells camera files from crop files.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Uri 对应的本地文件（只用于 cropImageUri，它总是 file://）
     */
    public static File getFileByUri(Context context, Uri uri) {
        return new File(uri.getPath());
    }

    /**
     * 读本地图片，RGB_565 省内存
     */
    public static Bitmap readBitMap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 drops the alpha channel and uses 2 bytes per pixel instead of 4; decodeFile
        // returns null if the path cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 缩放到 width x height
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the aspect ratio is not kept: 600x400 to 300x300
        // scales by 0.5 and 0.75. The final true turns on filtering for smoother scaling.
        matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 存成上传用的头像文件
     */
    public static void SaveBitmap(Bitmap bitmap) {
        File file = new File(HEAD_PATH);
        // The parent folder is created first so that the FileOutputStream can open.
        file.getParentFile().mkdirs();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 100 keeps full JPEG quality for upload. Errors are only printed, so the
            // caller gets no signal of whether the file was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
