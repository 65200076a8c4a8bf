/*
 * Integer constants shared by the RFID code: data encodings, memory banks, read filters, write
 * targets, frequency regions, sessions, lock type and result, beep and TID switches, read modes
 * and parameter keys. Small numbers such as 0 to 3 repeat across groups, so a value only has
 * meaning together with the group it was taken from.
 */
package com.prirotix.rfid;

public class Config {

    public static final int DATA_TYPE_HEX = 0 ;
    public static final int DATA_TYPE_ASCII = 1 ;
    public static final int DATA_TYPE_GBK = 2 ;
    public static final int DATA_TYPE_UTF8 = 3 ;

    public static final int BANK_RESERVED = 0 ;
    public static final int BANK_EPC = 1 ;
    public static final int BANK_TID = 2 ;
    public static final int BANK_USER = 3 ;

    // 读取标签界面范围
    public static final int MEMBANK_USER = 0 ;
    /**
     * These bank numbers differ from the BANK_ group above: EPC is 2 here but 1 in BANK_EPC, so
     * one set cannot stand in for the other.
     */
    public static final int MEMBANK_EPC = 2 ;
    public static final int MEMBANK_ACCESS_PWD = 3 ;

    // 读取
    public static final int FILTER_EPC = 1 ;
    public static final int FILTER_TID = 2 ;
    public static final int FILTER_USER = 3 ;

    // 写入
    public static final int ADD_DATA_RESERVED = 1 ;
    public static final int ADD_DATA_TID = 2 ;
    public static final int ADD_DATA_USER = 3 ;
    public static final int ADD_DATA_EPC = 4 ;

    // 频段
    public static final int CHINA1 = 0 ;
    public static final int NORTH_AMERICAN = 1 ;
    public static final int EUROPE = 2 ;
    public static final int CHINA2 = 3 ;

    // session
    public static final int SESSION0 = 0 ;
    public static final int SESSION1 = 1 ;
    public static final int SESSION2 = 2 ;
    public static final int SESSION3 = 3 ;

    // 标签LOCK类型
    public static final int LOCK_TYPE_LOCK = 0 ;
    public static final int LOCK_TYPE_UNLOCK = 1 ;

    // 标签LOCK结果
    public static final int LOCK_SUCCESS = 0 ;
    public static final int LOCK_ERR = 1 ;

    // 读取是蜂鸣
    public static final int BEEP_YES = 0 ;
    /**
     * Here 0 means yes, while TID_YES below is 1, so the yes/no encoding is not the same for every
     * flag.
     */
    public static final int BEEP_NO = 1 ;

    // TID开关
    public static final int TID_YES = 1 ;
    public static final int TID_NO = 0 ;

    // 默认读取模式
    public static final int NORMAL_MODE = 0 ;
    public static final int FAST_MODE = 1 ;
    public static final int REFRESH_MODE = 99 ;


    //GET射频参数
    public static final int PARA_POWER = 0 ;
    public static final int PARA_REGION = 1 ;
    public static final int PARA_SESSION = 2 ;
    public static final int PARA_QVALUE = 3 ;
    public static final int PARA_ENABLE_TID = 4 ;
    public static final int PARA_TEMPERATURE = 5 ;
    public static final int PARA_HANDLER_BATTERY = 6 ;

    // 蜂鸣参数
    public static final int PARA_BEEP = 10 ;
    /**
     * Shares the value 3 with PARA_QVALUE, SESSION3 and BANK_USER, so the number alone does not
     * tell them apart.
     */
    public static final int CARRIER_MODE = 3 ; // 载波模式
}
