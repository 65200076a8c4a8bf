package com.sydanix.corelib.util.image;

import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 圆形头像显示
 */
public class CircleDisplayer extends CircleBitmapDisplayer {
}
