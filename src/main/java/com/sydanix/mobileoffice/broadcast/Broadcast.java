package com.sydanix.mobileoffice.broadcast;

/**
 * 定义广播信息
 */
public class Broadcast {

    /**
     * 数据更新广播信息
     */
    public static interface Data {

        /**
         * 消息
         */
        static interface Conversation {
            // 刷新
            String REFRESH = "BROADCAST.DATA.CONVERSATION.REFRESH";
        }

    }

}
