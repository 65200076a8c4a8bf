// Stand-in for the BJCA 医网信 (YWX) CA SDK: the server environments the SDK can be pointed at.
package cn.org.bjca.sdk.core.values;

public enum EnvType {
	SZYX, INTEGRATE
}
