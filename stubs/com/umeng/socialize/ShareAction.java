// Stand-in for the Umeng share SDK (com.umeng.socialize). open() shows the share board as a plain list dialog of the
// display platforms; share() hands the text to the platform (no WeChat/QQ here: it is recorded in lastSharedText)
// and reports onStart then onResult to the callback.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	public static String lastSharedText;

	private Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	private String text;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < displayList.length; i++) {
			names[i] = displayList[i].getShowWord();
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(names, (dialog, which) -> {
			if (boardListener != null) {
				boardListener.onclick(new SnsPlatform(), displayList[which]);
			}
		}).show();
	}

	/**
	 * onError and onCancel are never called here, while the Umeng SDK calls them when a share
	 * fails or is cancelled.
	 */
	public void share() {
		if (callback != null) {
			callback.onStart(platform);
		}
		lastSharedText = text;
		if (callback != null) {
			callback.onResult(platform);
		}
	}
}
