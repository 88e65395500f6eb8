/*
 * Reads the device MAC address from sysfs, first through a shell cat of the wlan0 file and then,
 * if that gives nothing, by reading the eth0 file directly. Both paths swallow errors and return
 * "" on failure.
 */
package com.ixbevia.tools.data;

import android.os.Build;
import android.text.TextUtils;

import com.ixbevia.tools.io.StreamUtils;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Locale;

public class MacAddressUtils {
	
	/**
	 * Returns "" on Android N and later without reading anything.
	 */
	public static String getMac() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			return "";
		String mac = "";
		LineNumberReader reader = null;
		InputStreamReader inputStreamReader = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
			inputStreamReader = new InputStreamReader(process.getInputStream());
			reader = new LineNumberReader(inputStreamReader);
			// mac starts as "" so the loop runs at least once; it keeps only the first line,
			// trimmed. An empty output sets mac to null, which sends control to the eth0 fallback.
			while (mac != null) {
				mac = reader.readLine();
				if (mac != null) {
					mac = mac.trim();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			StreamUtils.closeStream(inputStreamReader);
			StreamUtils.closeStream(reader);
			if (process != null)
				process.destroy();
		}
		// fall back to the ethernet interface when wlan0 gives nothing
		if (TextUtils.isEmpty(mac)) {
			try {
				// The eth0 value is upper-cased while the wlan0 value is returned as read. Only
				// the first 17 characters are kept, the length of six hex pairs joined by five
				// colons; shorter content throws, is caught, and gives "".
				mac = loadFileAsString("/sys/class/net/eth0/address").toUpperCase(Locale.getDefault()).substring(0, 17);
			} catch (Exception e) {
				mac = "";
			}
		}
		return mac;
	}
	
	private static String loadFileAsString(String filePath) throws Exception {
		FileReader fileReader = new FileReader(filePath);
		try {
			return loadReaderAsString(fileReader);
		} finally {
			StreamUtils.closeStream(fileReader);
		}
	}
	
	/**
	 * Reads 4096-character blocks until read returns -1 and joins them in order.
	 */
	private static String loadReaderAsString(Reader reader) throws Exception {
		StringBuilder builder = new StringBuilder();
		char[] buffer = new char[4096];
		int readLength = reader.read(buffer);
		while (readLength >= 0) {
		    builder.append(buffer, 0, readLength);
		    readLength = reader.read(buffer);
		}
		return builder.toString();
	}

}
