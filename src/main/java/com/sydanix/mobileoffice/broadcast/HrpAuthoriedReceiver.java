/*
 * Shows a prompt that cannot be cancelled when this broadcast arrives. Confirming it clears the
 * HRP authorization and admin flags in LoginMessage and relaunches MainTabActivity.
 */
package com.sydanix.mobileoffice.broadcast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.sydanix.mobilehrp.bean.login.LoginMessage;
import com.sydanix.mobileoffice.ui.MainTabActivity;

public class HrpAuthoriedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示！");
		builder.setMessage("您的HRP授权信息发生变化，请重新启动APP");
		// With cancel disabled, the back key cannot close the prompt, so the confirm button and
		// its reset are the only way out.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 移除授权信息
				LoginMessage.setIsHrpAuthorized("0");
				LoginMessage.setIsAdmin(false);
				LoginMessage.setIsAdminSwitch(false);
				LoginMessage.setVersionMap("");
				// 重启app
				Intent intent = new Intent(context, MainTabActivity.class);
				// A receiver's context is not an Activity, so starting an Activity from it needs
				// the new-task flag.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("exist", true);
				context.startActivity(intent);
			}
		});
		AlertDialog dialog = builder.create();
		// The system-alert window type lets the dialog show from a receiver context that has no
		// Activity window.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
		
	}

}
