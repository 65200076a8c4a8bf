// Stand-in for the DCloud uni-app native plug-in API (io.dcloud.feature.uniapp): the page instance a module
// belongs to; the host creates it with the page's context.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
	private final Context context;

	public UniSDKInstance(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
}
