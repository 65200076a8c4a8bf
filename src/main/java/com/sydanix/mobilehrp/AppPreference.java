package com.sydanix.mobilehrp;

/**
 * HRP 配置信息：与 corelib 的 AppPreference 共用同一份存储
 */
public class AppPreference extends com.sydanix.corelib.AppPreference {
}
