/*
 * A picker keeps its activity, callback and crop flag. takePhoto or pickFromAlbum starts another
 * app, and the host forwards the result to onActivityResult, which routes it by request code.
 * Camera and album results go through onPicked, which either starts the cropper or hands the file
 * over. Crop results go straight to the callback. The output files are kept in photoFile and
 * cropFile between request and result, and latestPhotoFile is the fallback when a field is null.
 */
package com.fendabex.android.invest.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * 选取图片：拍照或从相册选择，可再裁剪为正方形，结果以本地文件交给回调。
 * 拍照、相册图片与裁剪结果都存放在应用外部存储的 Pictures 目录，经 FileProvider 交给相机与裁剪程序。
 * 宿主 Activity 须把 onActivityResult 转给 {@link #onActivityResult(int, int, Intent)}。
 */
public class PhotoPicker {

    public interface PhotoPickCallback {
        /**
         * @param file 选取（或裁剪）后的图片文件；相册图片读取失败时为 null
         */
        void onImagePicked(File file, Uri uri);
    }

    /**
     * These codes come back through the host's onActivityResult, so they must differ from any
     * other request codes that activity uses.
     */
    private static final int REQUEST_TAKE_PHOTO = 0x51;
    private static final int REQUEST_PICK_ALBUM = 0x52;
    private static final int REQUEST_CROP = 0x53;
    /**
     * Must equal the authority of the FileProvider the app registers, or getUriForFile fails.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.fendabex.android.invest.fileProvider";
    private static final int CROP_SIZE = 300;

    private final Activity activity;
    private final PhotoPickCallback callback;
    private final boolean crop;
    /**
     * 拍照与裁剪的输出文件，在结果返回前记下
     */
    private File photoFile;
    private File cropFile;

    public PhotoPicker(Activity activity, PhotoPickCallback callback, boolean crop) {
        this.activity = activity;
        this.callback = callback;
        this.crop = crop;
    }

    public void takePhoto() {
        // Only a name is made here; the camera writes the image into it through the content URI
        // and the write grant.
        photoFile = newImageFile("photo");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriOf(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    public void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_PICK_ALBUM);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick ends here with no callback at all.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                // The fallback looks for names like "photo_<millis>.jpg", which is how
                // newImageFile("photo") builds them. It may find none, and onPicked then reports
                // null.
                onPicked(photoFile != null ? photoFile : latestPhotoFile("photo_"));
                break;
            case REQUEST_PICK_ALBUM:
                if (data != null && data.getData() != null) {
                    onPicked(copyToFile(data.getData()));
                }
                break;
            case REQUEST_CROP:
                File file = cropFile != null ? cropFile : latestPhotoFile("crop_");
                // A crop result is never cropped again; when no file is found, both arguments are
                // null.
                callback.onImagePicked(file, file != null ? Uri.fromFile(file) : null);
                break;
            default:
                break;
        }
    }

    /**
     * 需要裁剪且有裁剪程序时先裁剪，否则直接交出图片
     */
    private void onPicked(File file) {
        if (file == null) {
            callback.onImagePicked(null, null);
            return;
        }
        // With crop off, startCrop is never called; with no cropper installed it returns false, so
        // the uncropped file is handed over instead.
        if (!crop || !startCrop(file)) {
            callback.onImagePicked(file, Uri.fromFile(file));
        }
    }

    private boolean startCrop(File source) {
        cropFile = newImageFile("crop");
        Uri output = uriOf(cropFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uriOf(source), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // MATCH_DEFAULT_ONLY keeps only activities that take this implicit intent as sent; an
        // empty list means no app can crop.
        List<ResolveInfo> croppers = activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (croppers.isEmpty()) {
            return false;
        }
        // 输出地址放在 extra 中，须单独授予裁剪程序写权限
        for (ResolveInfo info : croppers) {
            // Every candidate gets the grant, since which one handles the intent is decided only
            // after this point.
            activity.grantUriPermission(info.activityInfo.packageName, output,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        activity.startActivityForResult(intent, REQUEST_CROP);
        return true;
    }

    /**
     * 把相册返回的图片复制为本地文件；读取失败时返回 null
     */
    private File copyToFile(Uri uri) {
        // The album image is copied into app storage so the crop step can share it through the
        // FileProvider like the other files.
        File file = newImageFile("album");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return file;
        } catch (IOException e) {
            // The error is logged only in test builds; the null result reaches the callback as
            // (null, null).
            Logger.printException("PhotoPicker", e);
            return null;
        }
    }

    private File newImageFile(String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Names take the form prefix_<millis>.jpg, e.g. "crop_<millis>.jpg", which latestPhotoFile
        // matches by prefix.
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
    }

    /**
     * 进程被回收后 photoFile 或 cropFile 丢失时，取目录中以 prefix 开头的最新文件
     */
    private File latestPhotoFile(String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A missing directory or a failed listing leaves files null, so the result is null.
        File[] files = dir == null ? null : dir.listFiles();
        File latest = null;
        if (files != null) {
            for (File f : files) {
                // Keeps the file with the greatest lastModified; on a tie the first one listed
                // stays.
                if (f.getName().startsWith(prefix)
                        && (latest == null || f.lastModified() > latest.lastModified())) {
                    latest = f;
                }
            }
        }
        return latest;
    }
}
