/*
 * Keeps supported-bank JSON in a private SharedPreferences file, one string per config key, and
 * turns it into BankConfig card lists and suspend sets. parseSupportBank stores the incoming JSON
 * when its bank_version differs from the cached one. It then takes the debit and credit lists from
 * the cache and builds BankItem entries from them. getBankPara and isSuspended read the BankConfig
 * that it fills.
 */
package com.zenbevio.secure.images;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenbevio.secure.model.BankCard;
import com.zenbevio.secure.model.BankConfig;
import com.zenbevio.secure.model.BankItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行配置信息类
 */
public class BankSupportCache {

	private static String cacheName = "SupportBank";

	/**
	 * Returns "0.0" when nothing is stored, when the stored text fails to parse, or when it has no
	 * bank_version.
	 */
	public static synchronized String getCacheVersion2(Context context, String key) {
		try {
			SharedPreferences ref = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
			String contents = ref.getString(key,"");
			if (!TextUtils.isEmpty(contents)) {
				JSONObject ret = new JSONObject(contents);
				if (ret != null) {
					return ret.optString("bank_version","0.0");
				}
			}
		} catch (Exception e) {
			Logger.error(cacheName, "getCacheVersion() error:"+e.getMessage(),e);
		}
		return "0.0";
	}

	private synchronized static void putCache2(Context context, String key, JSONObject obj) {
		try {
			SharedPreferences ref = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
			ref.edit().putString(key, obj.toString()).commit();
		} catch (Exception e) {
			Logger.error(cacheName, "putCache() error:"+e.getMessage(),e);
		}
	}

	/**
	 * 解析支持的银行信息
	 * @param config 缓存
	 * @param supportBank 支持列表
	 */
	public static void parseSupportBank(Context ctx, BankConfig config, JSONObject supportBank) {

		try {
			JSONObject bankSupport = null;
			JSONArray item = null;

			if (supportBank == null) return;

			// Example: incoming "1.2" against cached "1.1" is stored. When the versions match, the
			// stored copy is kept and its lists are used below.
			String ver = supportBank.optString("bank_version");
			String oldVer = getCacheVersion2(ctx, config.cacheKey);
			if(!oldVer.equals(ver)) {
				putCache2(ctx, config.cacheKey, supportBank);
			}

			// This changes supportBank itself. Only its two card lists are replaced from the
			// cache, so the suspend lists and url_download still come from the incoming JSON.
			bankSupport = getCache2(ctx, config.cacheKey, supportBank);
			
			//parse suspend info
			config.creditSuspend = new HashSet<String>();
			// The suspend sets are built first because each BankItem's suspendFlag is looked up in
			// them by bank code.
			item = bankSupport.optJSONArray("credit_suspend_banklist");
			for(int i=0;i<item.length();i++) {
				config.creditSuspend.add(item.getString(i));
			}
			
			config.debitSuspend = new HashSet<String>();
			item = bankSupport.optJSONArray("debit_suspend_banklist");
			for(int i=0;i<item.length();i++) {
				config.debitSuspend.add(item.getString(i));
			}

			//parse debit bank
			config.debitList = new ArrayList<BankItem>();
			// Each entry becomes a BankItem with creditFlag "0", and with suspendFlag "1" when its
			// code is in debitSuspend. A missing array leaves the list empty.
			item = bankSupport.optJSONArray("debit_banklist");
			if (item != null) {
				for (int i = 0, count = item.length(); i < count; i++) {
					JSONObject p = item.getJSONObject(i);
					
					BankItem bank = new BankItem();
					if (p != null) {
						bank.bankCode = p.optString("bankcode", "");
						bank.bankName = p.optString("bankname", "");
						bank.suspendFlag = config.debitSuspend.contains(bank.bankCode) ? "1" : "0";
						bank.bankPara = p.optString("bank_para", "");
						bank.creditFlag = "0";
					}
					config.debitList.add(bank);
				}
			}
			
			config.creditList = new ArrayList<BankItem>();
			// Works like the debit loop, but creditFlag is "1", which getBankPara uses to pick
			// creditList.
			item = bankSupport.optJSONArray("credit_banklist");
			if (item != null) {
				for (int i = 0, count = item.length(); i < count; i++) {
					JSONObject p = item.getJSONObject(i);
					
					BankItem bank = new BankItem();
					if (p != null) {
						bank.bankCode = p.optString("bankcode", "");
						bank.bankName = p.optString("bankname", "");
						bank.suspendFlag = config.creditSuspend.contains(bank.bankCode) ? "1" : "0";
						bank.bankPara = p.optString("bank_para", "");
						bank.creditFlag = "1";
					}
					config.creditList.add(bank);
				}
			}
			
			//parse download url
			config.downloadUrl = bankSupport.optString("url_download","");
			
		} catch (JSONException e) {
			// A JSONException ends parsing here, so config keeps only the fields set before the
			// failing step.
			Logger.error(cacheName, "parseSuppotBank() error:"+e.getMessage(),e);
		}
	}

