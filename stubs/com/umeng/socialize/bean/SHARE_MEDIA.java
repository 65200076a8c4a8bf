// Stand-in for the Umeng share SDK (com.umeng.socialize): the share platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only WEIXIN and QQ here, where Umeng's enum lists many more platforms.
	 */
	WEIXIN("微信"), QQ("QQ");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	public String getShowWord() {
		return showWord;
	}
}
