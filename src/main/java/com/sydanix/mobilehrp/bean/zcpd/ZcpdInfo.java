/*
 * Shares one AssetsDetail list through a static field; clearList empties the very list passed to
 * setUndoList and throws NullPointerException if that was never called.
 */
package com.sydanix.mobilehrp.bean.zcpd;

import java.util.ArrayList;

public class ZcpdInfo {
	
	private static ArrayList<AssetsDetail> undoList;

	public static ArrayList<AssetsDetail> getUndoList() {
		return undoList;
	}

	public static void setUndoList(ArrayList<AssetsDetail> undoList) {
		ZcpdInfo.undoList = undoList;
	}

	public static void clearList() {
		undoList.clear();
	}

}
