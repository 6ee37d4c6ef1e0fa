/*
 * Lets the user edit a profile (avatar, nickname, real name, birthday, area and gender) and
 * submits it through a UserInfoPresenter; the activity implements UserInfoView for that presenter.
 * onCreate either asks the presenter to load the saved profile or, on a first login, fills the
 * form from intent extras. A new avatar is taken by camera or gallery through TakePhotoDialog,
 * cropped to a PNG in the image cache directory, and uploaded on commit so that its returned file
 * id can go into the update call. The birthday is held as seconds since the epoch in
 * birthdayTimestamp and is shown and parsed with the shared dateFormat pattern. After a save, a
 * first login moves on to ActivationActivity; otherwise the nickname and any uploaded avatar URL
 * go back to the caller with result code 1.
 */
package com.zendabex.student.homepage;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tallaria.student.view.ui.shop.PackActivity;
import com.zendabex.student.R;
import com.zendabex.student.base.BaseActivity;
import com.zendabex.student.dialog.AreaSelectDialog;
import com.zendabex.student.dialog.LoadingDialog;
import com.zendabex.student.dialog.TakePhotoDialog;
import com.zendabex.student.dialog.crop.CropImageBuilder;
import com.zendabex.student.homepage.bean.UserInfoBean;
import com.zendabex.student.homepage.presenter.UserInfoPresenter;
import com.zendabex.student.homepage.view.UserInfoView;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.MyHttpUtils;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.utils.CollectorUtils;
import com.zendabex.student.utils.Constants;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.MyBitmapUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ZoneUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息编辑
 */
public class UserInfoActivity extends BaseActivity implements UserInfoView {

    private ImageView commitButton, backButton;
    private ImageView maleIcon, femaleIcon,maleSelectedIcon,femaleSelectedIcon;
    private ImageView clearNicknameButton, clearRealNameButton;
    private UserInfoPresenter presenter;

    //Views
    private ImageView photoImage;
    private ViewGroup photoLayout;
    private EditText nicknameEdit;
    private EditText realNameEdit;
    private TextView birthdayText;
    private TextView areaText;

    /**
     * Stays empty until the area dialog returns a code or a loaded profile has a non-zero
     * location, and is passed to updateUserInfo as it stands.
     */
    private String areaCode = "";
    private String phoneNum;
    /**
     * Seconds, not milliseconds: every assignment divides a Date's millisecond time by 1000. It
     * stays 0 until a birthday is parsed, and it is sent as a decimal string.
     */
    private long birthdayTimestamp;
    /**
     * Only showRankError writes this, and it sets only "male" (type 0) or "female" (any other
     * type).
     */
    private String gender = "male";
    /**
     * Set only when a crop result arrives. A non-empty value makes the commit button upload the
     * file before updating the profile.
     */
    private String localAvatarPath = "";
    /**
     * Filled only from the "avatarId" extra on a first login or from a successful upload.
     * Otherwise the update call sends it empty.
     */
    private String avatarFileId = "";
    /**
     * Set only by a successful upload. onUserInfoSaved returns it to the caller only when it is
     * non-empty.
     */
    private String avatarUrl;
    /**
     * Captured from the area text before any profile is loaded; getTrueName2 returns it.
     */
    private String initialArea;

    /**
     * Shared between startImageCrop, which names the crop output, and the crop branch of
     * onActivityResult, which rebuilds the same path from it.
     */
    private String avatarFileName;

    /**
     * One pattern serves both display and parsing. The parser also accepts unpadded parts, e.g.
     * "1990 - 3 - 5", as the date dialog produces.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy - MM - dd");


    /**
     * @param imageUri 原始图片的Uri
     */
    private void startImageCrop(Uri imageUri) {
        // The millisecond suffix gives every crop its own file in the cache directory, e.g.
        // "avatar1700000000000.png". avatarFileName must be set here before the crop starts,
        // because the result handler reads it back.
        File cacheDir = new File(Constants.getImageCacheDirPath(context));
        avatarFileName = "avatar" + System.currentTimeMillis() + ".png";
        Uri outputUri = Uri.fromFile(new File(cacheDir, avatarFileName));
        new CropImageBuilder(imageUri)
                .output(outputUri)
                .asPng(true)
                .start(this)
        ;
    }

