/*
 * One payee bank row on a payment submission: row number, account holder name, bank, account
 * number and amount.
 */
package com.sydanix.mobilehrp.bean.paySubmit;

import java.io.Serializable;

public class Bank implements Serializable {

	/**
	 * The caller keeps the row number; nothing here checks it against the row's place in a list.
	 */
	private int number;
	private String name;
	private String bank;
	private String bankAccount;
	/**
	 * The amount is text, so callers parse it before doing arithmetic; it is null until set.
	 */
	private String money;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}

