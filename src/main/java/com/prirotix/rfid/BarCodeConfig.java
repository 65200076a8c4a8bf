package com.prirotix.rfid;

public class BarCodeConfig {
    /**
     * 扫码模式设置：
     *	PS_PREFIX		扫码前缀
     *	PS_SUFFIX		扫码后缀
     *  PS_SOUND        声音
     *  PS_VIBRATOR     马达
     *  PS_PICTURE      图片
     *  PS_SCAN_SERVICE 扫码服务
     */
    public static final String PS_MODE = "persist.sys.scanmode" ;
    public static final String PS_PREFIX = "persist.scan.prefix" ;
    public static final String PS_SUFFIX = "persist.scan.suffix" ;
    public static final String PS_SOUND = "persist.scan.sound" ;
    /**
     * Property values are text; the switch keys use BarCodeConfig.PS_TRUE and PS_FALSE below.
     */
    public static final String PS_VIBRATOR = "persist.scan.vibrator" ;
    public static final String PS_PICTURE = "persist.scan.picture" ;
    /**
     * R15Scanner.initService stops early when this property reads "false" or is unset.
     */
    public static final String PS_SCAN_SERVICE = "persist.sys.keyreport" ;

    /**
     * 扫描模式常量命名：
     *  PS_NORMAL_MODE      扫描一次
     *  PS_CONTINUE_MODE    连续扫描
     *  PS_DELAY_MODE       延时扫描
     */
    public static final String PS_NORMAL_MODE = "one" ;
    public static final String PS_CONTINUE_MODE = "three" ;
    public static final String PS_DELAY_MODE = "two" ;

    /**
     * 扫描开关：
     */
    public static final String PS_TRUE = "true" ;
    public static final String PS_FALSE = "false" ;
}
