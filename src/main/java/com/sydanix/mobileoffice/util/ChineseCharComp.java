package com.sydanix.mobileoffice.util;

import com.sydanix.mobileoffice.data.FormTplEle;

import java.util.Comparator;

public class ChineseCharComp implements Comparator<FormTplEle> {

    @Override
    public int compare(FormTplEle lhs, FormTplEle rhs) {
        // Sorts ascending by getSort(); when the two values are equal it returns 0.
        if (lhs.getSort() < rhs.getSort()) {
            return -1;
        } else if (lhs.getSort() > rhs.getSort()) {
            return 1;
        } else {
            return 0;
        }
    }
}
