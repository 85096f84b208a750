package com.obvidor.membermanagementsystem.crop;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.obvidor.membermanagementsystem.choosePic.BitmapUtils;

import java.io.File;

/**
 * 拍照、相册选图和裁剪
 * <p>
 * takePhoto, openAlbum and cropPicture start the camera, the gallery and the system crop screen
 * for a result; the activity passes every result to onActivityResult, which answers through
 * OnResultListener with the path of a real file: the photo taken, the picture chosen, or the
 * cropped square picture.
 */
public class CropImageUtils {
    /**
     * Authority of the FileProvider declared in the manifest (paths in res/xml/file_paths.xml).
     */
    private static final String AUTHORITY = "com.obvidor.membermanagementsystem.fileprovider";
    private static final int REQUEST_CODE_TAKE_PHOTO = 0x1101;
    private static final int REQUEST_CODE_SELECT_PICTURE = 0x1102;
    private static final int REQUEST_CODE_CROP_PICTURE = 0x1103;
    /**
     * Side in pixels of the cropped picture.
     */
    private static final int CROP_SIZE = 300;

    private static CropImageUtils sInstance;
    /**
     * Where the camera writes the photo, and where the crop screen writes its result.
     */
    private File mPhotoFile;
    private File mCropFile;
    /**
     * The listener of the last onActivityResult, for a crop that cannot start (see cropPicture).
     */
    private OnResultListener mListener;

    public interface OnResultListener {
        void takePhotoFinish(String picturePath);

        void selectPictureFinish(String picturePath);

        void cropPictureFinish(String picturePath);
    }

    private CropImageUtils() {
    }

    public static CropImageUtils getInstance() {
        if (sInstance == null) {
            sInstance = new CropImageUtils();
        }
        return sInstance;
    }

    /**
     * 拍照. On API 24+ the camera gets a FileProvider Uri for the photo file.
     */
    public void takePhoto(Activity activity) {
        mPhotoFile = newImageFile("photo");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(activity, mPhotoFile, intent));
        activity.startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * 打开相册
     */
    public void openAlbum(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_SELECT_PICTURE);
    }

    /**
     * 裁剪图片 to a CROP_SIZE square JPEG. The crop screen reads the picture through a
     * FileProvider Uri on API 24+ and writes the result to its own file. Where no app can crop,
     * the picture is used as it is and reported as the crop result at once.
     */
    public void cropPicture(Activity activity, String picturePath) {
        mCropFile = newImageFile("crop");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(toUri(activity, new File(picturePath), intent), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCropFile));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (mListener != null) {
                mListener.cropPictureFinish(picturePath);
            }
            return;
        }
        activity.startActivityForResult(intent, REQUEST_CODE_CROP_PICTURE);
    }

    /**
     * Hands a result of the three requests to the listener; other request codes, cancelled
     * results and pictures that cannot be read are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, OnResultListener listener) {
        mListener = listener;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
                if (mPhotoFile != null && mPhotoFile.exists()) {
                    listener.takePhotoFinish(mPhotoFile.getPath());
                }
                break;
            case REQUEST_CODE_SELECT_PICTURE:
                if (data != null && data.getData() != null) {
                    String path = getPicturePath(activity, data.getData());
                    if (path != null) {
                        listener.selectPictureFinish(path);
                    }
                }
                break;
            case REQUEST_CODE_CROP_PICTURE:
                if (mCropFile != null && mCropFile.exists()) {
                    listener.cropPictureFinish(mCropFile.getPath());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The file behind a picked picture: a file Uri's path, else the media store's DATA column;
     * when neither names a readable file, the picture is copied into a file of our own.
     */
    private String getPicturePath(Activity activity, Uri uri) {
        String path = null;
        if ("file".equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.moveToFirst()) {
                    path = cursor.getString(index);
                }
                cursor.close();
            }
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        Bitmap bitmap = BitmapUtils.uriToBitmap(activity, uri);
        if (bitmap == null) {
            return null;
        }
        File file = newImageFile("album");
        return BitmapUtils.compressBitmap2file(bitmap, file.getPath()) ? file.getPath() : null;
    }

    /**
     * From API 24 a file:// Uri may not leave the app, so other apps get a FileProvider Uri and
     * permission to read and write it.
     */
    private Uri toUri(Activity activity, File file, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return FileProvider.getUriForFile(activity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }

    /**
     * A new file in the app's folder on external storage, beside the downloaded update, so it is
     * inside the FileProvider's external-path and the camera and crop apps can reach it.
     */
    private File newImageFile(String prefix) {
        File dir = new File(Environment.getExternalStorageDirectory(), "memberSystem/Image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }
}
