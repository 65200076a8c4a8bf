/*
 * Contact value object: the IM username is fixed at construction, while nickname, avatar and
 * operator ID start null and are filled in by setters.
 */
package com.hyphenate.easeui.domain;

/**
 * 聊天联系人：IM 用户名及其昵称、头像和操作员 ID
 */
public class EaseUser {
	/**
	 * Final, so a contact's identity never changes after creation.
	 */
	private final String username;
	private String nickname;
	private String avatar;
	private String opId;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getOpId() {
		return opId;
	}

	public void setOpId(String opId) {
		this.opId = opId;
	}
}