    private void initView() {
        photoImage = (ImageView) findViewById(R.id.photo_image);
        photoLayout = (ViewGroup) findViewById(R.id.photo_rl);
        nicknameEdit = (EditText) findViewById(R.id.nickname);
        realNameEdit = (EditText) findViewById(R.id.real_name);
        birthdayText = (TextView) findViewById(R.id.birthday);
        areaText = (TextView) findViewById(R.id.area);
        maleIcon = (ImageView) findViewById(R.id.male);
        maleSelectedIcon = (ImageView) findViewById(R.id.male_selected);
        femaleIcon = (ImageView) findViewById(R.id.female);
        femaleSelectedIcon = (ImageView) findViewById(R.id.female_selected);
        commitButton = (ImageView) findViewById(R.id.commit);
        backButton = (ImageView) findViewById(R.id.back);
        clearNicknameButton = (ImageView) findViewById(R.id.clear_nickname);
        clearRealNameButton = (ImageView) findViewById(R.id.clear_realname);

        // On bezel-less screens the form container is resized and given its own background; the
        // other views are looked up first, so listeners can be attached later.
        if (isBezelLess(this)) {
           whenBezelless();
        }
    }

    /**
     * 是否全部是中文字符
     * @param str yanzheng
     * @return bool
     */
    public static boolean isAllChinese(String str){
        // Null returns false, and an empty string returns true because the loop never runs.
        if(str == null){
            return false;
        }
        char[] chars = str.toCharArray();
        char temp;
        for(char c : chars){
            temp = c;
            // Each char must fall in U+4E00..U+9FBF inclusive. For example, "ab" fails on 'a'
            // (0x61), and characters outside that block, such as full-width punctuation, are
            // rejected as well.
            if(temp < 0x4E00 || temp > 0x9fbf){
                return false;
            }
        }
        return true;
    }

