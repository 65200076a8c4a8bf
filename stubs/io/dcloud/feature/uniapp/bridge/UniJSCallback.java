// Stand-in for the DCloud uni-app native plug-in API (io.dcloud.feature.uniapp): a JS callback handed to a module
// method; invoke answers once, invokeAndKeepAlive may answer again.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
	void invoke(Object data);

	void invokeAndKeepAlive(Object data);
}
