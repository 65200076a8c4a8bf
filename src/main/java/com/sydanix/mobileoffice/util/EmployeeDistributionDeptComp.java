/*
 * Orders DistributionDept items ascending by getSort(), returning 0 for equal values so a stable
 * sort keeps their order.
 */
package com.sydanix.mobileoffice.util;

import com.sydanix.mobileoffice.data.DistributionDept;

import java.util.Comparator;

public class EmployeeDistributionDeptComp implements Comparator<DistributionDept> {

    @Override
    public int compare(DistributionDept lhs, DistributionDept rhs) {
        if (lhs.getSort() < rhs.getSort()) {
            return -1;
        } else if (lhs.getSort() > rhs.getSort()) {
            return 1;
        }
        return 0;
    }

}
