/*
 * Static pattern checks for names, mobile numbers and amounts. The first three checks return false
 * for empty input before any pattern runs.
 */
package com.zenbevio.secure.images;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputValidator {
	
	//检查姓名是否合法.
	public static boolean isChineseName(String src) {
		if (ImageLoader.isEmpty(src)) return false;
		// Two to thirty characters, each one a CJK ideograph or one of two dot characters.
		String pattern = "[\u4e00-\u9fa5\u2022\u00b7]{2,30}";
		return Pattern.matches(pattern, src);
	}

	//检查手机号码是否合法. 
	public static boolean isPhoneNumber (String src) {
		if (ImageLoader.isEmpty(src)) return false;
		String pattern = "1[0-9]{10}";
		// Exactly eleven digits starting with 1, after trimming.
		return Pattern.matches(pattern, src.trim());
	}

	//检查是否是合法的银行卡金额
	public static boolean isValidAmount (String price) {
		if (ImageLoader.isEmpty(price)) return false;
		if (!isDecimalAmount(price)) return false;
		// Example: "0" and "0.001" fail, while "0.01" and "12" pass. Note that isDecimalAmount
		// allows at most two decimal places.
		return Double.parseDouble(price) >= 0.01;
	}

	//是否是小数串. 
	public static boolean isDecimalAmount (String money) {
		if ((money == null) || (money.equals("")))  return false;
		if (money.equals("null")) return false;

		if (isDigits(money)) return true;

		Pattern p = Pattern.compile("^[0-9]{1,}\\.[0-9]{1,2}$");
		Matcher m = p.matcher(money);

		if (!m.matches()) return false;

		return true;
	}

	//是否是数字串. 
	public static boolean isDigits (String idno) {
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(idno);

		return m.matches();
	}
}
