/*
 * Holds one payment's bank configuration, order, result and pay configuration, which are set and
 * read through plain accessors.
 */
package com.zenbevio.secure.model;

public class PaymentSession {

	private BankConfig bankSupport = null;

	private OrderInfo orderInfo = null;

	private PayResult payResult = null;

	private PayConfig config = null;

	public PayConfig getConfig() {
		return config;
	}

	public void setPayResult(PayResult payResult) {
		this.payResult = payResult;
	}

	public void setBankSupport(BankConfig bankSupport) {
		this.bankSupport = bankSupport;
	}

	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setConfig(PayConfig config) {
		this.config = config;
	}

	public BankConfig getBankSupport() {
		return bankSupport;
	}

	public PayResult getPayResult() {
		return payResult;
	}

	public OrderInfo getOrderInfo() {
		return orderInfo;
	}

	/**
	 * Resets only the order and the result; bank support and pay config stay set after clear.
	 */
	public void clear() {
		orderInfo = null;
		payResult = null;
	}
}
