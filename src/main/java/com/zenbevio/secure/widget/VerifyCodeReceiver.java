/*
 * Listens for incoming SMS broadcasts, decodes each PDU carried in the intent into an SmsMessage,
 * joins the message bodies and hands the text to a listener that extracts a verification code and
 * receives it. Decoding first picks a decoder from the intent's "from" extra: the GSM or CDMA
 * class through reflection, or the public createFromPdu otherwise. If that yields null, it tries
 * the GSM and then the CDMA class. Any exception or error switches to a fallback that uses
 * reflection only. register must be called before broadcasts reach onReceive, and a successful
 * unregister clears the listener so later broadcasts are ignored.
 */
package com.zenbevio.secure.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VerifyCodeReceiver extends BroadcastReceiver {

	private static final String TAG = "VerifyCodeReceiver";

	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";

	private final Context context;

	private static SmsMessage createGsmMessage(byte[] pdu) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, InstantiationException {
		return createMessageByClass(pdu, "com.android.internal.telephony.gsm.SmsMessage");
	}

	/**
	 * @param pdus
	 * @param className
	 * @return
	 * @throws ClassNotFoundException
	 * @throws SecurityException
	 * @throws NoSuchMethodException
	 * @throws IllegalArgumentException
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws InstantiationException
	 */
	private static SmsMessage createMessageByClass(byte[] pdus, String className) throws ClassNotFoundException, SecurityException, NoSuchMethodException,
			IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException {
		// Loads the named class and calls its createFromPdu(byte[]) on a new instance. A non-null
		// result is wrapped through SmsMessage's non-public constructor that takes an
		// SmsMessageBase; a null result makes this return null. Reflection failures propagate as
		// the declared exceptions.
		Class<?> clazz = Class.forName(className);
		Method getMessageBase = clazz.getMethod("createFromPdu", byte[].class);
		Object newInstance = clazz.newInstance();
		Object createFromPdu = getMessageBase.invoke(newInstance, pdus);
		if (createFromPdu != null) {
			Constructor<SmsMessage> constructor = SmsMessage.class.getDeclaredConstructor(Class.forName("com.android.internal.telephony.SmsMessageBase"));
			constructor.setAccessible(true);// 这句非常重要,因为是私有属性
			return constructor.newInstance(createFromPdu);
		}
		return null;
	}

	/**
	 * 从intent的pdus中解析短信。
	 * 
	 * @param intent
	 * @return
	 */
	public static SmsMessage[] parseMessages(Intent intent) {
		Object[] pdus;
		// The "pdus" extra holds one byte array per PDU; a null or empty array makes this method
		// return null.
		pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus != null) {
			int pduslength = pdus.length;
			if (pduslength > 0) {
				SmsMessage[] messages = new SmsMessage[pduslength];
				for (int i = 0; i < pduslength; i++) {
					try {
						SmsMessage createGsmMessage = null;
						// The "from" extra chooses the first decoder to try for this PDU.
						if ("GSM".equals(intent.getStringExtra("from"))) {
							createGsmMessage = createGsmMessage((byte[]) pdus[i]);
						} else if ("CDMA".equals(intent.getStringExtra("from"))) {
							createGsmMessage = createCdmaMessage((byte[]) pdus[i]);
						} else {
							createGsmMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
						}

						// When the first decoder yields null, GSM and then CDMA are tried in turn;
						// if both give null, this slot of the array stays null.
						if (createGsmMessage == null) {
							createGsmMessage = createGsmMessage((byte[]) pdus[i]);
							if (createGsmMessage == null) {
								createGsmMessage = createCdmaMessage((byte[]) pdus[i]);
							}
						}

						if (createGsmMessage != null) {
							messages[i] = createGsmMessage;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return parseMessagesFallback(intent);
					} catch (Error e) {
						e.printStackTrace();
						return parseMessagesFallback(intent);
					}
				}
				return messages;
			}
		}
		return null;
	}

	private static SmsMessage createCdmaMessage(byte[] pdus) throws SecurityException, IllegalArgumentException, ClassNotFoundException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException, InstantiationException {
		return createMessageByClass(pdus, "com.android.internal.telephony.cdma.SmsMessage");
	}

	/**
	 * Tries GSM and then CDMA for each PDU. On the first reflection exception it returns the array
	 * built so far, so later slots stay null.
	 */
	private static SmsMessage[] parseMessagesFallback(Intent intent) {
		Object[] pdus;
		pdus = (Object[]) intent.getSerializableExtra("pdus");
		if (pdus != null) {
			int pduslength = pdus.length;
			if (pduslength > 0) {
				SmsMessage[] messages = new SmsMessage[pduslength];
				for (int i = 0; i < pduslength; i++) {
					try {
						SmsMessage createGsmMessage = createGsmMessage((byte[]) pdus[i]);
						if (createGsmMessage == null) {
							createGsmMessage = createCdmaMessage((byte[]) pdus[i]);
						}
						if (createGsmMessage != null) {
							messages[i] = createGsmMessage;
						}
					} catch (SecurityException e) {
						e.printStackTrace();
						return messages;
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
						return messages;
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						return messages;
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
						return messages;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						return messages;
					} catch (InvocationTargetException e) {
						e.printStackTrace();
						return messages;
					} catch (InstantiationException e) {
						e.printStackTrace();
						return messages;
					}
				}
				return messages;
			}
		}
		return null;
	}

	private SmsCodeListener listener;

	/**
	 * @param context
	 */
	public VerifyCodeReceiver(Context context) {
		this.context = context;
	}

	/**
	 * 解除监听
	 */
	public void unregister() {
		// unregisterReceiver throws when this receiver is not registered; the catch ignores that
		// case.
		try {
			context.unregisterReceiver(this);
			listener = null;
		} catch (Exception e) {
		}
	}

	/**
	 * 注册监听
	 * 
	 * @param listener
	 */
	public void register(SmsCodeListener listener) {
		IntentFilter intentFilter = new IntentFilter(SMS_RECEIVED_ACTION);
		// Maximum priority puts this receiver early in the ordered broadcast, and the
		// BROADCAST_SMS permission limits delivery to senders that hold it.
		intentFilter.setPriority(Integer.MAX_VALUE);
		context.registerReceiver(this, intentFilter, "android.permission.BROADCAST_SMS", null);
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts that arrive while no listener is set are dropped.
		if (intent.getAction().equals(SMS_RECEIVED_ACTION) && intent.getExtras() != null && listener != null) {
			SmsMessage[] messages = parseMessages(intent);
			// Bodies are joined in PDU order, so parts "Your code is " and "1234" reach
			// extractCode as one string.
			String message = "";
			if (messages != null) {
				for (SmsMessage smsMessage : messages) {
					// entries stay null when a pdu could not be parsed
					if (smsMessage != null) {
						message += smsMessage.getMessageBody();
					}
				}
			}
			String code = listener.extractCode(message);
			// A null or empty extracted code is never delivered.
			if (!TextUtils.isEmpty(code) && listener != null) {
				listener.onCodeReceived(code);
			}
		}

	}

	/**
	 * extractCode turns the joined message text into a code, and onCodeReceived is called only
	 * when that code is non-empty.
	 */
	public interface SmsCodeListener {

		/** 提取验证码 **/
		String extractCode(String message);

		/**
		 * @param code 提取到的验证码
		 */
		void onCodeReceived(String code);
	}
}
