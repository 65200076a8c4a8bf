/*
 * Holds the text mnemonics that name device commands, plus a few integer status codes. Each
 * mnemonic is a short uppercase code ending in "!" for actions and settings or "?" for queries.
 * CMDPkg appends arguments directly after that mark, so "TSTBZR!" plus 2 gives "TSTBZR!2". Groups
 * share prefixes such as RFD, BAT, TST and WLS. Several names hold the same string, so a value
 * alone does not tell which constant produced it.
 */
package com.obrovik.usdk.ble.packet;

public class Constants {


    /**
     * The TSTKY* keyboard-test codes differ only in their sixth letter, and none of them has a
     * dedicated CMDPkg helper.
     */
    public static final String CONTROL_KEYBOARD_SCAN = "TSTKYT!";
    public static final String CONTROL_BEEP = "TSTBZR!";
    public static final String DECTRG_SET = "DECTRG!";
    public static final String CONTROL_KEYBOARD_MODEL = "TSTKYM!";
    public static final String CONTROL_KEYBOARD_POWER = "TSTKYP!";
    public static final String CONTROL_KEYBOARD_BLE = "TSTKYB!";
    /**
     * Version and serial-number lookups are queries ending in "?"; they suit CMDPkg.GetCMD, which
     * appends nothing.
     */
    public static final String CONTROL_VERSION_RFID = "RFDVER?";
    public static final String CONTROL_VERSION_SYSTEM = "VERSON?";
    public static final String CONTROL_VERSION_BLE = "BTFVER?";
    public static final String CONTROL_GET_SN = "SNOGET?";
    public static final String CONTROL_GET_RFID_SN = "RFDSNO?";
    public static final String CONTROL_GET_SCAN_SN = "SCNSNO?";
    public static final String CONTROL_GET_SCAN_VERSION = "SCNVER?";
    /**
     * CMDPkg.scanBarcode and scanRfid append their int argument to these two trigger codes.
     */
    public static final String CONTROL_START_SCAN = "SCNTRG!";
    public static final String CONTROL_START_RFID = "RFDTRG!";
    /**
     * This code is sent by CMDPkg.TestToMode, and the power-off and beep codes likewise get an
     * appended int in CMDPkg.
     */
    public static final String CONTROL_TEST_MODEL = "TSTENT!";
    public static final String CONTROL_POWER_OFF = "PWROFF!";
    public static final String CONTROL_SCAN_OR_RFID_MODE = "MODCHG!";

    /**
     * 指示灯控制
     */
    public static final String CONTROL_LED_POWER_GREEN = "TSTSLG!";
    /**
     * Each LED constant has a CMDPkg helper named after its last three letters; for example,
     * TestToSLR sends "TSTSLR!" plus its argument.
     */
    public static final String CONTROL_LED_POWER_RED = "TSTSLR!";
    public static final String CONTROL_LED_MODEL_GREEN = "TSTMLG!";
    public static final String CONTROL_LED_MODEL_RED = "TSTMLR!";
    public static final String CONTROL_LED_DECODE_GREEN = "TSTDLG!";
    public static final String CONTROL_LED_DECODE_RED = "TSTDLR!";

    /**
     * 启动连续盘点指令
     */
    public static final String INVENTORY = "RFDSTARTIVT!";
    /**
     * 停止连续盘点指令
     */
    public static final String STOP_INVENTORY = "RFDSTOPIVT!";
    /**
     * 单次盘点指令
     */
    public static final String INVENTORY_SINGLE = "RFDSTIVT!";

    /**
     * 阅读器频率
     */
    public static final String SET_FREQUENCY = "RFDFRE!";
    /**
     * Getter and setter pairs like this share the same body and differ only in "?" versus "!", so
     * a one-character slip turns a query into a write.
     */
    public static final String GET_FREQUENCY = "RFDFRE?";

