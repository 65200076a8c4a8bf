/*
 * Shows the logged-in user's profile (avatar, name, signature, sex, birthday) and lets each be
 * edited. For one organisation it also shows a read-only annual-leave summary. init fills the rows
 * from the cached UserInfo and attaches a click listener to each editable row. Each listener opens
 * a popup, posts the new value with Netroid, and only when the server reports success writes it
 * into the same UserInfo object, persists it and refreshes the row. The avatar change is a chain:
 * permission check, gallery pick, system crop into a fixed file, local rounded preview, then
 * multipart upload; uritempFile and photoPath carry state between these steps. Every save listener
 * shows and dismisses the shared loadingDialog around its request.
 */
package com.sydanix.mobileoffice.ui.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.ServerError;
import com.duowan.mobile.netroid.TimeoutError;
import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.DateUtil;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.image.CircleDisplayer;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequest;
import com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams;
import com.sydanix.corelib.widget.circleimageview.CircleImageView;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.AppConfig;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.UserInfo;
import com.sydanix.mobileoffice.util.DictUtil;
import com.sydanix.mobileoffice.widget.DatePickerPopupWindow;
import com.sydanix.mobileoffice.widget.DatePickerPopupWindow.OnDatePickerListener;
import com.sydanix.mobileoffice.widget.EditTextPopupWindow;
import com.sydanix.mobileoffice.widget.EditTextPopupWindow.OnSetValueListener;
import com.sydanix.mobileoffice.widget.SingleChoosePopupWindow;
import com.sydanix.mobileoffice.widget.SingleChoosePopupWindow.ChooseItem;
import com.sydanix.mobileoffice.widget.SingleChoosePopupWindow.OnChooseListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that storage permission results for the avatar
 * picker come back into this activity.
 */
