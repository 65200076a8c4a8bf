package com.obrovik.usdk.ble.packet;

/**
 * Every field is hex text. SendToPacket concatenates them in declaration order.
 */
public class ToPacket {


    public String mark; //`command head`
    public String version;
    public String uuid;
    public String type; //packet type: `ToPacketType`
    public String operate;
    public String flag;
    public String crc;  //crc, little endian
    public String length;   //little endian
    public String data;
}
