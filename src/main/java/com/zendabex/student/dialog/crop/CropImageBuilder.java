/*
 * Builds a square-crop intent for the system crop action and starts it for a result. source is
 * fixed at construction; output and format are set fluently before start. getOutput reads the
 * result, preferring the EXTRA_OUTPUT extra and falling back to the result's data Uri.
 */
package com.zendabex.student.dialog.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 调起系统裁剪：正方形裁剪 source，结果写到 output，结果在 onActivityResult(REQUEST_CROP) 中返回
 */
public class CropImageBuilder {

    /**
     * Request code that callers compare against in onActivityResult.
     */
    public static final int REQUEST_CROP = 6709;

    private final Uri source;
    private Uri output;
    private boolean asPng;

    public CropImageBuilder(Uri source) {
        this.source = source;
    }

    public CropImageBuilder output(Uri output) {
        this.output = output;
        return this;
    }

    public CropImageBuilder asPng(boolean asPng) {
        this.asPng = asPng;
        return this;
    }

    private Intent getIntent() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        // Grant flags let the receiving app read and write the intent's data Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        // No bitmap comes back in the result; the image is written to output instead.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Passes the enum name, PNG or JPEG; the format is JPEG unless asPng(true) was called.
        intent.putExtra("outputFormat", (asPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG).toString());
        return intent;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(getIntent(), REQUEST_CROP);
    }

    /**
     * 裁剪结果的Uri
     */
    public static Uri getOutput(Intent result) {
        Uri output = result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        return output != null ? output : result.getData();
    }
}
