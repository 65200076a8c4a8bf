// Stand-in for the Umeng share SDK (com.umeng.socialize): a platform shown on the share board.
package com.umeng.socialize.shareboard;

/**
 * Empty here, where Umeng's SnsPlatform carries the platform's show word and icon.
 */
public class SnsPlatform {
}