public class PersonalInfoActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
	// 从相册选取图片
	private static final int REQUEST_CODE_OPEN_IMAGE = 1;
	// 裁剪图片
	private static final int REQUEST_CODE_CROPPER_IMAGE = 2;
	/**
	 * The crop output is written under the external storage root with this fixed name, so each
	 * crop overwrites the previous file.
	 */
	private static final String MY_PHOTO_NAME = "my_photo.png";
	/**
	 * Set in cropPhoto before the crop screen starts, then read by onActivityResult and uri2Path;
	 * it is saved in instance state because the activity may be recreated while the crop screen is
	 * in front.
	 */
	private Uri uritempFile;
	/**
	 * Rounded copy of the cropped image that is shown as the avatar preview.
	 */
	private Bitmap mBitmap;

	private TextView tvName;
	private TextView tvSign;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvYearHolidayAll;
	private TextView tvYearHolidayLeft;
	private TextView tvYearHolidayDate;
	private LinearLayout llName;
	private LinearLayout llSign;
	private LinearLayout llSex;
	private LinearLayout llBirthday;
	private LinearLayout llIcon;
	private LinearLayout llYearHoliday;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private CircleImageView imgvIcon;
	private DisplayImageOptions mDisplayImageOptions;

	private LoadingDialog loadingDialog;

	private UserInfo mUserInfo;
	/**
	 * Filesystem path of the cropped image, resolved after the crop returns and used as the upload
	 * file.
	 */
	private String photoPath = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this call comes ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		setLeftTitle("个人信息");

		// init must run first because it looks up llYearHoliday and the leave text views that the
		// block below and the leave callback write to.
		init();
		// 设置年休
		if ("11".equals(LoginMessage.getOrgNo())) {
			// The leave row is made visible only for this organisation number; for any other, its
			// visibility is left as the layout sets it and no request is sent.
			llYearHoliday.setVisibility(View.VISIBLE);
			loadYearHoliday();
		}
	}

	/**
	 * 检测权限
	 */
	private void checkPermissions() {
		// hasPermissions is true only when both storage permissions are already granted.
		String[] perms = {
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		if (EasyPermissions.hasPermissions(this, perms)) {
			//已经允许，相册
			if (!"yxxyy".equals(LoginMessage.getOrgNo())) {
				Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE_OPEN_IMAGE);
			}

		} else {
			// Request code 0; the answer arrives in onRequestPermissionsResult, which hands it to
			// EasyPermissions, and that calls onPermissionsGranted or onPermissionsDenied.
			EasyPermissions.requestPermissions(this, "请注意，修改头像功能涉及到相册的调用，因此需要开启下列权限：\n1、存储权限", 0, perms);
		}
	}


	/**
	 * Required by RationaleCallbacks; nothing extra happens when the rationale dialog is accepted
	 * or dismissed.
	 */
	@Override
	public void onRationaleAccepted(int requestCode) {

	}

	@Override
	public void onRationaleDenied(int requestCode) {

	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
		// Repeats the branch in checkPermissions so the picker opens straight after the grant; the
		// request code is not checked because 0 is the only one used.
		if (!"yxxyy".equals(LoginMessage.getOrgNo())) {
			Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_OPEN_IMAGE);
		}

	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// Called when the user refuses the permission request, so the avatar cannot be changed
		// until the permissions are granted.
		ToastUtil.toast(this,"未开启相关权限，无法使用该功能");
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwarding to EasyPermissions is what drives the granted and denied callbacks; without
		// it neither would run.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	private void init() {
		// Every save callback below mutates and persists this same object, so it and the displayed
		// rows stay in step.
		mUserInfo = UserInfo.getUserInfo();

		loadingDialog = new LoadingDialog(this);

		// The default head image stands in for an empty URL, a failed load and the loading state;
		// the circle displayer renders the loaded image as a circle.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_mine_head)
				.showImageOnFail(R.mipmap.ic_mine_head)
				.showImageOnLoading(R.mipmap.ic_mine_head).cacheOnDisk(true)
				.displayer(new CircleDisplayer()).build();

		tvName = (TextView) findViewById(R.id.tv_personal_info_name);
		tvSign = (TextView) findViewById(R.id.tv_personal_info_sign);
		tvSex = (TextView) findViewById(R.id.tv_personal_info_sex);
		tvBirthday = (TextView) findViewById(R.id.tv_personal_info_birthday);
		tvYearHolidayAll = (TextView) findViewById(R.id.tv_personal_info_year_holiday_all);
		tvYearHolidayLeft = (TextView) findViewById(R.id.tv_personal_info_year_holiday_left);
		tvYearHolidayDate = (TextView) findViewById(R.id.tv_personal_info_year_holiday_date);
		llIcon = (LinearLayout) findViewById(R.id.ll_personal_info_icon);
		llName = (LinearLayout) findViewById(R.id.ll_personal_info_name);
		llSign = (LinearLayout) findViewById(R.id.ll_personal_info_sign);
		llSex = (LinearLayout) findViewById(R.id.ll_personal_info_sex);
		llBirthday = (LinearLayout) findViewById(R.id.ll_personal_info_birthday);
		llYearHoliday = (LinearLayout) findViewById(R.id.ll_personal_info_year_holiday);

		imgvIcon = (CircleImageView) findViewById(R.id.imgv_personal_info_icon);

		mImageLoader.displayImage(mUserInfo.getIconUrl(), imgvIcon,
				mDisplayImageOptions);

		tvName.setText(mUserInfo.getName());
		tvSign.setText(mUserInfo.getPersonalizedSignature());
		// The sex code and birthday timestamp are stored raw and turned into display text by
		// DictUtil.
		tvSex.setText(DictUtil.getSexDesc(mUserInfo.getEmployee().getSex()));
		tvBirthday.setText(DictUtil.getBirthdayDesc(mUserInfo.getEmployee()
				.getBirthday()));

		// The current signature and name are captured here and used to fill the edit popup the
		// first time it is built.
		llSign.setOnClickListener(new SetPersonalizedSignatureListener(mUserInfo
				.getPersonalizedSignature()));
		llSex.setOnClickListener(new SexChooseListener());
		llBirthday.setOnClickListener(new SetBirthdayListener());
		llName.setOnClickListener(new SetNameListener(mUserInfo.getName()));

		// The avatar row gets a listener unless the organisation is this number. Otherwise it is
		// clickable when there is no org info, no org config, or the config's icon model is 0; for
		// example, a config with model 1 leaves the row without a listener.
		if (!"22".equals(LoginMessage.getOrgNo())) {
			if (null != LoginMessage.getOrgInfo()) {
				if (null != LoginMessage.getOrgInfo().getOrgConfig()) {
					if (0 == LoginMessage.getOrgInfo().getOrgConfig().getUserIconModel()) {
						llIcon.setOnClickListener(new OpenImageListener());
					}
				} else {
					llIcon.setOnClickListener(new OpenImageListener());
				}
			} else {
				llIcon.setOnClickListener(new OpenImageListener());
			}
		}
	}

	/**
	 * 获取年休假信息
	 */
	private void loadYearHoliday() {
		// The leave lookup is keyed by the employee's name and job number from the cached user
		// info.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("employeeName", UserInfo.getUserInfo().getEmployee().getName());
		params.put("employeeJobnum", UserInfo.getUserInfo().getEmployee().getJobNum());

		Netroid.addRequest(new JsonObjectPostRequest(AppConfig.NetWork.URI_GET_OA_YEAR_HOLIDAY, params,
				new yearHolidayResponseListener()));
	}

	/**
	 * Only onSuccess is overridden, so request failures leave the three leave fields untouched.
	 */
	private class yearHolidayResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onSuccess(JSONObject json) {
			try {
				// When flag is false nothing is shown; a missing flag throws JSONException, which
				// is caught below.
				if (json.getBoolean("flag")) {
					JSONObject resultMap = json.getJSONObject("resultMap");
					String yxj_ts_all = resultMap.getString("nianxiu_all");
					// A JSON null for the remaining days is shown as an empty string; the total
					// and date use getString, so a missing key throws before any text is set.
					String yxj_ts_left = resultMap.isNull("nianxiu") ? "" : resultMap.getString("nianxiu");
					// An empty effective time is replaced by a fixed "no limit" label; any other
					// value is shown as sent.
					String yxj_date = "".equals(resultMap.getString("effective_time")) ? "无限制"
							: resultMap.getString("effective_time");

					tvYearHolidayAll.setText(yxj_ts_all);
					tvYearHolidayLeft.setText(yxj_ts_left);
					tvYearHolidayDate.setText(yxj_date);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so uritempFile keeps whatever the last crop
		// set.
		if (resultCode == Activity.RESULT_OK) {
			// 从相册选取图片后进行裁剪
			if (requestCode == REQUEST_CODE_OPEN_IMAGE) {
				// The image URI chosen in the gallery is handed to the crop screen; the crop
				// result comes back under the second request code.
				Uri uri = data.getData();
				logger.debug("uri==" + uri);
				cropPhoto(uri);
			} else if (requestCode == REQUEST_CODE_CROPPER_IMAGE) {
				// The crop writes to uritempFile, so the path is derived from that URI, not from
				// the result intent.
				photoPath = uri2Path();
				if (photoPath != null) {
					File file = new File(photoPath);
					logger.debug("压缩前：" + file.length());

					// Converts 90dp to pixels with the screen density; at density 2.0 this gives
					// 180.0, cast to 180 for the corner radius.
					float round = TypedValue
							.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
					try {
						// Decodes straight from uritempFile; if the stream cannot be opened the
						// exception is only printed and mBitmap is not reassigned before it is
						// displayed.
						mBitmap = makeRoundCorner(BitmapFactory
								.decodeStream(getContentResolver()
										.openInputStream(uritempFile)), (int)round);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// The local preview appears at once, before the upload finishes; a later
					// success stores the server URL but does not redisplay it.
					imgvIcon.setImageBitmap(mBitmap);


					MultipartRequestParams params = new MultipartRequestParams();
					File myFile = new File(photoPath);

					// The upload is identified by the user's phone, and the cropped file is sent
					// as the "data" part.
					params.put("phone", mUserInfo.getPhone());
					params.put("data", myFile);

					Request<JSONObject> request = new MultipartRequest(AppConfig.NetWork.URI_EMPLOYEE_SAVE_ICON, params,
							new SaveIconResponseListener());

					// A 60-second timeout with zero retries and a zero backoff multiplier, so a
					// slow upload is attempted only once.
					request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0,
							0.0f));

					Netroid.addRequest(request);
				} else {
					// Shown when no path could be resolved for the cropped file; nothing is
					// uploaded.
					Toast.makeText(this, R.string.fail_choose_photo,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Looks up the DATA column for uritempFile; when the query returns no cursor it falls back to
	 * the path part of the URI itself.
	 */
	private String uri2Path() {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uritempFile, proj, null, null,
				null);
		String img_path;
		if (actualimagecursor == null) {
			img_path = uritempFile.getPath();
		} else {
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read, since one URI names one image.
			actualimagecursor.moveToFirst();
			img_path = actualimagecursor
					.getString(actual_image_column_index);
		}

		return img_path;
	}

	/**
	 * Draws an opaque rounded rectangle as a mask, then draws the source with SRC_IN so only
	 * source pixels inside the mask survive and the corners stay transparent. The output is a new
	 * ARGB_8888 bitmap of the same size, and the radius is used for both the x and y corner radii.
	 */
	public static Bitmap makeRoundCorner(Bitmap bitmap, int radus) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, width, height);
		RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		// Clears the canvas to fully transparent so the area outside the rounded rectangle has
		// zero alpha.
		canvas.drawARGB(0, 0, 0, 0);
		// Only the alpha of this colour matters, because SRC_IN keeps the source colour wherever
		// the mask is opaque.
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, radus, radus, paint);
		// The transfer mode is set after the mask is drawn so that it applies only to the bitmap
		// draw.
		paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));

		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private void cropPhoto(Uri uri) {
		// Asks the system crop screen for a 1:1 crop scaled to 150 by 150 pixels, written as PNG
		// to uritempFile instead of being returned in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		// uritempFile must be assigned before the crop starts so that onActivityResult and
		// uri2Path can find the output.
		uritempFile = Uri.parse("file:///"
				+ Environment.getExternalStorageDirectory().getPath() + "/"
				+ MY_PHOTO_NAME);

		intent.putExtra("output",uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		startActivityForResult(intent, REQUEST_CODE_CROPPER_IMAGE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 保存异常拍照返回的照片文件路径
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeping the crop URI and path lets the crop branch resolve the output file even if the
		// activity was recreated while the crop screen was open.
		outState.putString("photoPath", photoPath);
		outState.putParcelable("uritempFile", uritempFile);
	}

	/**
	 * 恢复异常拍照返回的照片文件路径
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored values fill only fields that are still empty, so anything set since onCreate is
		// not overwritten.
		if (TextUtils.isEmpty(photoPath)) {
			photoPath = savedInstanceState.getString("photoPath");
		}
		if (uritempFile == null) {
			uritempFile = savedInstanceState.getParcelable("uritempFile");
		}
	}

	/**
	 * Handles the avatar upload reply; the loading dialog covers the whole request.
	 */
	private class SaveIconResponseListener extends
			BasicResponseListener<JSONObject> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				// On success the server's icon URL is stored and persisted so later screens load
				// the new avatar; on failure the server's msg text is shown.
				if (json.getBoolean("success")) {
					// 保存图片路径
					JSONObject user = json.getJSONObject("data")
							.getJSONObject("user");
					String iconUrl = user.getString("iconUrl");
					mUserInfo.setIconUrl(iconUrl);
					mUserInfo.saveUserInfo();
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(PersonalInfoActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(PersonalInfoActivity.this, "请求失败！");
			}
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			logger.error(error);
			// A timeout gets a check-your-network message; server errors and every other error get
			// the same request-failed message.
			if (error instanceof TimeoutError) {
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_check_network);
			} else if (error instanceof ServerError) {
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_request_fail);
			} else {
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Base for the text-edit rows. The popup is built lazily on the first click, seeded with the
	 * captured value and reused afterwards, and the entered text goes to the subclass's setValue.
	 */
	private abstract class SetValueListener implements OnClickListener {
		private String mValue;
		private EditTextPopupWindow mEditTextPopupWindow;

		public SetValueListener(String value) {
			mValue = value;
		}

		@Override
		public void onClick(View view) {
			if (mEditTextPopupWindow == null) {
				mEditTextPopupWindow = new EditTextPopupWindow(
						PersonalInfoActivity.this);
				mEditTextPopupWindow.initValue(mValue);
				mEditTextPopupWindow
						.setOnSetValueListener(new OnSetValueListener() {
							@Override
							public void setValue(String value) {
								logger.debug("value====" + value);
								// The popup is closed before the subclass sends its request, so
								// the loading dialog is not hidden behind it.
								mEditTextPopupWindow.dismiss();

								SetValueListener.this.setValue(value);
							}
						});
			}

			// Every popup in this screen is anchored to the root layout at the bottom centre.
			mEditTextPopupWindow.showAtLocation(
					(View) findViewById(R.id.ll_personal_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		public abstract void setValue(String value);
	}

	private class SetPersonalizedSignatureListener extends SetValueListener {
		public SetPersonalizedSignatureListener(String value) {
			super(value);
		}

		@Override
		public void setValue(final String value) {
			// The employee id and new signature are posted; the reply listener keeps the sent
			// value for the success case.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("employeeId", UserInfo.getEmployeeId());
			map.put("personalizedSignature", value);

			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_USER_SAVE_PERSONALIZED_SIGNATURE, map,
					new SavePersonalizedSignatureResponseListener(value)));
		}
	}

	private class SavePersonalizedSignatureResponseListener extends
			BasicResponseListener<JSONObject> {
		/**
		 * The value that was sent, written to UserInfo only after the server confirms it.
		 */
		private String mPersonalizedSignature;

		public SavePersonalizedSignatureResponseListener(
				String personalizedSignature) {
			mPersonalizedSignature = personalizedSignature;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(PersonalInfoActivity.this,
					R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getBoolean("success")) {
					mUserInfo.setPersonalizedSignature(mPersonalizedSignature);
					mUserInfo.saveUserInfo();
					// An empty signature is shown as the placeholder string resource instead of a
					// blank row.
					tvSign.setText(TextUtils.isEmpty(mUserInfo
							.getPersonalizedSignature()) ? getString(R.string.personalized_signature)
							: mUserInfo
									.getPersonalizedSignature());
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(PersonalInfoActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	private class SetNameListener extends SetValueListener {
		public SetNameListener(String value) {
			super(value);
		}

		@Override
		public void setValue(final String value) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("employeeId", UserInfo.getEmployeeId());
			// The new name is sent under the "userName" key, and SaveNameResponseListener keeps it
			// for the success case.
			map.put("userName", value);

			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_EMPLOYEE_SAVE_NAME, map,
					new SaveNameResponseListener(value)));
		}
	}

	private class SaveNameResponseListener extends
			BasicResponseListener<JSONObject> {
		private String mName;

		public SaveNameResponseListener(String name) {
			mName = name;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(PersonalInfoActivity.this,
					R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getBoolean("success")) {
					// The name changes locally only after the server reports success, so a
					// rejected name leaves the row unchanged.
					mUserInfo.setName(mName);
					mUserInfo.saveUserInfo();

					tvName.setText(mUserInfo.getName());
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(PersonalInfoActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	/**
	 * The two options use codes "1" and "2". Because the popup is built once, the preselection
	 * reflects the sex at the first click; a value other than 1 or 2 preselects nothing.
	 */
	private class SexChooseListener implements OnClickListener {
		private SingleChoosePopupWindow mSingleChoosePopupWindow;

		@Override
		public void onClick(View view) {
			if (mSingleChoosePopupWindow == null) {
				mSingleChoosePopupWindow = new SingleChoosePopupWindow(
						PersonalInfoActivity.this);
				List<ChooseItem> items = new ArrayList<ChooseItem>();
				ChooseItem chooseItem = new ChooseItem();
				chooseItem.setCode("1");
				chooseItem.setName("男");
				items.add(chooseItem);

				chooseItem = new ChooseItem();
				chooseItem.setCode("2");
				chooseItem.setName("女");
				items.add(chooseItem);

				if (mUserInfo.getEmployee().getSex() == 1) {
					items.get(0).setChoosed(true);
				} else if (mUserInfo.getEmployee().getSex() == 2) {
					items.get(1).setChoosed(true);
				}
				mSingleChoosePopupWindow.initValues(items);
				mSingleChoosePopupWindow
						.setOnChooseListener(new OnChooseListener() {
							@Override
							public void choose(ChooseItem item) {
								mSingleChoosePopupWindow.dismiss();
								logger.debug("item====" + item.getName());
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("employeeId",
										UserInfo.getEmployeeId());
								// The chosen code is sent as a string, and SaveSexResponseListener
								// keeps it for the success case.
								map.put("sex", item.getCode());

								Netroid.addRequest(new JsonObjectPostRequest(
										AppConfig.NetWork.URI_EMPLOYEE_SAVE_SEX, map,
										new SaveSexResponseListener(item
												.getCode())));
							}
						});
			}

			mSingleChoosePopupWindow.showAtLocation(
					(View) findViewById(R.id.ll_personal_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private class SaveSexResponseListener extends
			BasicResponseListener<JSONObject> {
		private String mSex;

		public SaveSexResponseListener(String sex) {
			mSex = sex;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(PersonalInfoActivity.this,
					R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getBoolean("success")) {
					// The stored code is "1" or "2", so parseInt yields the matching integer sex
					// value.
					mUserInfo.getEmployee().setSex(Integer.parseInt(mSex));
					mUserInfo.saveUserInfo();

					tvSex.setText(DictUtil.getSexDesc(mUserInfo.getEmployee()
							.getSex()));
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(PersonalInfoActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Builds a date popup once with a birthday title and the yyyy-MM-dd format, and passes each
	 * picked string to setDate.
	 */
	private abstract class SetDateListener implements OnClickListener {
		private DatePickerPopupWindow mDatePickerPopupWindow;

		@Override
		public void onClick(View view) {
			if (mDatePickerPopupWindow == null) {
				mDatePickerPopupWindow = new DatePickerPopupWindow(
						PersonalInfoActivity.this);
				mDatePickerPopupWindow.initValues("生日", "yyyy-MM-dd");
				mDatePickerPopupWindow
						.setOnDatePickerListener(new OnDatePickerListener() {
							@Override
							public void pick(String value) {
								logger.debug("value==" + value);
								mDatePickerPopupWindow.dismiss();

								// The popup is dismissed first; the subclass then sends the picked
								// date to the server.
								setDate(value);
							}
						});
			}

			mDatePickerPopupWindow.showAtLocation(
					(View) findViewById(R.id.ll_personal_info), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		public abstract void setDate(String value);
	}

	private class SetBirthdayListener extends SetDateListener {
		@Override
		public void setDate(final String value) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("employeeId", UserInfo.getEmployeeId());
			// The birthday is sent as the picker's yyyy-MM-dd string, not as a timestamp.
			map.put("birthday", value);

			Netroid.addRequest(new JsonObjectPostRequest(
					AppConfig.NetWork.URI_EMPLOYEE_SAVE_BIRTHDAY, map,
					new SaveBirthdayResponseListener(value)));
		}
	}

	private class SaveBirthdayResponseListener extends
			BasicResponseListener<JSONObject> {
		private String mBirthday;

		public SaveBirthdayResponseListener(String birthday) {
			mBirthday = birthday;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		@Override
		public void onFinish() {
			super.onFinish();
			loadingDialog.dismiss();
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			ToastUtil.toast(PersonalInfoActivity.this,
					R.string.warn_request_fail);
		}

		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getBoolean("success")) {
					// Parsed with the same pattern the picker uses; for example, "1990-05-01"
					// becomes a Date whose milliseconds are stored on the employee.
					Date date = DateUtil.toDate(mBirthday, "yyyy-MM-dd");
					mUserInfo.getEmployee().setBirthday(date.getTime());
					mUserInfo.saveUserInfo();

					tvBirthday.setText(DictUtil.getBirthdayDesc(mUserInfo
							.getEmployee().getBirthday()));
				} else {
					String msg = json.getString("msg");
					ToastUtil.toast(PersonalInfoActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.toast(PersonalInfoActivity.this,
						R.string.warn_request_fail);
			}
		}
	}

	/**
	 * Starts the avatar chain: permission check, then gallery pick, then crop in onActivityResult.
	 */
	private class OpenImageListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// 检查权限
			checkPermissions();
		}
	}
}
