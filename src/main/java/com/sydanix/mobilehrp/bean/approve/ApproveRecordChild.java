package com.sydanix.mobilehrp.bean.approve;

import java.io.Serializable;

/**
 * One approval record of a device document (element of DeviceDetail.approveRecords).
 */
public class ApproveRecordChild implements Serializable {
}
