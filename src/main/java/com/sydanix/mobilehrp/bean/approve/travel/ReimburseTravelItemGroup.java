/*
 * Groups the child lines of a travel reimbursement under one applyItem. getChildren returns the
 * stored list itself, not a copy, so changes made through it alter this group.
 */
package com.sydanix.mobilehrp.bean.approve.travel;

import java.io.Serializable;
import java.util.List;

/**
 * 项目组
 */
public class ReimburseTravelItemGroup implements Serializable{
    /** 申请项目 **/
    private String applyItem;
    /** 子项目 **/
    private List<ReimburseTravelItemChild> children;

    public String getApplyItem() {
        return applyItem;
    }

    public void setApplyItem(String applyItem) {
        this.applyItem = applyItem;
    }

    public List<ReimburseTravelItemChild> getChildren() {
        return children;
    }

    public void setChildren(List<ReimburseTravelItemChild> children) {
        this.children = children;
    }
}