	/**
	 * 获取银行参数
	 * @param config 缓存
	 * @param item 银行
	 */
	public static String getBankPara(BankConfig config,BankItem item){
		// Returns the bankPara of the first entry with the same code in the list for the card's
		// type. With no match, debit cards get "11111001" and credit cards get "11111111".
		boolean isCreditCard = item.creditFlag.equals("1");
		List<BankItem> bankList = isCreditCard ? config.creditList :config.debitList;
		for (int i = 0; i < bankList.size(); i++) {
			BankItem supportBankitem = bankList.get(i); 
			if (supportBankitem.bankCode.equals(item.bankCode)) {
				return supportBankitem.bankPara;
			}
		}
		String para = "11111001";
		if (isCreditCard)
			para = "11111111";
		return para;
	}

	// 用缓存中的借记卡和信用卡列表替换传入的列表
	private static synchronized JSONObject getCache2(Context context, String key, JSONObject json) {
		// With nothing cached, json comes back unchanged. An array missing from the cache is
		// passed to put as null, which removes that key. Any exception yields null.
		JSONObject ret;
		try {
			SharedPreferences ref = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
			String contents = ref.getString(key,"");
			if (!TextUtils.isEmpty(contents)) {
				JSONObject item = new JSONObject(contents);
				if (item != null) {
					json.put("credit_banklist", item.optJSONArray("credit_banklist"));
					json.put("debit_banklist", item.optJSONArray("debit_banklist"));
				}
			}
			ret = json;
		} catch (Exception e) {
			Logger.error(cacheName, "getCache() error:"+e.getMessage(),e);
			ret = null;
		}
		return ret;
	}

	/**
	 * 判断是否是特殊卡
	 * @param card 银行卡
	 */
	public static boolean isSpecialCard(BankCard card){
		return card.cardKind.equals("2");
	}

	/**
	 * 判断是否是暂停服务的银行卡
	 * @param config 缓存
	 * @param card 银行卡
	 */
	public static boolean isSuspended(BankConfig config, BankCard card) {
		// cardType "1" looks in creditSuspend and any other value looks in debitSuspend; a null
		// config gives false.
		return config != null && (card.cardType.equals("1") 
				? config.creditSuspend : config.debitSuspend).contains(card.bankCode);
	}

	/**
	 * Returns true at the first card that is neither of kind "2" nor suspended; an empty list
	 * gives false.
	 */
	public static boolean hasUnsupportedCard(BankConfig config, List<BankCard> cards){
		for (int i = 0; i < cards.size(); i++) {
			BankCard card = cards.get(i);
			if(!isSpecialCard(card) && !isSuspended(config, card)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads bank_count from the same cached JSON, giving "0" when it is absent, unparseable or not
	 * stored.
	 */
	public static synchronized String getCacheBankCount(Context context, String key) {
		try {
			SharedPreferences ref = context.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
			String contents = ref.getString(key,"");
			if (!TextUtils.isEmpty(contents)) {
				JSONObject json = new JSONObject(contents);
				if (json != null) {
					return json.optString("bank_count","0");
				}
			}
		} catch (Exception e) {
			Logger.error(cacheName, "getCacheSupportBankNumb() error:"+e.getMessage(),e);
		}
		return "0";
	}
}
