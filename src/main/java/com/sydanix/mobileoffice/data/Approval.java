/*
 * Maps approval status codes and check-result codes for each step to localized strings and colours
 * from Android resources, and holds the data for one approval item. The static helpers use the
 * Context only to resolve resources. Status is a primitive int, while a check result is a nullable
 * Integer, where null means the step has no result yet. Unknown codes give an empty string for
 * text and the main_text_read colour for colour.
 */
package com.sydanix.mobileoffice.data;

import android.content.Context;

import com.sydanix.mobileoffice.R;

public class Approval {

	public static final int STATUS_DRAFT = 0; //草稿
	public static final int STATUS_SUBMITTED = 1; //待审批
	public static final int STATUS_APPROVED = 2; //通过
	public static final int STATUS_REJECTED = 3;//驳回
	public static final int STATUS_RETREAT = 4;//撤回
	public static final int STATUS_RETURN = 5;//退回

	public static final int CHECK_RESULT_REJECT = 0; //否
	public static final int CHECK_RESULT_PASS = 1; //是
	public static final int CHECK_RESULT_RETURN = 2; //退回
	
	/**
	 * Each of the six STATUS_ codes has its own string, and any other value returns an empty
	 * string rather than null.
	 */
	public static String getStatusDesc(Context context, int status){
		if(status == STATUS_DRAFT){
			return context.getString(R.string.status_draft);
		}else if(status == STATUS_SUBMITTED){
			return context.getString(R.string.status_submitted);
		}else if(status == STATUS_APPROVED){
			return context.getString(R.string.status_approved);
		}else if(status == STATUS_REJECTED){
			return context.getString(R.string.status_reject);
		}else if(status == STATUS_RETREAT){
			return context.getString(R.string.status_retreat);
		}else if(status == STATUS_RETURN){
			return context.getString(R.string.status_return);
		}
		return "";
	}
	
	/**
	 * Only submitted, approved and rejected get their own colours. Draft, retreat, return and any
	 * unknown code all share main_text_read.
	 */
	public static int getStatusColor(Context context, int status){
		if(status == STATUS_SUBMITTED){
			return context.getResources().getColor(R.color.in_progress);
		}else if(status == STATUS_APPROVED){
			return context.getResources().getColor(R.color.pass);
		}else if(status == STATUS_REJECTED){
			return context.getResources().getColor(R.color.no_pass);
		}else{
			return context.getResources().getColor(R.color.main_text_read);
		}
	}

	/**
	 * Reduces a status to the state of the whole flow: submitted reads as waiting for approval,
	 * while approved, rejected and retreat share one closed string. For example, status 3 and
	 * status 4 both return flow_status_close. Draft, return and unknown codes give an empty
	 * string.
	 */
	public static String getFlowStatusDesc(Context context, int status){
		if(status == STATUS_SUBMITTED){
			return context.getString(R.string.flow_status_wait_for_approve);
		}else if(status == STATUS_APPROVED){
			return context.getString(R.string.flow_status_close);
		}else if(status == STATUS_REJECTED){
			return context.getString(R.string.flow_status_close);
		}else if(status == STATUS_RETREAT){
			return context.getString(R.string.flow_status_close);
		}else{
			return "";
		}
	}
	
	/**
	 * The null check must come first, because the later comparisons unbox status to an int and a
	 * null would throw NullPointerException there. Null gives wait_for_process, and codes outside
	 * 0 to 2 give an empty string.
	 */
	public static String getCheckStatusDesc(Context context, Integer status){
		if(status == null){
			return context.getString(R.string.wait_for_process);
		}
		if(status == CHECK_RESULT_REJECT){
			return context.getString(R.string.check_result_reject);
		}else if(status == CHECK_RESULT_PASS){
			return context.getString(R.string.check_result_pass);
		}else if(status == CHECK_RESULT_RETURN){
			return context.getString(R.string.check_result_return);
		}else{
			return "";
		}
	}
	
	/**
	 * This keeps the same null-first order as getCheckStatusDesc. The last branch catches
	 * CHECK_RESULT_RETURN and every unknown code, so a value such as 7 is coloured main_text_read.
	 */
	public static int getCheckStatusColor(Context context, Integer status){
		if(status == null){// 待处理
			return context.getResources().getColor(R.color.in_progress);
		}else if(status == CHECK_RESULT_REJECT){
			return context.getResources().getColor(R.color.no_pass);
		}else if(status == CHECK_RESULT_PASS){// 通过
			return context.getResources().getColor(R.color.pass);
		}else{// 退回
			return context.getResources().getColor(R.color.main_text_read);
		}
	}
	
	private String opId;
	private String title;
	private String proposer;
	private String proposerIconUrl;
	private long createTime;
	private int status;// 请假状态，草稿0、待审批1，通过2，不通过3，撤回4， 退回5（待提交）
	/**
	 * Keep this null, not 0, when no result exists: the check helpers read null as pending and 0
	 * as reject.
	 */
	private Integer checkResult;
	private String executionId;
	private String formUrl;
	private String taskId;
	private String empGuid;
	
	
	public String getOpId() {
		return opId;
	}
	public void setOpId(String opId) {
		this.opId = opId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getProposer() {
		return proposer;
	}
	public void setProposer(String proposer) {
		this.proposer = proposer;
	}
	public long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getProposerIconUrl() {
		return proposerIconUrl;
	}
	public void setProposerIconUrl(String proposerIconUrl) {
		this.proposerIconUrl = proposerIconUrl;
	}
	public Integer getCheckResult() {
		return checkResult;
	}
	public void setCheckResult(Integer checkResult) {
		this.checkResult = checkResult;
	}
	public String getExecutionId() {
		return executionId;
	}
	public void setExecutionId(String executionId) {
		this.executionId = executionId;
	}
	public String getFormUrl() {
		return formUrl;
	}
	public void setFormUrl(String formUrl) {
		this.formUrl = formUrl;
	}
	public String getTaskId() {
		return taskId;
	}
	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
	public String getEmpGuid() {
		return empGuid;
	}
	public void setEmpGuid(String empGuid) {
		this.empGuid = empGuid;
	}
}
