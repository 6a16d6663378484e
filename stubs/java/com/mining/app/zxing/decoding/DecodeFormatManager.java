package com.mining.app.zxing.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

/**
 * Stand-in for the outside library com.mining.app.zxing: the one-dimensional barcode formats a waybill scan accepts.
 */
public final class DecodeFormatManager {

	public static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
			BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
			BarcodeFormat.CODABAR));
}
