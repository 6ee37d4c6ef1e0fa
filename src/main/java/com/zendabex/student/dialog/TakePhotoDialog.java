/*
 * Full-screen picker that either launches the camera to write a new photo into the app's image
 * cache or opens the system gallery picker. Results return to the host activity under two separate
 * request codes. For the camera path, the target content URI goes into the static pendingPhotoUri,
 * so the activity's result handler can find where the photo was written. Both action rows dismiss
 * the dialog after starting their activity; the cancel row calls cancel() instead.
 */
package com.zendabex.student.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.zendabex.student.R;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.PermissionUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;

public class TakePhotoDialog extends Dialog {
    /**
     * Static, so it outlives this dialog. Each camera launch overwrites it, and it keeps its last
     * value when permission stops a launch.
     */
    public static Uri pendingPhotoUri;
    TextView takePhotoView;
    TextView cancelView;
    TextView findPictureView;
    Activity activity;
    public TakePhotoDialog(Activity activity) {
        super(activity, R.style.mydialog);

        this.activity = activity;
        initView();
    }





    /**
     * The file is named with the current epoch milliseconds followed by photo.png, so each call
     * gives a new name. It is exposed through the FileProvider authority packageName +
     * ".provider", which the app manifest must declare.
     */
    private Uri createImageUri() {

        File outputImage = new File(Constants.getImageCacheDirPath(getContext()));
        if (!outputImage.exists()){
            // mkdir creates only the last path segment. Its result is not checked, and the path is
            // used either way.
            outputImage.mkdir();
        }

        String fileName = System.currentTimeMillis()+"photo.png";

        File file = new File(outputImage, fileName);

        Uri pendingImageUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName()+".provider",file);

        return pendingImageUri;
    }
    private void initView(){
        View layoutView = View.inflate(getContext(), R.layout.dialog_takephoto,null);
        takePhotoView = (TextView) layoutView.findViewById(R.id.takephoto);
        cancelView = (TextView) layoutView.findViewById(R.id.cancel);
        findPictureView = (TextView) layoutView.findViewById(R.id.findpicture);

        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
                TakePhotoDialog.this.dismiss();
            }
        });
        findPictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                // ACTION_PICK hands the chosen image's URI back in the result intent's data; this
                // dialog keeps no state for the gallery path.
                activity.startActivityForResult(intent, Constants.REQUEST_CODE_CAPTURE_DIR);

                TakePhotoDialog.this.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // cancel() rather than dismiss(), so any OnCancelListener the host set also fires.
                TakePhotoDialog.this.cancel();
            }
        });
        AutoUtils.auto(layoutView);
        setContentView(layoutView);
    }

    protected void takePhoto() {
        // Returns without launching when PermissionUtils reports the camera permission is not
        // available; the click handler still dismisses the dialog afterwards.
        if (!PermissionUtils.takePhoto(activity)) {
            return;
        }

        Intent getImageByCameral=new Intent("android.media.action.IMAGE_CAPTURE");
        // The URI is stored in the static field before the launch, so it is already set when the
        // activity's result arrives.
        pendingPhotoUri = createImageUri();
        getImageByCameral.putExtra(MediaStore.EXTRA_OUTPUT, pendingPhotoUri);

        activity.startActivityForResult(getImageByCameral, Constants.REQUEST_CODE_CAPTURE_CAMEIA);

    }

    @Override
    public void show() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);
        super.show();

    }
}
