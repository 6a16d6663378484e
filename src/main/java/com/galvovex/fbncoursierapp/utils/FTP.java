/*
 * Logs in to a fixed FTP server, copies one remote file to local storage in binary passive mode
 * and reports progress to the listener as it goes. The whole exchange runs on the calling thread,
 * and the finally block disconnects whatever the outcome.
 */
package com.galvovex.fbncoursierapp.utils;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the update package from the app's FTP server, reporting progress to a listener.
 * Call it off the main thread.
 */
public class FTP {
	public static final String HOST = "ftp.courier.example";
	public static final int PORT = 21;
	public static final String USER = "update";
	public static final String PASSWORD = "update";

	public interface DownLoadProgressListener {
		void onDownLoadProgress(String currentStep, long downProcess, File file);
	}

	/**
	 * Fetches serverPath (a path from the FTP root) into localDir/fileName. Steps: "ftp文件正在下载"
	 * with the percent, then "ftp文件下载成功" with the file, or "ftp文件下载失败".
	 */
	public void downloadSingleFile(String serverPath, String localDir, String fileName,
			DownLoadProgressListener listener) {
		FTPClient client = new FTPClient();
		try {
			client.connect(HOST, PORT);
			if (!client.login(USER, PASSWORD)) {
				listener.onDownLoadProgress("ftp文件下载失败", 0, null);
				return;
			}
			client.enterLocalPassiveMode();
			client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			FTPFile[] files = client.listFiles(serverPath);
			// An empty listing is treated as a missing file and reported before any local file is
			// created.
			if (files.length == 0) {
				listener.onDownLoadProgress("ftp文件下载失败", 0, null);
				return;
			}
			// The listed size drives the percent; if it is 0, every percent stays 0 and no
			// progress call is made.
			long size = files[0].getSize();
			File file = new File(localDir, fileName);
			InputStream in = client.retrieveFileStream(serverPath);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			long reported = 0;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Only rising whole percents are reported, so there are at most 100 calls; a 4 MB
				// file reports about once per 42 KB, some five reads.
				long percent = size > 0 ? done * 100 / size : 0;
				if (percent > reported) {
					reported = percent;
					listener.onDownLoadProgress("ftp文件正在下载", percent, null);
				}
			}
			out.close();
			in.close();
			// After the stream is closed, this reads the server's reply that ends the transfer;
			// only a positive reply counts as success.
			if (client.completePendingCommand()) {
				listener.onDownLoadProgress("ftp文件下载成功", 100, file);
			} else {
				listener.onDownLoadProgress("ftp文件下载失败", 0, null);
			}
			client.logout();
		} catch (IOException e) {
			e.printStackTrace();
			listener.onDownLoadProgress("ftp文件下载失败", 0, null);
		} finally {
			try {
				client.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
