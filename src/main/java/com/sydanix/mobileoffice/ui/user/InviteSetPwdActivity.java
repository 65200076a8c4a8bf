/*
 * Lets a user who arrived through an invitation choose a password and an optional avatar, then
 * submits both to create their employee account. Tapping the avatar goes through a
 * storage-permission check, the gallery picker and the system crop screen, whose output file
 * becomes the avatar and is shown with rounded corners. Tapping finish validates the two password
 * fields and uploads the invite id, password and avatar file as one multipart request. The
 * response decides the next screen: the main tabs when there is exactly one employee record, or an
 * organisation chooser when there are several. The crop output URI and the chosen photo path are
 * kept across recreation through the saved-state bundle.
 */
package com.sydanix.mobileoffice.ui.user;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.JsonUtil;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.Employee;
import com.sydanix.mobileoffice.data.Org;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.ui.MainTabActivity;
import com.sydanix.mobileoffice.util.Util;
import com.hyphenate.easeui.controller.EaseUI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that the result of a storage-permission request made
 * in checkPermissions comes back here and can open the gallery.
 */
public class InviteSetPwdActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Intent extra key under which the caller passes the invitation id; it is read once in
     * onCreate.
     */
    public static final String EXTRA_INVITE_ID = "invite_id";

    private static Log logger = LogFactory.getLog(InviteSetPwdActivity.class);
    private LoadingDialog mLoadingDialog;
    /**
     * Sent as the inviteId form field and also used to name the default avatar file, so a null
     * extra yields a file literally named "null.png".
     */
    private String mInviteId;
    private Button mFinishBtn;
    private EditText mPasswordEt;
    private EditText mPwdConfirmEt;
    private ImageButton mHeadImageBtn;
    private ImageView imgvPwdChange1;
    private ImageView imgvPwdChange2;

    /**
     * 从相册中选取图片
     */
    private static final int REQUEST_CODE_OPEN_IMAGE = 1;

    /**
     * 裁剪所选图片
     */
    private static final int REQUEST_CODE_CROPPER_IMAGE = 2;
    /**
     * Target file of the crop screen, set in cropPhoto and read again when the crop result
     * arrives; it is saved in the bundle because this activity may be recreated while the crop
     * screen is in front.
     */
    private Uri uritempFile;

    /**
     * 裁剪后头像图片的本地路径
     */
    private String photoPath = null;
    /**
     * Rounded avatar currently shown on the head button; it is recycled in onDestroy.
     */
    private Bitmap mBitmap;
    /**
     * File name of the cropped avatar, written to the root of external storage.
     */
    private static final String MY_PHOTO_NAME = "my_photo.png";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_set_pwd);
        mInviteId = getIntent().getStringExtra(EXTRA_INVITE_ID);
        // Restores the crop target before any result is delivered, since uri2Path and the bitmap
        // decode in onActivityResult read it and would otherwise see null.
        if (savedInstanceState != null) {
            uritempFile = savedInstanceState.getParcelable("uritempFile");
        }
        initView();
    }

    /**
     * Opens the gallery at once when both storage permissions are held; otherwise it first shows a
     * non-cancellable explanation dialog and only asks for the permissions after the user confirms
     * it.
     */
    private void checkPermissions() {
        // 需要请求的权限
        String[] perms = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 检查权限
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已经授权，开始进行业务
            // 打开相册
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_OPEN_IMAGE);
        } else {
            //没有权限，提示用户
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("提示");
            builder.setMessage("请注意，修改头像功能涉及到相册的调用，因此需要开启下列权限：\n1、存储权限");
            builder.setCancelable(false);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Request code 0 is not checked anywhere; EasyPermissions reports the outcome
                    // through onPermissionsGranted or onPermissionsDenied.
                    EasyPermissions.requestPermissions(InviteSetPwdActivity.this, "请注意，修改头像功能涉及到相册的调用，因此需要开启下列权限：\n1、存储权限",
                            0, perms);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reached after the user grants the request made from the explanation dialog, and opens the
     * same gallery picker that checkPermissions uses on the already-granted path.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // 打开相册
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE_OPEN_IMAGE);
    }

    /**
     * Any denial only shows a toast, so the avatar stays unchanged and the default avatar is
     * uploaded later.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        ToastUtil.toast(this, "未开启相关权限，无法使用该功能");
    }

    /**
     * The rationale callbacks are required by the interface and do nothing here.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {
    }

    @Override
    public void onRationaleDenied(int requestCode) {
    }

    /**
     * Forwards the system result to EasyPermissions, which then calls one of the two permission
     * callbacks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Binds the views and attaches all listeners; it must run after setContentView, because every
     * findViewById here depends on that layout.
     */
    private void initView() {
        mLoadingDialog = new LoadingDialog(this);
        mFinishBtn = (Button) findViewById(R.id.finish_btn);
        mPasswordEt = findViewById(R.id.password_et);
        mPasswordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Bold text is used only while the field holds characters, and an empty field goes
                // back to the default typeface.
                String str = String.valueOf(editable);
                if ("".equals(str)) {
                    mPasswordEt.setTypeface(Typeface.DEFAULT);
                } else {
                    mPasswordEt.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        mPwdConfirmEt = (EditText) findViewById(R.id.pwd_confirm_et);
        mPwdConfirmEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = String.valueOf(editable);
                if ("".equals(str)) {
                    mPwdConfirmEt.setTypeface(Typeface.DEFAULT);
                } else {
                    mPwdConfirmEt.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }
        });
        mHeadImageBtn = (ImageButton) findViewById(R.id.head_ib);
        mHeadImageBtn.setOnClickListener(new OpenImageListener());

        imgvPwdChange1 = (ImageView) findViewById(R.id.imgbtn_invite_set_pwd_change1);
        imgvPwdChange2 = (ImageView) findViewById(R.id.imgbtn_invite_set_pwd_change2);
        // Each eye icon toggles only the field it is given, so the two fields can be shown or
        // hidden independently.
        imgvPwdChange1.setOnClickListener(new HideSwitchListener(mPasswordEt));
        imgvPwdChange2.setOnClickListener(new HideSwitchListener(mPwdConfirmEt));

        mFinishBtn.setOnClickListener(new SetPwdListener());

        setEditTextInhibitInputSpace(mPasswordEt);
        setEditTextInhibitInputSpace(mPwdConfirmEt);
    }

    /**
     * setFilters replaces every filter the field already had with this single one.
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Rejects an insertion only when the inserted text is exactly one space; returning
                // null keeps the typed text, and returning "" drops it.
                if (source.equals(" "))
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled gallery or crop screen returns a different result code and leaves the
        // current avatar as it is.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_OPEN_IMAGE) {
                // The picked image URI is passed on to the crop screen, not used as the avatar
                // directly.
                Uri uri = data.getData();
                logger.debug("uri==" + uri);
                //去裁剪
                cropPhoto(uri);
            } else if (requestCode == REQUEST_CODE_CROPPER_IMAGE) {
                // Resolves the crop output file; photoPath is what the upload later sends, so a
                // null here means the default avatar will be used.
                photoPath = uri2Path();
                if (null != photoPath) {
                    File photoFile = new File(photoPath);
                    logger.debug("压缩前：" + photoFile.length());

                    // Converts 90 dp to pixels for the corner radius; for example, at a display
                    // density of 2.0 this gives 180 px, applied to the 150×150 crop output.
                    float portraitSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
                    try {
                        // The preview is decoded from uritempFile itself, while the upload reads
                        // the path from uri2Path; if the file is missing only the stack trace is
                        // printed.
                        mBitmap = makeRoundCorner(BitmapFactory.decodeStream(getContentResolver().openInputStream((uritempFile))), (int) portraitSize);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    mHeadImageBtn.setImageBitmap(mBitmap);
                } else {
                    Toast.makeText(this, R.string.fail_choose_photo, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 生成uri对应本地真实路径
     *
     * @return 本地路径
     */
    private String uri2Path() {
        // Asks the content resolver for the DATA column of the crop output and takes the first
        // row; when the query returns no cursor, the URI's own path is used instead.
        String photoPath;
        String[] pro = {MediaStore.Images.Media.DATA};
        // managedQuery ties the cursor to this activity's lifecycle, so the cursor is not closed
        // here.
        Cursor actualImageCursor = managedQuery(uritempFile, pro, null, null, null);
        if (actualImageCursor == null) {
            photoPath = uritempFile.getPath();
        } else {
            int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Relies on at least one row being present; the value is read from whatever position
            // moveToFirst leaves the cursor at.
            actualImageCursor.moveToFirst();
            photoPath = actualImageCursor
                    .getString(actual_image_column_index);
        }
        return photoPath;
    }

    //裁剪为圆角
    public static Bitmap makeRoundCorner(Bitmap bitmap, int cornerRadius) {
        // Builds the result at the source's own size; cornerRadius is in pixels and is used for
        // both the x and the y radius.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // ARGB_8888 keeps an alpha channel, which the transparent corners need.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int color = 0xff424242;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so anything outside the rounded rectangle
        // stays transparent.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        // With SRC_IN, the source bitmap is drawn only where the rounded rectangle has already set
        // alpha, so the rectangle acts as a mask and its paint colour never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Starts the crop screen for the picked image, asking for a square selection scaled to 150×150
     * and saved as a PNG.
     */
    private void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是裁剪框宽高比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪后生成图片的宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        //输出的图片位置与格式
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + MY_PHOTO_NAME);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        startActivityForResult(intent, REQUEST_CODE_CROPPER_IMAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory of the displayed avatar; this happens only after super.onDestroy.
        if (mBitmap != null) {
            mBitmap.recycle();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // photoPath is saved along with uritempFile, so an avatar already chosen is still uploaded
        // after recreation.
        outState.putString("photoPath", photoPath);
        outState.putParcelable("uritempFile", uritempFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Takes the saved path only when none is set yet, so a value set before this call is not
        // overwritten.
        if (TextUtils.isEmpty(photoPath)) {
            photoPath = savedInstanceState.getString("photoPath");
        }
    }

    private class OpenImageListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            checkPermissions();
        }
    }

    /**
     * 设置密码
     */
    private class SetPwdListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A failed check has already shaken the offending field and shown a toast, so the
            // click simply ends.
            if (!validate()) {
                return;
            }

            String pwd = mPasswordEt.getText().toString();
            MultipartRequestParams params = new MultipartRequestParams();
            File file;
            // Without a cropped photo, a bundled image is written as a PNG into the app's external
            // files directory and uploaded in its place; a write error is only printed, and the
            // request still goes out with that file.
            if (StringUtils.isNull(photoPath)) {
                // 未选头像时上传默认头像
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_male_96_01);
                file = new File(getExternalFilesDir(null), mInviteId + ".png");
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file = new File(photoPath);
            }
            params.put("inviteId", mInviteId);
            params.put("pwd", pwd);
            params.put("data", file);

            // The multipart form carries three fields: inviteId, pwd and the avatar file as data.
            Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_EMPLOYEE_JOIN_ON_NOT_EXIST_USER,
                    params, new EmployeeJoinResponseListener(pwd));
            // Allows 60000 ms for the request and makes no retries, so one timeout goes straight
            // to onError.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 0f));
            Netroid.addRequest(request);
        }

        /**
         * Checks in order that the password is non-empty, that it passes Util.isStrongPwd with
         * level 2, that the confirmation is non-empty and that it matches; the first failure stops
         * the checks.
         */
        private boolean validate() {
            String password = mPasswordEt.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtil.shakeAndToast(InviteSetPwdActivity.this, mPasswordEt, getString(R.string.warn_empty_password));
                return false;
            }

            // For the org number "yxxyy" this branch is skipped, and the next block applies the
            // same strength check to that org, so every org must pass isStrongPwd(password, 2).
            if (!"yxxyy".equals(LoginMessage.getOrgNo())&&!(Util.isStrongPwd(password, 2))) {
                ToastUtil.shakeAndToast(InviteSetPwdActivity.this, mPasswordEt, getString(R.string.warn_not_strong_pwd));
                return false;
            }
            if ("yxxyy".equals(LoginMessage.getOrgNo())) {
                if (!(Util.isStrongPwd(password, 2))) {
                    ToastUtil.shakeAndToast(InviteSetPwdActivity.this, mPasswordEt, getString(R.string.warn_not_strong_pwd));
                    return false;
                }
            }

            String confirmPwd = mPwdConfirmEt.getText().toString();
            if (TextUtils.isEmpty(confirmPwd)) {
                ToastUtil.shakeAndToast(InviteSetPwdActivity.this, mPwdConfirmEt, getString(R.string.warn_empty_password));
                return false;
            }

            // The comparison is exact and case-sensitive; spaces cannot appear in either field
            // because of the input filter.
            if (!confirmPwd.equals(password)) {
                ToastUtil.shakeAndToast(InviteSetPwdActivity.this, mPwdConfirmEt, getString(R.string.warn_password_unsame));
                return false;
            }

            return true;
        }
    }

    private class EmployeeJoinResponseListener extends BasicResponseListener<JSONObject> {

        private String mPwd;

        /**
         * Keeps the plain password so that it can be stored in UserInfo once the server confirms
         * the account.
         */
        private EmployeeJoinResponseListener(String pwd) {
            mPwd = pwd;
        }

        @Override
        public void onSuccess(JSONObject result) {
            try {
                // Expects success, then data.user and data.employees; a missing key throws
                // JSONException and leads to the generic failure toast below.
                if (result.getBoolean("success")) {
                    JSONObject data = result.getJSONObject("data");
                    JSONObject userJson = data.getJSONObject("user");
                    ArrayList<Employee> employees = JsonUtil.toBeanList(data.getJSONArray("employees"), Employee.class);
                    // With no employee records the user is only warned and stays on this screen,
                    // and nothing is saved.
                    if (employees.size() <= 0) {
                        ToastUtil.toast(InviteSetPwdActivity.this, R.string.empty_employee);
                    } else if (employees.size() == 1) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(userJson.getString("opId"));
                        userInfo.setName(userJson.getString("name"));
                        userInfo.setPhone(userJson.getString("phone"));
                        userInfo.setPwd(mPwd);
                        userInfo.setIconUrl(userJson.getString("iconUrl"));
                        // A JSON null personalizedSignature is stored as Java null rather than
                        // read with getString.
                        userInfo.setPersonalizedSignature(!userJson.isNull("personalizedSignature") ? userJson.getString("personalizedSignature") : null);
                        Employee employee = employees.get(0);
                        userInfo.setEmployee(employee);
                        List<Org> orgs = new ArrayList<>();
                        Org org = new Org();
                        org.setOpId(employee.getOrgId());
                        org.setOrgNum(employee.getOrgNum());
                        org.setOrgName(employee.getOrgName());
                        orgs.add(org);
                        userInfo.setOrgs(orgs);
                        userInfo.saveUserInfo(); // 保存用户登录信息
                        // The IM user profile is saved only when EaseUI and its profile provider
                        // are both available; otherwise this step is skipped without a message.
                        if (EaseUI.getInstance() != null && EaseUI.getInstance().getUserProfileProvider() != null) {
                            EaseUI.getInstance().getUserProfileProvider().saveUser(employee.getIm(), employee.getName()
                                    , userInfo.getIconUrl(), employee.getOpId()); // 保存im通信接口的user信息
                        }
                        Intent intent = new Intent(InviteSetPwdActivity.this, MainTabActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // With several employees, the user is saved without any employee or org,
                        // and the chosen list is handed to EmployeeOrgChooseActivity, which
                        // receives it through the parcelable extra.
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(userJson.getString("opId"));
                        userInfo.setName(userJson.getString("name"));
                        userInfo.setPhone(userJson.getString("phone"));
                        userInfo.setPwd(mPwd);
                        userInfo.setIconUrl(userJson.getString("iconUrl"));
                        userInfo.setPersonalizedSignature(!userJson.isNull("personalizedSignature") ? userJson.getString("personalizedSignature") : null);
                        userInfo.saveUserInfo(); // 保存用户登录信息
                        Intent intent = new Intent(InviteSetPwdActivity.this, EmployeeOrgChooseActivity.class);
                        intent.putParcelableArrayListExtra(EmployeeOrgChooseActivity.EXTRA_EMPLOYEES, employees);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // A false success shows the server's msg text as it is.
                    String msg = result.getString("msg");
                    ToastUtil.toast(InviteSetPwdActivity.this, msg);
                }
            } catch (JSONException e) {
                // Any JSON parse failure in the success path ends in the same generic failure
                // toast.
                e.printStackTrace();
                ToastUtil.toast(InviteSetPwdActivity.this, "请求失败！");
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loading dialog is shown when the request starts and dismissed in onFinish.
            mLoadingDialog.show();
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Closes the loading dialog that onPreExecute opened.
            mLoadingDialog.dismiss();
        }

        @Override
        public void onError(NetroidError error) {
            super.onError(error);
            logger.error(error);
            // Only a timeout gets the check-network message; server errors and every other error
            // share the request-failed message.
            if (error instanceof TimeoutError) {
                ToastUtil.toast(InviteSetPwdActivity.this, R.string.warn_check_network);
            } else if (error instanceof ServerError) {
                ToastUtil.toast(InviteSetPwdActivity.this, R.string.warn_request_fail);
            } else {
                ToastUtil.toast(InviteSetPwdActivity.this, R.string.warn_request_fail);
            }
        }
    }

    /**
     * 隐藏/显示按钮
     */
    private class HideSwitchListener implements View.OnClickListener {

        private static final String FLAG_HIDE = "0"; // 隐藏
        private static final String FLAG_SHOW = "1"; // 显示
        private EditText mInputEt;

        private HideSwitchListener(EditText inputEt) {
            mInputEt = inputEt;
        }

        @Override
        public void onClick(View v) {
            // A field with no tag yet counts as hidden, so the first tap shows the password.
            String state = (String) mInputEt.getTag();
            if (FLAG_SHOW.equals(state)) {
                mInputEt.setTag(FLAG_HIDE);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_viewoff);
                // Going back to hidden restores the text-class password input type and the eye-off
                // icon.
                mInputEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                mInputEt.setTag(FLAG_SHOW);
                ((ImageView) v).setImageResource(R.mipmap.ic_modifypwd_view);
                // Showing switches the field to the visible-password variation and sets the
                // open-eye icon; the tag records the new state for the next tap.
                mInputEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
        }
    }
}
