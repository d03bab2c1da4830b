/*
 * Wraps a result JSON string, keeping the raw text along with the parsed ret_code and ret_msg.
 * Only the raw text goes into a Parcel.
 */
package com.zenbevio.secure.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class PayResult implements Parcelable {
	
	private String retCode = "";
	private String retMsg  = "";
	private String rawJson = "";

	public static PayResult ofParamError(String info) {
		// org.json accepts single-quoted JSON. Code 1004 carries the parameter check message that
		// names the field given in info.
		String json = String.format("{'ret_code':'1004','ret_msg':'商户请求参数校验错误[%s]'}", info);
		return new PayResult(json);
	}

	public PayResult(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			retCode = jsonObj.optString("ret_code", "");
			retMsg  = jsonObj.optString("ret_msg", "");
		} catch (Exception e) {
			// format of json is wrong
			new PayResult("{'ret_code':'9999','ret_msg':'交易异常，请联系客服'}");
		}
		// rawJson is kept even when parsing fails, which leaves retCode and retMsg empty.
		rawJson = json;
	}

	//去掉前面的2位
	private String stripCodePrefix(String s) {
		if(TextUtils.isEmpty(s)) return s;
		// Example: "001004" becomes "1004"; codes of any other length are returned unchanged.
		if(s.length() == 6) {
			return s.substring(2);
		}
		return s;
	}

	public String getRawJson(){ 
		return rawJson;
	}

	public String getResultJson() {
		try {
			JSONObject jsonObj = new JSONObject(rawJson);
			retCode = jsonObj.optString("ret_code", "");
			jsonObj.put("ret_code", stripCodePrefix(retCode));
			return jsonObj.toString();	
		} catch (Exception e) {
			// format of json is wrong
			return new PayResult("{'ret_code':'9999','ret_msg':'交易异常，请联系客服'}").getRawJson();	
		}
	}

	public String getRetMsg() {
		return retMsg;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.rawJson);
	}

	public static final Parcelable.Creator CREATOR = new PayResultCreator();
}
