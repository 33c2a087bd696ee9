/*
 * Mutable holder for one order's fields, filled through setters and passed to a channel's pay.
 */
package com.rendanex.channels.core.bean;

/**
 * One order as the game places it.
 */
public class OrderInfo {
	private String orderId;
	private String productId;
	private int productIndex;
	/**
	 * Display name, kept separate from productId.
	 */
	private String productName;
	private String currency;
	private int count;
	/**
	 * Prices are doubles, so amounts may carry fractions of the currency unit.
	 */
	private double totalPrice;
	/**
	 * Set separately from totalPrice; nothing here keeps totalPrice equal to unitPrice times
	 * count.
	 */
	private double unitPrice;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductIndex(int productIndex) {
		this.productIndex = productIndex;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setUnitPrice(double unitPrice) {
		this.unitPrice = unitPrice;
	}
}
