package com.brinera.massagemat.ui.withdraw;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.brinera.massagemat.api.AccountKeeper;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * The withdrawal requests. Each one posts synchronously (callers run it on a worker thread) and
 * returns the response body, or null when the request fails. Every request carries the login token
 * and the client id (the device id, read with the READ_PHONE_STATE permission). When encrypt is true,
 * the password field payPsw is RSA-encrypted (RSA/ECB/PKCS1Padding, Base64) with the public key that
 * the last client check saved through AccountKeeper.saveRSAPublicKey.
 */
public class WithdrawHttpUtils {
	private static final String TAG = "WithdrawHttpUtils";
	private static final String BASE_URL = "https://pad.vendor.example/api/withdraw/";
	private static final String PSW = "payPsw";

	public static String verifyClientPost(Context context, boolean encrypt) {
		return post(context, "verifyClient", encrypt);
	}

	/** Like verifyClientPost, but the server issues this client a new key pair. */
	public static String verifyNewClientPost(Context context, boolean encrypt) {
		return post(context, "verifyNewClient", encrypt);
	}

	/** Sends an SMS code to the bound phone, for the client check. */
	public static String getPhoneValid(Context context, boolean encrypt) {
		return post(context, "sendPhoneCode", encrypt);
	}

	public static String getPhoneValidCode(Context context, String code, boolean encrypt) {
		return post(context, "checkPhoneCode", encrypt, "code", code);
	}

	/** Sets the apply password the first time. */
	public static String setPayPsw(Context context, String psw, boolean encrypt) {
		return post(context, "setPayPsw", encrypt, PSW, psw);
	}

	public static String validPayPsw(Context context, String psw, boolean encrypt) {
		return post(context, "validPayPsw", encrypt, PSW, psw);
	}

	/** The withdrawable total, as data.total. */
	public static String queryTotalPost(Context context, boolean encrypt) {
		return post(context, "getBalance", encrypt);
	}

	public static String queryUserBankInfoPost(Context context, boolean encrypt) {
		return post(context, "queryBank", encrypt);
	}

	public static String addBankPost(Context context, PeopleBankInfo info, boolean encrypt) {
		return post(context, "addBank", encrypt, "name", info.getName(), "cardIdNumber", info.getCardIdNumber(),
				"cardNo", info.getCardInfo().getCardNum(), "bankName", info.getCardInfo().getBankName());
	}

	/** Withdrawal to the given bank card. */
	public static String withdrawPost(Context context, PeopleBankInfo info, String psw, String money, boolean encrypt) {
		return post(context, "withdraw", encrypt, PSW, psw, "money", money, "cardNo", info.getCardInfo().getCardNum());
	}

	/** Withdrawal without naming a card. */
	public static String withdrawNoApprovePost(Context context, String psw, String money, boolean encrypt) {
		return post(context, "withdrawNoApprove", encrypt, PSW, psw, "money", money);
	}

	/** Sends an SMS code to the bound phone: type "e3" to change the apply password, "mf" to move the phone. */
	public static String getSMSFromChange(Context context, String type, boolean encrypt) {
		return post(context, "sendChangeCode", encrypt, "type", type);
	}

	/** Checks the bound phone's code and sends a code to the new phone. */
	public static String getNewPhoneValid(Context context, String code, String phone, boolean encrypt) {
		return post(context, "newPhoneCode", encrypt, "code", code, "phone", phone);
	}

	public static String ChangePhone(Context context, String code, String phone, String psw, boolean encrypt) {
		return post(context, "changePhone", encrypt, "code", code, "phone", phone, PSW, psw);
	}

	public static String ChangePayPsw(Context context, String code, String psw, boolean encrypt) {
		return post(context, "changePayPsw", encrypt, "code", code, PSW, psw);
	}

	/** keyValues: name, value, name, value... */
	private static String post(Context context, String name, boolean encrypt, String... keyValues) {
		AjaxParams params = new AjaxParams();
		params.put("token", AccountKeeper.getToken(context));
		params.put("imei", clientId(context));
		params.put("encrypt", encrypt ? "1" : "0");
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				String value = keyValues[i + 1];
				if (encrypt && PSW.equals(keyValues[i]) && value != null) {
					value = rsaEncrypt(AccountKeeper.getRSAPublicKey(context), value);
				}
				params.put(keyValues[i], value);
			}
		} catch (GeneralSecurityException | RuntimeException e) {
			Log.e(TAG, name + ": password not encrypted", e);
			return null;
		}
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(8000);
		Object body = fh.postSync(BASE_URL + name, params);
		return body == null ? null : body.toString();
	}

	private static String rsaEncrypt(String publicKey, String text) throws GeneralSecurityException {
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
				new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
	}

	/** The device id; where the phone gives none, an id made once for this installation. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	private static synchronized String clientId(Context context) {
		try {
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (id != null) {
				return id;
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no device id", e);
		}
		SharedPreferences sp = context.getSharedPreferences("withdraw_client", Context.MODE_PRIVATE);
		if (!sp.contains("id")) {
			sp.edit().putString("id", UUID.randomUUID().toString()).commit();
		}
		return sp.getString("id", null);
	}
}
