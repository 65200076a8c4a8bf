// Stand-in for the Hyphenate (Easemob) chat SDK group options com.hyphenate.chat.EMGroupOptions.
package com.hyphenate.chat;

public class EMGroupOptions {
	public int maxUsers = 200;
	public boolean inviteNeedConfirm;
	public EMGroupManager.EMGroupStyle style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
}
