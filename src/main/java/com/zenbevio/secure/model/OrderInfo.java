/*
 * Holds a merchant payment request parsed from JSON. The constructor copies each field with a
 * default, adjusts payProduct, and keeps a copy of the JSON with the sign fields renamed and
 * test_mode removed. validateOrder returns a PayResult error for the first bad field, or null when
 * the order passes. JSONObject is not Serializable, so the copy is transient, and writeObject and
 * readObject carry it as a string.
 */
package com.zenbevio.secure.model;

import com.zenbevio.secure.images.IdCardUtil;
import com.zenbevio.secure.images.ImageLoader;
import com.zenbevio.secure.images.InputValidator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo implements Serializable {
	
	//请求参数的副本，签名字段已改名，测试标志已去掉
	public transient JSONObject json = null;

	public String partnerId;
	public String businessPartner;
	public String signType;
	public String sign;
	public String noOrder;
	public String dtOrder;
	public String orderAmount;
	public String notifyUrl;
	public String goodsName;
	public String orderDesc;
	public String userNo;
	public String validOrder;
	public String collectUserNo;
	public String riskItem;
	public String noAgree;
	public String idType;
	public String idNo;
	public String cardNo;
	public String userId;
	public String accountName;
	public String flagModify;
	public String payType;
	public boolean testMode;
	public boolean signMode;
	public double reserveAmount = 0.00;
	public double reserveRate    = 0;

	public String extra = "";
	public String payProduct = "0";

	public String platform;

	public long timestamp;

	/**
	 * Missing keys become "", except id_type and pay_type, which default to "0". testMode and
	 * signMode are true only for the exact string "1".
	 */
	public OrderInfo(JSONObject reqJson, long timestamp) {
		signType     = reqJson.optString("sign_type", "");
		sign         = reqJson.optString("sign", "");
		partnerId    = reqJson.optString("oid_partner", "");
		businessPartner = reqJson.optString("busi_partner", "");
		noOrder      = reqJson.optString("no_order", "");
		dtOrder      = reqJson.optString("dt_order", "");
		orderAmount  = reqJson.optString("money_order", "");
		notifyUrl    = reqJson.optString("notify_url", "");
		goodsName    = reqJson.optString("name_goods", "");
		orderDesc    = reqJson.optString("info_order", "");
		userNo       = reqJson.optString("oid_userno", "");
		validOrder   = reqJson.optString("valid_order", "");
		collectUserNo   = reqJson.optString("col_userno", "");
		riskItem     = reqJson.optString("risk_item", "");
		noAgree      = reqJson.optString("no_agree", "");
		idType       = reqJson.optString("id_type", "0");
		idNo         = reqJson.optString("id_no", "");
		cardNo       = reqJson.optString("card_no", "");
		userId       = reqJson.optString("user_id", "");
		accountName  = reqJson.optString("acct_name", "");
		flagModify   = reqJson.optString("flag_modify", "");
		payType      = reqJson.optString("pay_type", "0");
		testMode     = reqJson.optString("test_mode", "").equals("1");
		signMode     = reqJson.optString("sign_mode", "").equals("1");
		payProduct   = reqJson.optString("pay_product", "0");
		platform     = reqJson.optString("platform", "");

		//按固定配置调整 pay_product
		if("0".equals("0")) {
			if(payProduct.equals("1") ) {
				payProduct = "0";
			}
		}
		if ("0".equals("1")) {
			payProduct = "1";
		}

		this.timestamp = timestamp;
		// Runs last, after every field has been read; the request object itself is left
		// unmodified.
		sanitizeJson(reqJson);
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported. Sign mode skips the
	 * busi_partner, no_order, dt_order, money_order and notify_url checks. Lengths are measured
	 * after trimming: partner id 18, business type 6, order time 14.
	 */
	public static PayResult validateOrder(OrderInfo info) {
		String paraType = null;

		if (ImageLoader.isEmpty(info.signType)) {
			paraType = "sign_type";
		} else if (ImageLoader.isEmpty(info.sign)) {
			paraType = "sign";
		} else if (ImageLoader.isEmpty(info.partnerId) || info.partnerId.trim().length() != 18) {
			paraType = "商户编号 oid_partner";
		} else if ((ImageLoader.isEmpty(info.businessPartner) ||  info.businessPartner.trim().length() != 6)
				&& (!info.signMode)) { //sign_mode 下不需要验证
			paraType = "业务类型 busi_partner";
		} else if (ImageLoader.isEmpty(info.noOrder) && (!info.signMode) ) {
			paraType = "唯一订单号 no_order";
		} else if ((ImageLoader.isEmpty(info.dtOrder) || info.dtOrder.trim().length() != 14 )
				&& (!info.signMode)) { //sign_mode 下不需要验证
			paraType = "订单时间  dt_order";
		} else if (!InputValidator.isValidAmount(info.orderAmount) && ( !info.signMode )) {
			paraType = "交易金额  money_order";
		} else if (ImageLoader.isEmpty(info.notifyUrl) && ( !info.signMode) ) {
			paraType = "异步通知地址 notify_url";
		} 
		else if (info.payProduct.equals("1") ) {/* pay_product 为 1 时必须有身份证号码和姓名 */
			if (!IdCardUtil.isValidIdCard(info.idNo) ) {
				paraType = "身份证号码 ";
			}
			else if (ImageLoader.isEmpty(info.accountName)) {
				paraType = "姓名 ";
			}
		} else if (!ImageLoader.isEmpty(info.idNo) && !IdCardUtil.isValidIdCard(info.idNo)) {
			paraType = "身份证号码 ";
		} 
		// Runs only if nothing above failed. A present card_no must be 14 to 19 characters long,
		// so for example a 13-digit number fails.
		if (paraType == null && !ImageLoader.isEmpty(info.cardNo) 
				&& !(info.cardNo.length() >= 14 && info.cardNo.length() <= 19)) {
			paraType = "银行卡卡号 card_no";
		} 
		if (paraType != null) {
			return PayResult.ofParamError(paraType);
		}

		return null;
	}

	// 复制请求参数，sign/sign_type 改名为 partner_sign/partner_sign_type，并去掉 test_mode
	private void sanitizeJson(JSONObject json) {
		try {
			// Parses the request's string form into a separate object, so edits here don't reach
			// the request. A missing sign becomes an empty partner_sign.
			this.json = new JSONObject(json.toString());
			this.json.put("partner_sign",this.json.optString("sign"));
			this.json.remove("sign");
			this.json.put("partner_sign_type",this.json.optString("sign_type"));
			this.json.remove("sign_type");
			this.json.remove("test_mode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the default fields first, then the JSON as a string or null; readObject must read
	 * them back in this same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(json == null ? null : json.toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		String s = (String) in.readObject();
		try {
			json = s == null ? null : new JSONObject(s);
		} catch (JSONException e) {
			// An unparsable stored string surfaces as an IOException, so deserialization fails.
			throw new IOException(e.toString());
		}
	}
}
