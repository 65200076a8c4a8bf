/*
 * Listener that receives inventoried tag reads and a separate inventory-ended notification.
 */
package com.obrovik.usdk.listener;

import com.rfid.transpacket.ReadTag;

public interface DataCallback {
    //指令消息
    void onInventoryTag(ReadTag epcData);

    void onInventoryTagEnd();
}
