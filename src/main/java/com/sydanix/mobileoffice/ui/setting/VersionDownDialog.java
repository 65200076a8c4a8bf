/*
 * Downloads the new APK described by a VersionInfo and then starts the system installer. The
 * download starts when the dialog is shown and again on retry. AppDownListener switches between
 * the downloading state, with a cancel button, and the failed state, with a retry and cancel
 * panel, and it drives the progress bar. On success it clears the H5 cache, stores the relogin
 * value and launches ACTION_VIEW on the file. Both cancel buttons clear the shared file downloader
 * before dismissing.
 */
package com.sydanix.mobileoffice.ui.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;
import com.sydanix.corelib.util.ToastUtil;
import com.sydanix.corelib.util.net.netroid.Netroid;
import com.sydanix.mobilehrp.util.FileUtil;
import com.sydanix.mobileoffice.AppPreference;
import com.sydanix.mobileoffice.R;
import com.sydanix.mobileoffice.data.VersionInfo;
import com.sydanix.mobileoffice.util.FileManager;
import com.sydanix.mobileoffice.widget.numberprogressbar.NumberProgressBar;

import java.io.File;

/**
 * 新版本下载
 *
 */
public class VersionDownDialog extends Dialog {

	private static final Log logger = LogFactory.getLog(VersionDownDialog.class);

	private VersionInfo mVersionInfo;

	private TextView mTipTv;

	private View mOptPanelView;
	private View mCancelView;
	private View mCancel2View;
	private View mRetryView;

	private NumberProgressBar mNumberProgressBar;

	public VersionDownDialog(Context context,VersionInfo mVersionInfo) {
		super(context);
		this.mVersionInfo = mVersionInfo;
		// Views are bound in the constructor, so every field is ready before show triggers the
		// download.
		initViews();
	}

	public void initViews() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_version_down);

		getWindow().setBackgroundDrawableResource(R.color.none);

		mTipTv = (TextView) findViewById(R.id.tip_tv);
		mOptPanelView = findViewById(R.id.opt_panel);
		mNumberProgressBar = (NumberProgressBar) findViewById(R.id.number_progress_bar);

		mCancelView = findViewById(R.id.btn_cancel);
		mCancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clearAll drops every task of the shared downloader, not only this dialog's
				// download.
				Netroid.getFileDownloader().clearAll();
				dismiss();
			}
		});

		mCancel2View = findViewById(R.id.btn_cancel_2);
		mCancel2View.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Netroid.getFileDownloader().clearAll();
				dismiss();
			}
		});

		mRetryView = findViewById(R.id.btn_retry);
		mRetryView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDownloadTask();
			}
		});

		// Back and outside touches are ignored, so only the buttons or a finished install leave
		// this dialog.
		setCancelable(false);
		setOnShowListener(new OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// Each show starts a fresh download task.
				startDownloadTask();
			}
		});
	}


	/**
	  *开启下载任务
	  */
	private void startDownloadTask(){
		File apkFile = FileManager.createAppFile(getContext());
		logger.debug("apkFile=="+apkFile);
		Netroid.getFileDownloader().add(apkFile.getAbsolutePath(), mVersionInfo.getAppUrl(),
				new AppDownListener(apkFile));
	}

	private class AppDownListener extends Listener<Void>{

		/**
		 * Kept so the success handler can build the install URI for the same file it downloaded
		 * to.
		 */
		private File mApkFile;

		public AppDownListener(File appFile) {
			this.mApkFile = appFile;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			mTipTv.setText(R.string.is_updating);
			// Hides the retry panel and shows cancel while the download runs.
			mOptPanelView.setVisibility(View.GONE);
			mCancelView.setVisibility(View.VISIBLE);
		}

		@Override
		public void onSuccess(Void response) {
			logger.debug("下载新版本文件成功！");
			//下载apk成功，清除H5缓存
			try {
				FileUtil.clearH5Cache(getContext());
			}catch(Exception e) {
				logger.error("更新后清理缓存失败："+e.getMessage());
			}
			mTipTv.setText(R.string.app_download_success);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// 安卓7.0安装权限
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri contentUri = FileProvider.getUriForFile(getContext(),"com.sydanix.mobileoffice.fileProvider", mApkFile);
				intent.setDataAndType(contentUri,"application/vnd.android.package-archive");
			} else {
				intent.setDataAndType(Uri.fromFile(mApkFile),"application/vnd.android.package-archive");
			}

			// Stored before the installer starts, so the value is saved even though the install
			// replaces the running app.
			AppPreference.putInt("app_relogin", mVersionInfo.getRelogin());
			getContext().startActivity(intent);
		}

		@Override
		public void onError(NetroidError error) {
			super.onError(error);
			// Clears the downloader so a retry adds a fresh task instead of colliding with the
			// failed one.
			Netroid.getFileDownloader().clearAll();
			mTipTv.setText(R.string.app_download_fail);
			ToastUtil.toast(getContext(), R.string.app_download_fail);
			mOptPanelView.setVisibility(View.VISIBLE);
			mCancelView.setVisibility(View.GONE);
		}

		@Override
		public void onProgressChange(long fileSize, long downloadedSize) {
			super.onProgressChange(fileSize, downloadedSize);
			// Equal sizes, including 0 and 0, show 100 and skip the division.
			if (fileSize == downloadedSize) {
				mNumberProgressBar.setProgress(100);
				return;
			}

			// fileSize / 100 is integer division; 1,250,000 of 5,000,000 bytes gives 1,250,000 /
			// 50,000 = 25. Below 100 bytes the divisor is 0, and the float result clamps to 100,
			// or to 0 when nothing has been downloaded yet.
			int progress = (int) ((float) downloadedSize / (fileSize / 100));
			if (progress < 0) {
				progress = 0;
			}
			if (progress > 100) {
				progress = 100;
			}
			mNumberProgressBar.setProgress(progress);
		}
	}

}
