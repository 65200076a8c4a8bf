// Stand-in for the DCloud uni-app native plug-in API (io.dcloud.feature.uniapp): base of a native module; the
// host sets mUniSDKInstance and tells it when the page's activity is destroyed.
package io.dcloud.feature.uniapp.common;

public class UniModule {
	public UniSDKInstance mUniSDKInstance;

	public void onActivityDestroy() {
	}
}
