/*
 * One spare part used on a repair job: name, size, price, count, money, stock and supplier, all
 * held as strings. Price, count and money are three independent values; this class derives none
 * from the others, so a caller that changes one keeps the rest in step itself.
 */
package com.sydanix.mobilehrp.bean.repair.process;

import java.io.Serializable;

public class FittingDetail implements Serializable {
	private String id;
	private String name;
	private String size;
	private String price;
	private String count;
	private String money;
	private String stock;
	/**
	 * The supplier is kept three ways (display name, guid and id) with independent setters, so all
	 * three are set together to stay consistent.
	 */
	private String provider;
	private String providerGuid;
	private String providerId;
	/**
	 * isOut is a String, not a boolean, so its meaning depends on what the caller stores.
	 */
	private String isOut;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getProviderGuid() {
		return providerGuid;
	}

	public void setProviderGuid(String providerGuid) {
		this.providerGuid = providerGuid;
	}

	public String getProviderId() {
		return providerId;
	}

	public void setProviderId(String providerId) {
		this.providerId = providerId;
	}

	public String getIsOut() {
		return isOut;
	}

	public void setIsOut(String isOut) {
		this.isOut = isOut;
	}
}