    /**
     * 设置/获取 Profile
     */
    public static final String SET_PROFILE = "RFDPRF!";
    public static final String GET_PROFILE = "RFDPRF?";
    /**
     * 设置读卡时候的QValue值
     */
    public static final String SET_QVALUE = "RFDQVL!";
    public static final String GET_QVALUE = "RFDQVL?";
    /**
     * 查询,设置盘点读卡的Session 值
     */
    public static final String SET_SESSION = "RFDSES!";
    public static final String GET_SESSION = "RFDSES?";
    /**
     * 查询,设置盘点读卡的驻留时间
     */
    public static final String SET_DWELLTIME = "RFDDWE!";
    public static final String GET_DEWLLTIME = "RFDDWE?";
    /**
     * 查询,设置间隔频率
     */
    public static final String SET_INTERVAL = "RFDITV!";
    public static final String GET_INTERVAL = "RFDITV?";
    /**
     * 查询，设置休眠/唤醒时间
     */
    public static final String GET_SLEEP_TIME = "SLPTIM?";
    public static final String SET_SLEEP_TIME = "SLPTIM!";
    /**
     * 关机时间
     */
    public static final String GET_POWER_OFF_TIME = "PWRTIM?";
    public static final String SET_POWER_OFF_TIME = "PWRTIM!";
    /**
     * 自定义频段
     */
    public static final String GET_CUSTOM_REGION = "RFDCRG?";
    public static final String SET_CUSTOM_REGION = "RFDCRG!";
    /**
     * 警报蜂鸣器音量
     */
    public static final String GET_BEEP_VOLUME_RANGE = "BEPVOL?";
    public static final String SET_BEEP_VOLUME_RANGE = "BEPVOL!";
    /**
     * 电池功率，电流，电压，是否充电，温度
     */
    public static final String BATTERY_ELECTRIC_QUANTITY = "BATQPW?";
    /**
     * CMDPkg wraps the quantity, voltage and current queries; BATCGS? and BATCGT? have no
     * dedicated helper.
     */
    public static final String BATTERY_ELECTRIC_CURRENT = "BATCGI?";
    public static final String BATTERY_VOLTAGE = "BATCGV?";
    public static final String BATTERY_IS_CHANGE = "BATCGS?";
    public static final String BATTERY_TEMP = "BATCGT?";
    /**
     * 功率
     */
    public static final String GET_POWER = "RFDPWR?";
    public static final String SET_POWER = "RFDPWR!";
    /**
     * 设置/获取工作参数
     */
    public static final String GET_PARAMTER = "RFDPAR?";
    public static final String SET_PARAMTER = "RFDPAR!";
    /**
     * 设置/获取读卡配置的参数
     */
    public static final String GET_CFG_PARAMETER = "RFDCFP?";
    public static final String SET_CFG_PARAMETER = "RFDCFP!";
    /**
     * 设置/清除USER Tag的配置数据
     */
    public static final String SET_CFG_MASK = "XXXXXXXXXXXXXXXXX";
    public static final String CLEAR_CFG_MASK = "XXXXXXXXXXXXXXXXX";
    /**
     * 获取读头版本
     */
    public static final String GET_INFO = "RFDINF?";
    /**
     * 获取模块的温度
     */
    public static final String GET_TEMP = "RFDTEM?";
    /**
     * 获取模块类型
     */
    public static final String GET_READER_TYPE = "RFDEVR?";
    /**
     * 添加/清除白名单
     */
    public static final String ADD_MASK = "RFDAMK!";
    public static final String CLEAR_MASK = "RFDCMK!";

    /**
     * Every constant holding this run of X characters has an identical value, so these constants
     * cannot be told apart by comparing strings.
     */
    public static final String GET_CHECK_ANT = "XXXXXXXXXXXXXXXXX";
    public static final String SET_CHECK_ANT = "XXXXXXXXXXXXXXXXX";
    public static final String MASK_READ_TAG = "XXXXXXXXXXXXXXXXX";
    public static final String MASK_WRITE_TAG = "XXXXXXXXXXXXXXXXX";

    public static final String ERASE_TAG = "XXXXXXXXXXXXXXXXX";
    public static final String PROTECTED_MODE = "XXXXXXXXXXXXXXXXX";
    public static final String SCAN_RFID = "XXXXXXXXXXXXXXXXX";

    public static final String SET_WORK_REGION = "XXXXXXXXXXXXXXXXX";
    public static final String GET_WORK_REGION = "XXXXXXXXXXXXXXXXX";

    /**
     * 开始标签点灯盘点
     */
    public static final String START_INTENTORY_LED = "RFDSTARTLEDIVT!";
    /**
     * 停止标签点灯盘点
     */
    public static final String STOP_INTENTORY_LED = "RFDSTOPLEDIVT!";

    public static final String START_INTENTORY_LED_MIX = "XXXXXXXXXXXXXXXXX";

    /**
     * 场景模式
     */
    public static final String START_SCENE_MODE = "RFDSTARTSCE!";
    /**
     * Scene mode start and stop differ only in START versus STOP, like the inventory and LED
     * inventory pairs above.
     */
    public static final String STOP_SCENE_MODE = "RFDSTOPSCE!";

