/*
 * A single callback that reports a selected page position as an int.
 */
package com.sydanix.mobileoffice.ui.office.attendance;

public interface OnPageSelectListener {
    void select(int pos);
}
