package com.galvovex.fbncoursierapp.utils;

/**
 * The founderbn signature of a query string (the same rule as FBNCAUtils.sign).
 */
public class EncryptUtils {
	public static String getFounderbnSign(String params) {
		return FBNCAUtils.encryptionArrayKey(params);
	}
}
