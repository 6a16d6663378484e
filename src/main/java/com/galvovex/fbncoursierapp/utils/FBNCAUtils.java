package com.galvovex.fbncoursierapp.utils;

import android.util.Base64;

import com.galvovex.fbncoursierapp.view.activity.BaseApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers: text checks, the founderbn request signature, request queueing, dates and MD5.
 */
public class FBNCAUtils {
	/** Appended to the signed text; the backend signs with the same value. */
	public static final String SIGN_SECRET = "fbnca-courier-sign";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isPhone(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	/**
	 * The founderbn signature: the "k=v" pairs (raw values) joined in the order they are sent, with no separator,
	 * followed by SIGN_SECRET; the lower-case hex MD5 of that text, Base64-encoded (no line breaks).
	 */
	public static String sign(String pairs) {
		return Base64.encodeToString(MD5Encrypt(pairs + SIGN_SECRET).getBytes(UTF_8), Base64.NO_WRAP);
	}

	public static String encryptionKey(String[] pairs) {
		StringBuilder text = new StringBuilder();
		for (String pair : pairs) {
			text.append(pair);
		}
		return sign(text.toString());
	}

	public static String encryptionArrayKey(String pairs) {
		return sign(pairs);
	}

	public static void setGetJsonRequest(SignJsonRequest request, String tag) {
		request.setTag(tag);
		BaseApplication.getHttpQueues().add(request);
	}

	/**
	 * URL-encodes a value or a whole "k=v&k=v" query string; "=" and "&" stay as separators.
	 */
	public static String toChineseEncode(String str) throws UnsupportedEncodingException {
		return URLEncoder.encode(str, "UTF-8").replace("%3D", "=").replace("%26", "&");
	}

	public static String getNowDateForMin() {
		return now("yyyyMMddHHmm");
	}

	public static String getNowDateForSm() {
		return now("yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowDateFromSmNum() {
		return now("yyyyMMddHHmmss");
	}

	public static String getNowDateStr() {
		return now("yyyyMMdd");
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String MD5Encrypt(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Upper-cases an MD5 hex string, as the WeChat Pay sign wants it. */
	public static String exChange(String str) {
		return str.toUpperCase();
	}

	/** The value after the last "=" of a scanned terminal code (the whole text if it has none). */
	public static String getWxPayPackage(String str) {
		return str.substring(str.lastIndexOf('=') + 1);
	}

	/** Drops punctuation, so free text cannot break the query string. */
	public static String removePoint(String str) {
		return str.replaceAll("\\p{P}", "");
	}

	/** The digits of a tag as a number. */
	public static int toKeepNum(String str) {
		return Integer.parseInt(str.replaceAll("\\D", ""));
	}
}
