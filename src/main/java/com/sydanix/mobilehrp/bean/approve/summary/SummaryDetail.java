/*
 * Holds one approval task's view of a procurement meeting record as a plain mutable bean. It
 * groups task fields (taskId, handler, status), meeting and document fields, approval fields, and
 * up to three ranked providers with their bids. Each accessor only reads or writes its own field,
 * so nothing is validated, derived or kept in step between fields. Times and identifiers stay as
 * text exactly as supplied, and the numeric fields use wrapper types, so any of them can be null.
 * It implements Serializable and every field type is serializable, so a filled instance can be
 * written out whole with Java serialization.
 */
package com.sydanix.mobilehrp.bean.approve.summary;

import java.io.Serializable;

public class SummaryDetail implements Serializable {
    private String taskId;                  // 任务id
    private String handler;                 // 办理人
    /**
     * status is an Integer rather than an int, so an unset status is null; unboxing it into an int
     * throws NullPointerException, so callers must check it before comparing it with a number.
     */
    private Integer status;                 // 状态

    private String meetingGuid;             // 会议guid
    private String bidItem;                 // 招标项目
    /**
     * meetingTime, makeTime and approveTime are Strings, so no format is enforced here, and
     * sorting them as text only matches time order if every value uses the same fixed-width
     * layout.
     */
    private String meetingTime;             // 会议时间
    private String meetingPlace;            // 地点
    private String meetingHost;             // 会议主持人
    private String purchasingAssets;        // 采购内容
    private String documentMaker;           // 制单人
    private String makeTime;                // 制单时间
    private String attendDept;              // 参会部门
    private String meetingNum;              // 会议编号
    private String attendPeople;            // 参会人员
    private String meetingSummary;          // 备注
    private String approveOpinion;          // 审批意见
    private String approveTime;             // 审批时间
    private String approver;                // 审批人
    private String orderId;                 // 订单id

    /**
     * Providers and prices pair by rank: firstProvider goes with firstBidPrice, secondProvider
     * with secondBidPrice, and thirdProvider with thirdBidPrice. The setters do not link them, so
     * each pair must be set together.
     */
    private String firstProvider;           // 第一供应商
    private String secondProvider;          // 第二供应商
    private String thirdProvider;           // 第三供应商
    /**
     * The Double wrapper allows null for a missing bid, so summing or comparing bids needs a null
     * check. Double arithmetic can also give results such as 0.1 + 0.2 = 0.30000000000000004, so
     * exact money comparisons need rounding first.
     */
    private Double firstBidPrice;           // 第一供应商报价
    private Double secondBidPrice;          // 第二供应商报价
    private Double thirdBidPrice;           // 第三供应商报价

    public String getApproveOpinion() {
        return approveOpinion;
    }

    /**
     * Stores the value as given, including null or empty text; no trimming or length check happens
     * here.
     */
    public void setApproveOpinion(String approveOpinion) {
        this.approveOpinion = approveOpinion;
    }

    public String getMeetingHost() {
        return meetingHost;
    }

    public void setMeetingHost(String meetingHost) {
        this.meetingHost = meetingHost;
    }

    public String getBidItem() {
        return bidItem;
    }

    public void setBidItem(String bidItem) {
        this.bidItem = bidItem;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public void setMeetingPlace(String meetingPlace) {
        this.meetingPlace = meetingPlace;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public void setMeetingTime(String meetingTime) {
        this.meetingTime = meetingTime;
    }

    public String getDocumentMaker() {
        return documentMaker;
    }

    public void setDocumentMaker(String documentMaker) {
        this.documentMaker = documentMaker;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public void setMakeTime(String makeTime) {
        this.makeTime = makeTime;
    }

    public String getPurchasingAssets() {
        return purchasingAssets;
    }

    public void setPurchasingAssets(String purchasingAssets) {
        this.purchasingAssets = purchasingAssets;
    }

    public String getAttendDept() {
        return attendDept;
    }

    public void setAttendDept(String attendDept) {
        this.attendDept = attendDept;
    }

    public String getAttendPeople() {
        return attendPeople;
    }

    public void setAttendPeople(String attendPeople) {
        this.attendPeople = attendPeople;
    }

    public String getMeetingSummary() {
        return meetingSummary;
    }

    public void setMeetingSummary(String meetingSummary) {
        this.meetingSummary = meetingSummary;
    }

    public String getFirstProvider() {
        return firstProvider;
    }

    public void setFirstProvider(String firstProvider) {
        this.firstProvider = firstProvider;
    }

    public String getSecondProvider() {
        return secondProvider;
    }

    public void setSecondProvider(String secondProvider) {
        this.secondProvider = secondProvider;
    }

    public String getThirdProvider() {
        return thirdProvider;
    }

    public void setThirdProvider(String thirdProvider) {
        this.thirdProvider = thirdProvider;
    }

    public Double getFirstBidPrice() {
        return firstBidPrice;
    }

    public void setFirstBidPrice(Double firstBidPrice) {
        this.firstBidPrice = firstBidPrice;
    }

    public Double getSecondBidPrice() {
        return secondBidPrice;
    }

    public void setSecondBidPrice(Double secondBidPrice) {
        this.secondBidPrice = secondBidPrice;
    }

    public Double getThirdBidPrice() {
        return thirdBidPrice;
    }

    public void setThirdBidPrice(Double thirdBidPrice) {
        this.thirdBidPrice = thirdBidPrice;
    }

    public String getMeetingNum() {
        return meetingNum;
    }

    public void setMeetingNum(String meetingNum) {
        this.meetingNum = meetingNum;
    }

    public String getApproveTime() {
        return approveTime;
    }

    public void setApproveTime(String approveTime) {
        this.approveTime = approveTime;
    }

    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMeetingGuid() {
        return meetingGuid;
    }

    public void setMeetingGuid(String meetingGuid) {
        this.meetingGuid = meetingGuid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getHandler() {
        return handler;
    }

    public void setHandler(String handler) {
        this.handler = handler;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Stores the boxed value directly, so passing null clears the status rather than setting it to
     * 0.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }
}
