/*
 * Lets the signed-in user change their avatar and nickname. It shows the current values from the
 * UserAccount singleton. A new avatar comes from the camera or the gallery, is sent to a 1:1 crop,
 * is uploaded with ImageUploader, and its URL is then posted with the nickname to the modify_user
 * endpoint. The avatar path runs openCamera or openGallery → onActivityResult → startCrop →
 * onActivityResult → upload → uploadCallback → submitUserInfo → handleResponse. The fields
 * nickName and avatarUrl hold the values to send, and cropFile marks a crop that has not yet been
 * uploaded.
 */
package com.pelsatra.reader.user;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.view.BottomSheet;
import com.pelsatra.reader.common.view.NicknameDialog;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.ImageLoader;
import com.pelsatra.reader.util.ImageUploader;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.StringUtils;
import com.pelsatra.reader.util.TextValidator;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.view.RadiusImageView;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UpdateInfoActivity extends BaseActivity {

    /**
     * Bottom sheet entries. Index 0 starts the camera path and any other index opens the gallery
     * (see onItemClick).
     */
    private String[] menuItems = new String[]{"拍照", "从相册中选取"};

    /**
     * Values sent by submitUserInfo. Both are seeded from UserAccount in initData; nickName is
     * replaced by the nickname dialog and avatarUrl by a successful upload.
     */
    private String nickName;
    private String avatarUrl;

    /**
     * Request codes that route results back to onRequestPermissionsResult and onActivityResult, so
     * each must stay distinct.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1111;
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_GALLERY = 2000;
    private static final int REQUEST_CROP = 3000;
    private static final int REQUEST_APP_SETTINGS = 4000;

    /**
     * photoUri is the image handed to the crop editor, either the camera output or the gallery
     * pick. cropUri is where the crop writes its JPEG, and cropFile is that same file, non-null
     * while a cropped avatar still awaits upload.
     */
    private Uri photoUri, cropUri;
    private File cropFile;

    @BindView(R.id.tv_uid)
    TextView tvUid;

    @BindView(R.id.head)
    RadiusImageView mHead;
    @BindView(R.id.nickName)
    TextView mNickName;


    /**
     * NEW_TASK lets a non-activity context start this screen, and CLEAR_TOP reuses an existing
     * instance, dropping the activities above it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, UpdateInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public void initTitleBar() {

        mTitleBar.setMiddleText("个人资料");
        mTitleBar.setLeftImageViewOnClickListener(backClickListener);

        // The shared title bar has a right icon that this screen does not use.
        mTitleBar.getRightImageView().setVisibility(View.GONE);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_info_modify;
    }

    @Override
    public void initData() {
        setStatusBarMode(false, false);

        UserAccount userAccount = UserAccount.getInstance();

        avatarUrl = userAccount.avatar;
        nickName = userAccount.nickname;

        tvUid.setText(userAccount.cuid);

        // The default head drawable stands in while the cached avatar URL loads or if it fails.
        ImageLoader.load(this, avatarUrl, R.drawable.default_head, mHead);
        mNickName.setText(nickName);
    }

    @OnClick(R.id.headItem)
    void onHeadItemClick() {
        // Builds the two-row chooser from menuItems each time the avatar row is tapped.
        new BottomSheet(this).setAdapter(new BottomSheet.Adapter() {

            @Override
            public int getItemCount() {
                return menuItems.length;
            }

            @Override
            public View getItemView(int position) {
                TextView view = new TextView(mContext);
                // Opaque dark text at 17sp, with 14dp of top and bottom padding on each row.
                view.setTextColor(0xff403040);
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, DisplayUtil.dp2px(14.0F), 0, DisplayUtil.dp2px(14.0F));
                view.setText(menuItems[position]);

                return view;
            }

            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    // The camera needs a runtime permission first; the gallery path asks for none
                    // here.
                    checkCameraPermission();
                } else {
                    openGallery();
                }
            }
        }).show();
    }

    @OnClick(R.id.nickNameItem)
    void onNickNameItemClick() {
        // Pre-fills the dialog with the label's current text.
        NicknameDialog.show(this, mNickName.getText().toString(), nickNameCallback);
    }

    @OnClick(R.id.submit)
    void onSubmitClick() {
        UserAccount userAccount = UserAccount.getInstance();
        // Only a started crop sets cropFile, so this check means no new avatar and an unchanged
        // nickname. cropFile is cleared when the crop is cancelled or its upload succeeds.
        if (cropFile == null && nickName.equals(userAccount.nickname)) {
            ToastUtil.show(ToastUtil.TYPE_INFO, "个人资料未变化");
            return;
        }

        // With a pending crop, the avatar is uploaded first and uploadCallback then submits the
        // profile. A crop whose upload failed keeps cropFile set, so this retries that upload.
        if (cropFile != null) {
            showLoading("头像上传中", null);

            ImageUploader.with(this).upload(cropUri.getPath(), buildUploadPath(), uploadCallback);
        } else {
            submitUserInfo();
        }
    }

    // Remote key: upload/logo/<uid % 10>/logo_<uid>_<random>.jpg
    private String buildUploadPath() {
        // Example: uid 12345 gives upload/logo/5/logo_12345_N.jpg, where N is 0 to 999. The
        // millisecond-seeded suffix usually gives repeat uploads different names.
        int uid = UserAccount.getInstance().uid;
        return "upload/logo/" + uid % 10 + "/logo_" + uid + "_" + new Random(System.currentTimeMillis()).nextInt(1000) + ".jpg";
    }

    private void submitUserInfo() {
        JSONObject jsonObject = JsonUtil.newObject();
        // Sends the current avatarUrl and nickName; birthday and signature are sent empty on every
        // submit.
        JsonUtil.put(jsonObject, "avatar", avatarUrl);
        JsonUtil.put(jsonObject, "nickname", nickName);
        JsonUtil.put(jsonObject, "birthday", "");
        JsonUtil.put(jsonObject, "signature", "");

        final String path = "/cloud/users/modify_user";
        // Converts the JSON to request parameters and passes them, with the path, through
        // ApiClient.sign. The same path string is then the one posted to.
        Map<String, String> map = ApiClient.sign(path, ApiClient.toParams(jsonObject));
        // The network call runs on the IO scheduler and the callbacks run on the main thread,
        // since they touch views and toasts.
        ApiClient.getInstance().post(path, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // The loading indicator receives the disposable; it is hidden again in
                        // handleResponse or onError.
                        showLoading("信息修改中", disposable);
                    }

                    @Override
                    public void onNext(Object o) {
                        // The post emits the raw response body, which is cast to String here.
                        handleResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void handleResponse(String response) {
        // Dismisses the loader before branching, so every outcome below leaves it hidden.
        hideLoading();

        JSONObject json = JsonUtil.parse(response);
        // SN000 is success and SN401 carries a message for the user; any other code goes to
        // ApiClient.handleErrorCode.
        String sn = ServerHelper.handleServerNo(json);
        if ("SN000".equals(sn)) {
            JSONObject data = JsonUtil.getObject(json, "ResultData");
            int status = JsonUtil.getInt(data, "status");
            // Only status 1 means the change was saved. The account is then updated from the
            // server's base object rather than from the local fields, and persisted.
            if (status == 1) {
                JSONObject base = JsonUtil.getObject(data, "base");

                UserAccount userAccount = UserAccount.getInstance();
                userAccount.avatar = JsonUtil.getString(base, "avatar_url");
                userAccount.nickname = JsonUtil.getString(base, "nickname");

                UserAccount.saveUserInfo();

                ToastUtil.show(ToastUtil.TYPE_SUCCESS, "修改成功！");
            } else {
                ToastUtil.show(ToastUtil.TYPE_INFO, JsonUtil.getString(data, "msg"));
            }
        } else if ("SN401".equals(sn)) {
            String errorMsg = JsonUtil.getString(JsonUtil.getObject(json, "ResultData"), "msg");
            // Records the result code as an analytics event before showing the server's message.
            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_api_ret", sn);

            ToastUtil.show(ToastUtil.TYPE_INFO, errorMsg);
        } else {
            ApiClient.handleErrorCode(sn);
        }
    }

    private void checkCameraPermission() {
        // If permission is already granted the camera opens now; otherwise the answer arrives in
        // onRequestPermissionsResult under REQUEST_CAMERA_PERMISSION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // A null or empty result counts as a denial.
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // The dialog cannot be cancelled, so the user must choose. Confirming opens this
                // app's system details page, and the return is checked under REQUEST_APP_SETTINGS.
                new AlertDialog.Builder(this)
                        .setTitle("请允许获取照相机")
                        .setMessage("我们需要获取照相机, 否则您将无法进行拍照！")
                        .setCancelable(false)
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                Uri uri = Uri.parse("package:" + getPackageName());
                                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivityForResult(intent, REQUEST_APP_SETTINGS);
                            }
                        })
                        .create().show();
            } else {
                openCamera();
            }
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each shot gets its own name from the current time, in the directory chosen by
        // getImageCacheDir.
        File photoFile = new File(getImageCacheDir(), System.currentTimeMillis() + ".jpg");

        // Above API 23, the camera app gets a FileProvider content URI (authority is the package
        // name plus .fileprovider) along with read permission. Older versions get a plain file
        // URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        // The camera writes the image to photoUri, so the REQUEST_CAMERA result ignores the
        // returned intent and startCrop uses photoUri.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(cameraIntent, REQUEST_CAMERA);
    }

    private void openGallery() {
        Intent picture = new Intent(Intent.ACTION_PICK, null);
        // The picked image's URI comes back as the result data and becomes photoUri.
        picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(picture, REQUEST_GALLERY);
    }

    private File getImageCacheDir() {
        File externalCacheDir = getExternalCacheDir();
        // If the external cache is missing or not writable, the app's internal cache is used
        // instead.
        if (externalCacheDir == null || !externalCacheDir.canWrite()) {
            return getCacheDir();
        }
        return externalCacheDir;
    }

    private NicknameDialog.NicknameCallback nickNameCallback = new NicknameDialog.NicknameCallback() {
        @Override
        public void onConfirm(String nickName) {
            // Cleaning happens before both checks, so the nickname that is shown and submitted is
            // the cleaned form.
            String cleanStr = StringUtils.clean(nickName);

            if (TextUtils.isEmpty(cleanStr)) {
                ToastUtil.show(ToastUtil.TYPE_INFO, "昵称不能为空！");
                return;
            }
            if (!TextValidator.isValid(cleanStr)) {
                ToastUtil.show(ToastUtil.TYPE_INFO, "昵称不能包含特殊符号！");
                return;
            }

            mNickName.setText(cleanStr);
            UpdateInfoActivity.this.nickName = cleanStr;

            // Saves straight away. A pending cropped avatar is not uploaded here, so the request
            // carries the current avatarUrl.
            submitUserInfo();
        }
    };

    private ImageUploader.UploadCallback uploadCallback = new ImageUploader.UploadCallback() {
        @Override
        public void onSuccess(String remotePath) {
            // Clearing cropFile marks the avatar as uploaded, so a later submit does not upload it
            // again.
            UpdateInfoActivity.this.avatarUrl = remotePath;
            cropFile = null;

            hideLoading();
            ToastUtil.show(ToastUtil.TYPE_SUCCESS, "上传成功！");

            submitUserInfo();
        }

        @Override
        public void onFailure() {
            // cropFile stays set, so pressing submit retries the same upload.
            hideLoading();
            ToastUtil.show(ToastUtil.TYPE_ERROR, "上传失败！");
        }
    };

    private void startCrop() {
        // Asks the crop editor for a 1:1 aspect ratio. return-data false requests that the result
        // be written to EXTRA_OUTPUT instead of being returned as a bitmap.
        Intent crop = new Intent("com.android.camera.action.CROP");

        crop.setDataAndType(photoUri, "image/*");

        // Gives the crop app access to photoUri, which after a camera shot above API 23 is a
        // content URI.
        crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        crop.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        crop.putExtra("crop", true);
        crop.putExtra("scale", true);

        crop.putExtra("return-data", false);

        crop.putExtra("aspectX", 1);
        crop.putExtra("aspectY", 1);

        cropUri = null;
        // Each crop gets a new output file named by the current time. Setting cropFile here is
        // what marks a crop as started.
        cropFile = new File(getImageCacheDir(), System.currentTimeMillis() + ".jpg");
        cropUri = Uri.parse("file://" + cropFile.getAbsolutePath());
        crop.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        crop.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(crop, REQUEST_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful shot goes to the crop; a cancelled shot changes nothing.
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == RESULT_OK) {
                startCrop();
            }
        } else if (requestCode == REQUEST_CROP) {
            if (resultCode == RESULT_OK) {
                // Falls back to the result's data URI when no output URI is set.
                if (cropUri == null) {
                    cropUri = data.getData();
                }

                // Shows the cropped image at once and starts the upload without waiting for
                // submit; uploadCallback then saves the profile.
                ImageLoader.load(this, cropUri, R.drawable.default_cover, mHead);

                showLoading("头像上传中", null);

                ImageUploader.with(this).upload(cropUri.getPath(), buildUploadPath(), uploadCallback);
            } else {
                // On a cancelled crop, cropFile is cleared so that submit does not try to upload
                // it.
                cropFile = null;
            }
        } else if (requestCode == REQUEST_GALLERY) {
            // A gallery result without data is ignored.
            if (resultCode == RESULT_OK && data != null) {
                photoUri = data.getData();

                startCrop();
            }
        } else if (requestCode == REQUEST_APP_SETTINGS) {
            // The result code is ignored; the permission itself is checked again, and the camera
            // opens if it was granted in settings.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ToastUtil.show(ToastUtil.TYPE_INFO, "照相机权限被拒绝！");
            }
        }
    }
}