    /**
     * 缓存模式
     */
    public static final String OFFLINE_TRANSFER_CLEAR_DATA = "WLSCLE!";
    /**
     * The OFFLINE_* and CONTROL_OFFLINE_* names overlap. OFFLINE_TRANSFER_CLEAR_DATA equals
     * CONTROL_OFFLINE_FLASH_AUTO_CLAER, OFFLINE_TRANSFER_DELAY equals
     * CONTROL_OFFLINE_BATCH_MODEL_DELAY_MS, OFFLINE_QUERY_NUM equals CONTROL_OFFLINE_QUERY_COUNT,
     * and OFFLINE_MODE_OPEN equals CONTROL_OFFLINE_BATCH_MODEL, so either name sends the same
     * command.
     */
    public static final String OFFLINE_TRANSFER_DELAY = "WLSBTD!";
    public static final String OFFLINE_QUERY_NUM = "WLSQFC?";
    public static final String OFFLINE_START_TRANSFER_SCAN = "WLSSBT!";
    /**
     * Both transfer constants hold "WLSSBT!", the same value as CONTROL_OFFLINE_START_TRANSFER.
     */
    public static final String OFFLINE_START_TRANSFER_RFID = "WLSSBT!";
    public static final String OFFLINE_QUERY_MEM = "WLSQUS?";
    public static final String OFFLINE_MODE_OPEN = "WLSBAT!";

    public static final String CONTROL_OFFLINE_BATCH_MODEL = "WLSBAT!";
    public static final String CONTROL_OFFLINE_BATCH_MODEL_DELAY_MS = "WLSBTD!";
    /**
     * "WLSCLF!" is the only offline clear code without an OFFLINE_ twin, and it differs from
     * "WLSCLE!" by one letter.
     */
    public static final String CONTROL_OFFLINE_CLEAR_ALL_DATA = "WLSCLF!";
    public static final String CONTROL_OFFLINE_FLASH_AUTO_CLAER = "WLSCLE!";
    public static final String CONTROL_OFFLINE_QUERY_COUNT = "WLSQFC?";
    public static final String CONTROL_OFFLINE_START_TRANSFER = "WLSSBT!";

    /**
     * 升级
     */
    public static final String UPGRADES_MCU = "ack none";
    /**
     * Both upgrade constants hold the text "ack none" rather than a mnemonic ending in "!" or "?".
     */
    public static final String UPGRADES_RFID = "ack none";

    /**
     * 销毁标签
     */
    public static final String KILL_TAG = "RFDKTG!";
    /**
     * 写指令
     */
    public static final String WRITE = "RFDWDG!";
    /**
     * 写标签EPC String方法
     */
    public static final String WRITE_EPC_STRING = "RFDWRE!";
    public static final String WRITE_TAG_BY_TID = "RFDWDT!";
    public static final String WRITE_TAG_EXT = "RFDEWD!";


    /**
     * Status values are not ordered by progress (-1 none, 0 success, 1 loading, 2 fail), so a
     * check like status > 0 matches both loading and fail.
     */
    public static final int STATUS_FAIL = 2;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_NO = -1;

    /**
     * 给定EPC/TID，查找模块附近与之相匹配的标签
     */
    public static final String FIND_EPC = "RFDFINDEPC!";
    /**
     * FIND_EPC and FIND_TID take the EPC or TID to search for, per the comment above them.
     */
    public static final String FIND_TID = "RFDFINDTID!";
    public static final String AUTH_TAG = "RFDAUT!";

    /**
     * 扩展读标签
     */
    public static final String READ_TAG_EXT = "RFDERD!";

    public static final String KILL_TAG_BY_TID = "RFDKLT!";
    /**
     * 按TID锁定标签
     */
    public static final String LOCK_TAG_BY_TID = "RFDLKT!";
    public static final String READ_DATA_BY_TID = "RFDRDT!";

    /**
     * The generic lock, read and write codes end in "G!" while their by-TID counterparts end in
     * "T!", as in RFDLKG!/RFDLKT!, RFDRDG!/RFDRDT! and RFDWDG!/RFDWDT!.
     */
    public static final String LOCK_TAG = "RFDLKG!";
    public static final String READ = "RFDRDG!";

    /**
     * 点亮标签LED
     */
    public static final String LIGHT_UP_LED_TAG = "RFDKLWLEDCTRL!";

}
