/*
 * Empty text and -1 defaults mark values not yet read.
 */
package com.obrovik.usdk.bean;

/**
 * Reader details cached at connect: firmware text, output power (dBm) and reader type code.
 */
public class ParterInfo {
	public String firmare = "";
	public int power = -1;
	public int readerType = -1;
}
