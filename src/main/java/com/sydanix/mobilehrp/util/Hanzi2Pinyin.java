/*
 * Uses the ICU Transliterator (android.icu, API 24 and up), then strips the spaces Han-Latin
 * places between syllables.
 */
package com.sydanix.mobilehrp.util;

import android.icu.text.Transliterator;

/**
 * 汉字转拼音(小写、无声调、无空格)，非汉字原样保留
 */
public class Hanzi2Pinyin {

	private Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	public String getStringPinYin(String str) {
		return transliterator.transliterate(str).replaceAll(" ", "");
	}
}
