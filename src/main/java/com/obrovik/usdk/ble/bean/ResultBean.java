/*
 * Holder for one parsed frame keyed by type; the fields for other operate codes stay null unless a
 * parser sets them.
 */
package com.obrovik.usdk.ble.bean;

import java.util.List;

/**
 * What a reader frame carried, by operate code (type): 00 an answer (askNone), 01 a barcode,
 * 02 tags, 03 a command reply as text (res03) and as hex (res03Hex).
 */
public class ResultBean {
	public String type;
	public String askNone;
	public String barcode;
	public List<ReadTag> tagList;
	public String res03;
	public String res03Hex;
}
