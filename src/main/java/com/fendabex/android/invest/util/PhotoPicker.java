package com.fendabex.android.invest.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选取一张图片（可再裁剪为正方形），得到的图片文件交给 PhotoPickCallback。
 * 宿主 Activity 须把 onActivityResult 转给本类。
 */
public class PhotoPicker {
    private static final int REQUEST_CAMERA = 0x301;
    private static final int REQUEST_ALBUM = 0x302;
    private static final int REQUEST_CROP = 0x303;
    private static final String FILE_PROVIDER = "com.fendabex.android.invest.fileProvider";

    private final Activity activity;
    private final PhotoPickCallback callback;
    private final boolean crop;
    /**
     * 拍照或裁剪的输出文件
     */
    private File outputFile;

    public PhotoPicker(Activity activity, PhotoPickCallback callback, boolean crop) {
        this.activity = activity;
        this.callback = callback;
        this.crop = crop;
    }

    public void takePhoto() {
        outputFile = newImageFile("camera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(outputFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                picked(outputFile);
                break;
            case REQUEST_ALBUM:
                picked(data == null || data.getData() == null ? null : copyToFile(data.getData()));
                break;
            case REQUEST_CROP:
                callback.onImagePicked(outputFile, Uri.fromFile(outputFile));
                break;
            default:
                break;
        }
    }

    private void picked(File file) {
        if (file == null || !crop) {
            callback.onImagePicked(file, file == null ? null : Uri.fromFile(file));
            return;
        }
        outputFile = newImageFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(contentUri(file), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(outputFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 相册返回的是内容地址，先复制成本地文件；失败时返回 null
     */
    private File copyToFile(Uri uri) {
        File file = newImageFile("album");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file;
        } catch (IOException e) {
            Logger.printException("PhotoPicker", e);
            return null;
        }
    }

    private File newImageFile(String prefix) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private Uri contentUri(File file) {
        return FileProvider.getUriForFile(activity, FILE_PROVIDER, file);
    }

    public interface PhotoPickCallback {
        void onImagePicked(File file, Uri uri);
    }
}