    private void setListener() {
        clearNicknameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text would also trigger the watcher below, which hides the button
                // when the length is 0.
                clearNicknameButton.setVisibility(View.INVISIBLE);
                nicknameEdit.setText("");
            }
        });
        clearRealNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRealNameButton.setVisibility(View.INVISIBLE);
                realNameEdit.setText("");
            }
        });

        nicknameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button is shown only when the field has focus and is non-empty. This
                // listener and the text watcher both apply that rule, so it holds across focus
                // moves and edits.
                clearNicknameButton.setVisibility(hasFocus && nicknameEdit.getText().toString().length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
            }
        });
        realNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                clearRealNameButton.setVisibility(hasFocus && realNameEdit.getText().toString().length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit. Typing into the focused field shows the button,
                // and deleting the last character hides it.
                clearNicknameButton.setVisibility(nicknameEdit.isFocused() &&
                        nicknameEdit.getText().toString().length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
            }
        });
        realNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearRealNameButton.setVisibility(realNameEdit.isFocused() &&
                        realNameEdit.getText().toString().length() > 0
                        ? View.VISIBLE : View.INVISIBLE);
            }
        });
        maleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the unselected male icon selects male; the selected icon sits on top, so
                // tapping it again does nothing.
                showRankError(0);

            }
        });
        femaleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRankError(1);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible text is parsed again at commit time. A text that fails to parse,
                // such as the all-spaces placeholder from showUserInfo, leaves birthdayTimestamp
                // unchanged (0 unless a date was picked).
                if (!TextUtils.isEmpty(birthdayText.getText())) {
                    try {
                        birthdayTimestamp = dateFormat.parse(birthdayText.getText().toString()).getTime()/1000;
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // configFileUtils comes from BaseActivity. Without a stored userId, nothing is
                // sent.
                if (TextUtils.isEmpty(configFileUtils.getString("userId", ""))) {
                    ToastUtils.show(context, "登录时未获取到userId");
                    return;
                }
                if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                    ToastUtils.show(context, "昵称格式错误");
                    return;
                }
                //头像
                if (!TextUtils.isEmpty(localAvatarPath)) {
                    // With a cropped avatar pending, the profile update waits for the upload
                    // callback, so the new file id can be sent with it.
                    MyHttpUtils.uploadFile(context, localAvatarPath, "avatar", new OnRequestListener<String>() {
                        @Override
                        public void onSuccess(String response) {
                            if (MyHttpUtils.isSuccess(response)) {
                                try {
                                    // Expects the response to hold a "result" object with "url"
                                    // and "fileId". If either is missing, a JSONException is
                                    // caught and no update is sent.
                                    JSONObject json = new JSONObject(response);
                                    JSONObject result = json.getJSONObject("result");
                                    avatarUrl = result.getString("url");
                                    avatarFileId = result.getString("fileId");
                                    // The avatar URL and nickname are stored in sp before the
                                    // update call is made, so they are saved even if the profile
                                    // update later fails.
                                    sp.edit().putString("avatar",avatarUrl).apply();
                                    sp.edit().putString("nickname",nicknameEdit.getText().toString()).apply();
                                    presenter.updateUserInfo(context,
                                            nicknameEdit.getText().toString(),
                                            realNameEdit.getText().toString(),
                                            avatarFileId,birthdayTimestamp + "",
                                            areaCode,gender);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // If the upload is rejected, the profile is still updated, with an
                                // empty avatar id; this branch trims the real name.
                                Toast.makeText(context, "头像上传失败",Toast.LENGTH_LONG).show();
                                presenter.updateUserInfo(context, nicknameEdit.getText().toString(),
                                        realNameEdit.getText().toString().trim(), "", birthdayTimestamp + "", areaCode,gender);
                            }
                        }

                        @Override
                        public void onFail(ErrorResult result) {
                            // A transport failure takes the same path: it shows a toast and
                            // updates the profile without an avatar id.
                            Toast.makeText(context, "头像上传失败",Toast.LENGTH_LONG).show();
                            presenter.updateUserInfo(context, nicknameEdit.getText().toString(),
                                    realNameEdit.getText().toString(), "", birthdayTimestamp + "", areaCode,gender);
                        }
                    });
                } else {
                    // With no new photo, avatarFileId is either the first-login extra or empty.
                    presenter.updateUserInfo(context, nicknameEdit.getText().toString(),
                            realNameEdit.getText().toString(),
                            avatarFileId, birthdayTimestamp + "", areaCode,gender);
                }
            }
        });
        birthdayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int year;
                int month;
                int day;
                // The picker opens on the date already shown, otherwise on today.
                if (!TextUtils.isEmpty(birthdayText.getText())) {
                    try {
                        String[] birthdaySplits = birthdayText.getText().toString().split(" - ");
                        year = Integer.parseInt(birthdaySplits[0]);
                        // DatePicker months are zero-based, so "1990 - 3 - 5" opens at month index
                        // 2.
                        month = Integer.parseInt(birthdaySplits[1]) - 1;
                        day = Integer.parseInt(birthdaySplits[2]);
                    } catch (Exception e) {
                        // Any split or number failure, such as the all-spaces placeholder, opens
                        // the picker at year 1970, month index 1, day 1.
                        year = 1970;
                        month = 1;
                        day = 1;
                        e.printStackTrace();
                    }
                } else {
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, R.style.datepicker,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Converts the zero-based month back. For example, picking index
                                // 2, day 5, 1990 gives "1990 - 3 - 5", which is then parsed in the
                                // default time zone.
                                String time = year + " - " + (month + 1) + " - " + dayOfMonth;
                                birthdayText.setText(time);
                                try {
                                    birthdayTimestamp = dateFormat.parse(time).getTime()/1000;
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, year, month, day);
                // Limits choices to dates from the epoch (0 ms) up to now, so a chosen birthday
                // never gives a negative or future timestamp.
                datePickerDialog.getDatePicker().setMinDate(0);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        areaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chosen code, the dialog starts from code "440300".
                AreaSelectDialog dialog = new AreaSelectDialog(context,
                        TextUtils.isEmpty(areaCode) ? "440300" : areaCode);
                dialog.setSelectListener(new AreaSelectDialog.OnAreaSelectListener() {
                    @Override
                    public void onAreaSelected(String province, String city, String area, String code) {
                        String resultName;
                        // The province is dropped when it equals the city. For example, province
                        // "A", city "A", area "B" shows " A B", while "P", "C", "B" shows "P C B".
                        if (province.equals(city)) {
                            resultName = "";
                        } else {
                            resultName = province;
                        }
                        areaText.setText(resultName + " " + city +" "+ area);
                        try {
                            // Only logs the chosen area name; the result does not affect the
                            // selection.
                            LogUtils.e("选择了:" + new String(area.getBytes(),"utf-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The shown name and areaCode are updated together; only the code is sent
                        // on commit.
                        areaCode = code;
                    }
                });
                dialog.show();
            }
        });
        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog starts the camera or gallery, and the result comes back through
                // onActivityResult.
                new TakePhotoDialog(context).show();
            }
        });
        findViewById(R.id.btnGoPack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserInfoActivity.this, PackActivity.class);
                // Lets PackActivity know it was opened from this screen.
                intent.putExtra("isFromUserInfo",true);
                startActivity(intent);
            }
        });
    }

    private void whenBezelless() {

        // Sizes are in AutoUtils percent units, scaled to the screen: a 1024-by-1460 box placed
        // 500 units from the top and centred horizontally.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AutoUtils.getPercentWidthSize(1024),AutoUtils.getPercentHeightSize(1460));
        layoutParams.topMargin = AutoUtils.getPercentHeightSize(500);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.rl).setLayoutParams(layoutParams);
        findViewById(R.id.rl).setBackgroundResource(R.mipmap.userinfo_edit_bg_bezelless);
    }

    @Override
    public void onUserInfoSaved() {
        // On a first login, the homepage is told to refresh through a local broadcast, and the
        // flow moves on to ActivationActivity instead of returning a result.
        if (getIntent().getBooleanExtra("isFirstLogin",false)) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("refreshHomepage"));
            ToastUtils.show("设置成功");
            Intent intent = new Intent(context, ActivationActivity.class);
            // This branch runs only when the extra is true, so true is always passed on.
            intent.putExtra("isFirstLogin", getIntent().getBooleanExtra("isFirstLogin", false));
            startActivity(intent);
            finish();
        } else {
            ToastUtils.show("修改成功");
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(avatarUrl)) {
                intent.putExtra("avatar", avatarUrl);
            }
            // The nickname is stored again here so that it is saved even when no avatar was
            // uploaded.
            sp.edit().putString("nickname", nicknameEdit.getText().toString()).apply();
            intent.putExtra("nickname", nicknameEdit.getText().toString());
            // Result code 1 carries "nickname" always and "avatar" only when an upload succeeded
            // during this visit.
            setResult(1, intent);
            finish();
        }

    }

    @Override
    public long getUserId2() {
        // Returns the birthday in seconds, 0 when none has been parsed.
        return birthdayTimestamp;
    }

    @Override
    public String getPhoneNum() {
        // Holds the real-name field text as read in onCreate before any profile is loaded.
        return phoneNum;
    }

    @Override
    public String getNickname2() {
        return nicknameEdit.getText().toString();
    }

    @Override
    public void hideLoading() {
        LoadingDialog.dismissLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera writes to TakePhotoDialog.pendingPhotoUri, not to the returned intent, so
        // data is not read here.
        if (requestCode == Constants.REQUEST_CODE_CAPTURE_CAMEIA) {//拍照
            Uri uri = TakePhotoDialog.pendingPhotoUri;
            if (uri != null) {
                startImageCrop(uri);
            }

        } else if (requestCode == Constants.REQUEST_CODE_CAPTURE_DIR) {//选择文件
            //这里要解析返回的intent
            if (data == null) {
                // A cancelled gallery pick returns no intent; nothing changes.
                return;
            }
            Uri uri = data.getData();
            if (uri != null) {
                startImageCrop(uri);
            } else {
                ToastUtils.show(context, "没有获取到图片路径,请尝试其他图片");
                LogUtils.e("没有获取到图片路径");
            }

        } else if (requestCode == CropImageBuilder.REQUEST_CROP) {//裁剪
            LogUtils.e("裁剪返回");
            // A crop without an intent shows a failure toast and keeps any earlier avatar path.
            if (data == null) {
                ToastUtils.show(context, "上传头像失败!");
                return;
            }
            // Without an output URI, localAvatarPath is not set, so no upload happens on commit.
            if (CropImageBuilder.getOutput(data) == null) {
                return;
            }
            LogUtils.e("URI:" + CropImageBuilder.getOutput(data).toString());
            MyBitmapUtils.display(photoImage, CropImageBuilder.getOutput(data));
            // Rebuilt from avatarFileName, so it names the same file that startImageCrop gave as
            // the crop output.
            localAvatarPath = Constants.getImageCacheDirPath(context) + "/" + avatarFileName;

        } else {
            // Any other request code only reacts to result code 404.
            if (resultCode == 404) {
                ToastUtils.show(context, "头像修改失败");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // On a first login, Back also leads on to ActivationActivity instead of leaving the flow.
        if (getIntent().getBooleanExtra("isFirstLogin",false)) {
            Intent intent = new Intent(context, ActivationActivity.class);
            intent.putExtra("isFirstLogin", getIntent().getBooleanExtra("isFirstLogin", false));
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // Views must be found before setListener attaches to them, and initialArea and phoneNum
        // read their text before any loaded profile overwrites it.
        initView();
        setListener();
        initialArea = areaText.getText().toString().trim();
        phoneNum = realNameEdit.getText().toString().trim();
        presenter = new UserInfoPresenter(this);
        boolean isFirstLogin = getIntent().getBooleanExtra("isFirstLogin",false);
        // Only an ordinary visit loads the saved profile. A first login hides Back and uses the
        // extras passed in instead.
        if (!isFirstLogin) {
            presenter.loadUserInfo(context);
        } else {
            backButton.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getIntent().getStringExtra("avatar"))) {
                MyBitmapUtils.display(photoImage, getIntent().getStringExtra("avatar"));
                // The avatar id is taken only when an avatar URL came with it.
                avatarFileId = getIntent().getStringExtra("avatarId");
            }
            if (!TextUtils.isEmpty(getIntent().getStringExtra("nickname"))) {
                nicknameEdit.setText(getIntent().getStringExtra("nickname"));
            }
            String gender = getIntent().getStringExtra("gender");
            // Gender "2" selects female; any other value, null included, selects male.
            if ("2".equals(gender)) {
                showRankError(1);
            } else {
                showRankError(0);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CollectorUtils.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CollectorUtils.onResume(this);
    }

    @Override
    public void showRankError(int type) {
        // Type 0 selects male; any other value selects female. Each tap swaps which of the plain
        // and selected icons is visible and updates gender.
        if (type == 0) {
            gender = "male";
            maleIcon.setVisibility(View.INVISIBLE);
            maleSelectedIcon.setVisibility(View.VISIBLE);
            femaleIcon.setVisibility(View.VISIBLE);
            femaleSelectedIcon.setVisibility(View.INVISIBLE);
        } else {
            maleIcon.setVisibility(View.VISIBLE);
            maleSelectedIcon.setVisibility(View.INVISIBLE);
            femaleIcon.setVisibility(View.INVISIBLE);
            femaleSelectedIcon.setVisibility(View.VISIBLE);
            gender = "female";
        }
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void showUserInfo(UserInfoBean bean) {
        nicknameEdit.setText(bean.getResult().getNickname());
        if (!TextUtils.isEmpty(bean.getResult().getAvatar())) {
            MyBitmapUtils.display(photoImage,bean.getResult().getAvatar());
        }
        realNameEdit.setText(bean.getResult().getTrueName());
        // The birthday arrives in seconds, so it is multiplied by 1000L (long arithmetic) for
        // Date. A value of 0 shows a blank run of spaces instead.
        if (bean.getResult().getBirthday() != 0L) {
            birthdayText.setText(dateFormat.format(new Date(bean.getResult().getBirthday() * 1000L)));
        } else {
            birthdayText.setText("                                              ");
        }
        // Any gender other than "male", null included, is shown as female.
        if ("male".equals(bean.getResult().getGender())) {
            showRankError(0);
            gender = "male";
        } else {
            showRankError(1);
            gender = "female";
        }
        //区域
        if (bean.getResult().getLocation() != 0) {
            // A zero location leaves any earlier areaCode in place.
            areaCode = (bean.getResult().getLocation() + "");
        }
        if (bean.getResult().getLocation() == 0) {
            areaText.setText("");
        } else {
            // The numeric location is turned back into a display name by ZoneUtils.
            areaText.setText(ZoneUtils.findAreaNameByCode(context, bean.getResult().getLocation() + ""));
        }
    }

    @Override
    public String getTrueName2() {
        // Returns the area text captured in onCreate, not the real-name field.
        return initialArea;
    }
}
