/*
 * Shows one image, either loaded from a network address through Universal Image Loader with disk
 * caching or read from a local file, and adds pinch zoom through PhotoViewAttacher. onCreate
 * copies the intent extras into fields before init, which reads those fields to choose the image
 * source and the header actions. When the "edit" extra is "1", a header delete action posts a
 * delete request for a server image or removes the local file. Deletion ends with RESULT_CANCELED,
 * while leaving by either back path ends with RESULT_FIRST_USER, so the two outcomes stay
 * distinct.
 */
package com.sydanix.mobilehrp.ui.upload;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sydanix.corelib.ui.BaseActivity;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.BasicResponseListener;
import com.sydanix.corelib.util.net.netroid.JsonObjectPostRequest;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.corelib.widget.dialog.LoadingDialog;
import com.sydanix.mobilehrp.AppConfig;
import com.sydanix.mobilehrp.R;
import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobilehrp.util.StringUtils;
import com.sydanix.mobilehrp.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查看图片（本地文件或网络地址），可编辑时支持删除
 */
public class AssetUploadImageActivity extends BaseActivity {

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;// 显示图片的配置

	private String filePath;// 图片路径
	/**
	 * Only the exact string "1" enables the delete action; null or any other value leaves the
	 * image read-only.
	 */
	private String edit;// 判断能否编辑
	private String fileUrl;// 网络图片地址
	private String fileId;// 服务器上的图片id
	private String repairGuid;// 所属维修单id

	private LoadingDialog loadingDialog;
	// 显示图片的控件
	private ImageView mImage;

	private PhotoViewAttacher mAttacher;// 缩放用

	/**
	 * Assigned only on the local branch, so it stays null whenever fileUrl is used.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes super.onCreate
		// and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_asset_upload_image);
		setLeftTitle("图片查看");

		filePath = getIntent().getStringExtra("file");
		edit = getIntent().getStringExtra("edit");
		fileUrl = getIntent().getStringExtra("fileUrl");
		fileId = getIntent().getStringExtra("id");
		repairGuid = getIntent().getStringExtra("repairGuid");

		init();
	}

	/**
	 * 初始化资源
	 */
	private void init() {

		loadingDialog = new LoadingDialog(this);

		// 显示图片的配置
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_list_head_default)
				// 空uri的时候显示的图片
				.showImageOnFail(R.mipmap.ic_list_head_default)
				// 加载失败时显示的图片
				.cacheOnDisk(true)
				// 缓存处理
				.displayer(new SimpleBitmapDisplayer()).build();

		mImage = (ImageView) findViewById(R.id.imgv_asset_upload_image);
		// A network address takes priority; filePath is consulted only when isNull reports fileUrl
		// as unset.
		if (!StringUtils.isNull(fileUrl)) {
			mImageLoader.displayImage(fileUrl, mImage, mDisplayImageOptions);
			//启动图片缩放功能
			mAttacher = new PhotoViewAttacher(mImage);
		} else {
			file = new File(filePath);
			if (file.exists()) {
				mImage.setImageURI(Uri.fromFile(file));
				//启动图片缩放功能
				mAttacher = new PhotoViewAttacher(mImage);
			} else {
				ToastUtil.toast(AssetUploadImageActivity.this,"图片不存在！");
				// finish() does not return from init, so the header listeners below are still
				// registered before the activity closes.
				finish();
			}
		}
		if ("1".equals(edit)) {
			setOnHeaderRightTextClickListener("删除", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 服务器上的图片通过接口删除，本地图片直接删除文件
							if (!StringUtils.isNull(fileUrl) && !StringUtils.isNull(repairGuid) && !StringUtils.isNull(fileId)) {
								Map<String, Object> params = new HashMap<String, Object>();
								params.put("docId", repairGuid);
								params.put("fileIds", fileId);
								params.put("mode", "repair");
								params.put("employeeId", LoginMessage.getEmployeeId());
								params.put("userPhone", LoginMessage.getUserPhone());
								params.put("needResultStr", "0");
								params.put("hrpId", LoginMessage.getUserId());
								params.put("hrpPwd", LoginMessage.getUserPwd());
								params.put("hrpUnitId", LoginMessage.getUserUnitId());
								params.put("authDate", getDate());
								params.put("orgNo", LoginMessage.getOrgNo());
								Netroid.addRequest(new JsonObjectPostRequest(
										AppConfig.NetWork.URI_HRP_DELETE_FILES,
										params,
										new deletePhotosResponseListener()));
							}else{
								// With a fileUrl but a missing id, file is null here, so nothing
								// is deleted, yet the caller still receives RESULT_CANCELED.
								if(file!=null&&file.exists())file.delete();
								setResult(RESULT_CANCELED);
								finish();
							}
						}
					});
		}
		setOnBackClickListener(new OnBackClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_FIRST_USER);
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		//释放图片缩放资源
		if (null != mAttacher)
			mAttacher.cleanup();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The repeat count of 0 limits this to the first key-down event, so holding back does not
		// call finish() repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_FIRST_USER);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * The loading dialog is shown in onPreExecute and dismissed in onFinish, bracketing the
	 * request's lifetime.
	 */
	private class deletePhotosResponseListener extends BasicResponseListener<JSONObject> {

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
		public void onSuccess(JSONObject response) {
			try {
				// getBoolean and getString throw when a key is missing; the catch below then
				// leaves the activity open with no result set.
				Boolean flag = Boolean.valueOf(response.getBoolean("success"));
				String msg = response.getString("msg");
				ToastUtil.toast(AssetUploadImageActivity.this, msg);
				// On a false flag the server's msg is still shown, but the activity stays open so
				// the user can retry.
				if (flag) {
					setResult(AssetUploadImageActivity.RESULT_CANCELED);
					AssetUploadImageActivity.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}
}
