/*
 * Describes one child line under a travel reimbursement item group. It holds the amount applied
 * for, the amount the finance department audited, the ids and names of the apply, audit and
 * accountant items, and the budget balance, fund type and a summary. Each accessor only reads or
 * writes its own field, with no checks or derived values. Instances are serializable, so they can
 * travel inside the group that lists them.
 */
package com.sydanix.mobilehrp.bean.approve.travel;

import java.io.Serializable;

/**
 * 项目组的子组
 */
public class ReimburseTravelItemChild implements Serializable {
    /** 申请金额 **/
    private Double applyMoney;
    /** 财务部审核金额 **/
    private Double financeDeptAuditMoney;
    /** 财务部审核项目id **/
    private String financeDeptAuditItemId;
    /** 财务部审核项目名称 **/
    private String financeDeptAuditItemName;
    /** 预算余额 **/
    private String budgetBalance;
    /** 资金类别 **/
    private String fundType;
    /** 会计项目id **/
    private String accountantItemId;
    /** 会计项目名称 **/
    private String accountantItemName;
    /** 申请项目id **/
    private String applyItemId;
    /** 申请项目名称 **/
    private String applyItemName;
    /** 摘要 **/
    private String summary;

    /**
     * applyMoney and financeDeptAuditMoney are separate Doubles, and nothing here keeps the
     * audited amount at or below the applied one. Either may be null, so unboxing or subtracting
     * them needs a null check first.
     */
    public Double getApplyMoney() {
        return applyMoney;
    }

    public void setApplyMoney(Double applyMoney) {
        this.applyMoney = applyMoney;
    }

    public Double getFinanceDeptAuditMoney() {
        return financeDeptAuditMoney;
    }

    public void setFinanceDeptAuditMoney(Double financeDeptAuditMoney) {
        this.financeDeptAuditMoney = financeDeptAuditMoney;
    }

    public String getFinanceDeptAuditItemId() {
        return financeDeptAuditItemId;
    }

    public void setFinanceDeptAuditItemId(String financeDeptAuditItemId) {
        this.financeDeptAuditItemId = financeDeptAuditItemId;
    }

    public String getFinanceDeptAuditItemName() {
        return financeDeptAuditItemName;
    }

    public void setFinanceDeptAuditItemName(String financeDeptAuditItemName) {
        this.financeDeptAuditItemName = financeDeptAuditItemName;
    }

    /**
     * budgetBalance is a String even though it sits next to Double money fields, so it must be
     * parsed before any arithmetic. For example, "1200.50" passed to Double.parseDouble gives
     * 1200.5.
     */
    public String getBudgetBalance() {
        return budgetBalance;
    }

    public void setBudgetBalance(String budgetBalance) {
        this.budgetBalance = budgetBalance;
    }

    public String getAccountantItemId() {
        return accountantItemId;
    }

    public void setAccountantItemId(String accountantItemId) {
        this.accountantItemId = accountantItemId;
    }

    public String getAccountantItemName() {
        return accountantItemName;
    }

    public void setAccountantItemName(String accountantItemName) {
        this.accountantItemName = accountantItemName;
    }

    public String getApplyItemId() {
        return applyItemId;
    }

    public void setApplyItemId(String applyItemId) {
        this.applyItemId = applyItemId;
    }

    public String getApplyItemName() {
        return applyItemName;
    }

    public void setApplyItemName(String applyItemName) {
        this.applyItemName = applyItemName;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getFundType() {
        return fundType;
    }

    public void setFundType(String fundType) {
        this.fundType = fundType;
    }
}
