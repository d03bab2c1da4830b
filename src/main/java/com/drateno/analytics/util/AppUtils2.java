/*
 * Small helpers for current time, package lookup, gzip compression, HMAC-SHA256 signing and
 * lenient number parsing.
 */
package com.drateno.analytics.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.drateno.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils2 {

	public static long currentTimeMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Returns null when the package manager cannot find this context's own package.
	 */
	public static String getPackageName(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			String PackageName = pm.getPackageInfo(context.getPackageName(), 0).packageName;
			return PackageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
            return null;
		}
	}
	/**
	 * Null or empty input yields an empty array rather than a gzip header.
	 */
	public static byte[] gzipCompress(String target) throws IOException {
		if (target == null || target.length() == 0) {
			return new byte[0];
		}

		ByteArrayOutputStream out = null;
		GZIPOutputStream gzip = null;
		try {
			out = new ByteArrayOutputStream();
			gzip = new GZIPOutputStream(out) {
			};
			gzip.write(target.getBytes("UTF-8"));
			// Closing before toByteArray finishes the deflater and writes the gzip trailer;
			// without it the output would be cut short. The closes in finally cover the case where
			// write throws.
			gzip.close();
			return out.toByteArray();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (gzip != null) {
					gzip.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Signs the bytes with the UTF-8 key and returns Base64 text, which the DEFAULT flag ends with
	 * a newline; an empty string comes back when the algorithm, key or encoding is rejected.
	 */
	public static String hmacSha256(String key, byte[] value) {
          String resultString = "";
          try {
              Mac mac = Mac.getInstance("HmacSHA256");
              SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
              mac.init(secret_key);
              byte[] doFinal = mac.doFinal(value);
              resultString = Base64.encodeToString(doFinal, Base64.DEFAULT);
              Logger.debug("hmacWithKey result==" + resultString);
          } catch (NoSuchAlgorithmException e) {
              e.printStackTrace();
          } catch (InvalidKeyException e) {
              e.printStackTrace();
          } catch (UnsupportedEncodingException e) {
              e.printStackTrace();
          }
          return resultString;
      }
	
	/**
	 * Null, empty and non-numeric text all give 0, so "abc" and "" read the same as a stored 0.
	 */
	public static Long parseLong(String value) {
		if (TextUtils.isEmpty(value)) {
			return 0L;
		}
		try {
			return Long.valueOf(value);
		} catch (NumberFormatException ex) {
			Logger.debug("数据转换出现异常 NumberFormatException  异常内容： " + value);
			return 0L;
		}
	}

}
