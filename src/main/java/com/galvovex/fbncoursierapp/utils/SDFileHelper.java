/*
 * Resolves each name against the external storage root and creates, writes or reads the file there
 * as UTF-8 text; the Context given to the constructor is not kept. writeSDFile replaces any
 * earlier content. writeSDFile and readSDFile print an IOException instead of throwing it, and
 * readSDFile then returns null, while createSDFile lets the exception reach the caller.
 */
package com.galvovex.fbncoursierapp.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates, writes and reads small text files in the root of external storage.
 */
public class SDFileHelper {

	public SDFileHelper(Context context) {
	}

	private File file(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), fileName);
	}

	public void createSDFile(String fileName) throws IOException {
		file(fileName).createNewFile();
	}

	public void writeSDFile(String content, String fileName) {
		try {
			OutputStream out = new FileOutputStream(file(fileName));
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String readSDFile(String fileName) {
		try {
			InputStream in = new FileInputStream(file(fileName));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
