/*
 * Computes MD5 or SHA1 digests of byte arrays, UTF-8 strings, Android signature arrays or file
 * contents and returns them as lowercase hex text. Each public entry point wraps its input into
 * one or more ByteBean slices. computeDigest feeds those slices, in order, into a single
 * MessageDigest, and toHexString renders the resulting bytes. Empty inputs, invalid slices and
 * caught exceptions come back as null instead of being thrown.
 */
package com.ixbevia.tools.algorithm;

import android.content.pm.Signature;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Encryption {
	
	/**
	 * Lookup table from a 4-bit value to its digit; because the letters are lowercase, every hex
	 * result is lowercase.
	 */
	private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray(); 
	
	/**
	 * Algorithm names handed straight to MessageDigest.getInstance.
	 */
	private static final String HASH_TYPE_MD5  = "MD5";
	
	private static final String HASH_TYPE_SHA1 = "SHA1";
	
	/**
	 * Each slice is checked before it is fed in, and one bad slice returns null even when earlier
	 * slices were already added, so a partial digest is never returned. An unknown algorithm name
	 * throws inside the try, is caught, and also gives null.
	 */
	private static byte[] computeDigest(ByteBean[] byteBeans, String hashType) {
		if (byteBeans == null || byteBeans.length <= 0)
			return null;
		byte[] bytes = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance(hashType);
			for (ByteBean byteBean : byteBeans) {
				byte[] beanBytes = byteBean.getBytes();
				int offset = byteBean.getOffset();
				int len = byteBean.getLen();
				if (!checkInputs(beanBytes, offset, len))
					return null;
				messageDigest.update(beanBytes, offset, len);
			}
			bytes = messageDigest.digest();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}	
	
	/**
	 * Accepts only a non-empty slice lying wholly inside the array. For example, with length 10
	 * and offset 8, len 2 passes (last index 9) but len 3 fails (last index 10). Because
	 * zero-length slices are rejected, empty data never yields a digest.
	 */
	private static boolean checkInputs(byte[] bytes, int offset, int len) {
		if (bytes == null || offset < 0 || len <= 0)
			return false;
		int dataLen = bytes.length;
		if (dataLen <= 0 || offset > dataLen - 1 || (offset + len - 1) > dataLen - 1)
			return false;
		return true;
	}
	
	private static byte[] computeDigest(byte[] data, int offset, int len, String hashType) {
		return computeDigest(new ByteBean[]{new ByteBean(data, offset, len)}, hashType);
	}
	
	private static String digestHex(ByteBean[] byteBeans, String hashType) {
		return toHexString(computeDigest(byteBeans, hashType));
	}
	
	private static String digestHex(byte[] data, int offset, int len, String hashType) {
		return toHexString(computeDigest(data, offset, len, hashType));
	}

	/**
	 * Digests the whole array from index 0; a null or empty array gives null.
	 */
	private static String digestHexOfBytes(byte[] data, String hashType) {
		if (data == null || data.length <= 0)
			return null;
		String digestStr = null;
		try {
			digestStr = digestHex(data, 0, data.length, hashType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digestStr;
	}
	
	/**
	 * An empty string returns null, not the digest of zero bytes. Text is always encoded as UTF-8,
	 * so the same string gives the same hex whatever the platform default charset.
	 */
	private static String digestHexOfString(String dataString, String hashType) {
		if (dataString == null || "".equals(dataString))
			return null;
		String digestStr = null;
		try {
			byte[] data = dataString.getBytes("utf-8");
			digestStr = digestHex(data, 0, data.length, hashType);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digestStr;
	}
	
	/**
	 * Feeds each signature's encoded bytes into one digest in array order, so reordering the array
	 * changes the result. Any exception here is swallowed without logging and yields null.
	 */
	private static String digestHexOfSignatures(Signature[] signatures, String hashType) {
		if (signatures == null || signatures.length <= 0)
			return null;
		String digestStr = null;
		ByteBean[] byteBeans = new ByteBean[signatures.length];
		try {
			for (int i = 0; i < byteBeans.length; i++) {
				byte[] bytes = signatures[i].toByteArray();
				byteBeans[i] = new ByteBean(bytes);
			}
			digestStr = digestHex(byteBeans, hashType);
		} catch (Exception e) {
		}
		return digestStr;
	}
	
	/**
	 * file must be non-null; a missing path or a directory gives null. An empty file produces no
	 * chunks, so computeDigest returns null for it.
	 */
	private static String digestHexOfFile(File file, String hashType) {
		if (!file.exists() || !file.isFile())
			return null;
		List<ByteBean> byteBeanList = new ArrayList<ByteBean>();
		byte[] bytes = new byte[1024];
		int len = 0;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			// read may fill fewer than 1024 bytes, so the returned len, not the buffer size,
			// bounds each slice.
			while ((len = fileInputStream.read(bytes)) != -1) {
				BlackLog.showLogE("buffer -> "+new String(bytes));
				// each chunk keeps its own copy, since the read buffer is reused
				byteBeanList.add(new ByteBean(bytes.clone(), 0, len));
			}
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			StreamUtils.closeStream(fileInputStream);
		}
		BlackLog.showLogE("list.size() -> "+byteBeanList.size());
		// Chunks are digested in read order, which gives the same result as digesting the whole
		// file at once.
		ByteBean[] byteBeans = byteBeanList.toArray(new ByteBean[byteBeanList.size()]);
		return digestHex(byteBeans, hashType);
	}
	
	/**
	 * Public entry points pair each input kind with MD5 or SHA1; within each pair, the two methods
	 * differ only in the algorithm name passed down.
	 */
	public static String encodeMD5(byte[] data) {
		return digestHexOfBytes(data, HASH_TYPE_MD5);
	}

	public static String encodeSHA1(byte[] data) {
		return digestHexOfBytes(data, HASH_TYPE_SHA1);
	}
	
	public static String encodeMD5(String dataString) {
		return digestHexOfString(dataString, HASH_TYPE_MD5);
	}
	
	public static String encodeSHA1(String dataString) {
		return digestHexOfString(dataString, HASH_TYPE_SHA1);
	}
	
	public static String encodeMD5(Signature[] signatures) {
		return digestHexOfSignatures(signatures, HASH_TYPE_MD5);
	}
	
	public static String encodeSHA1(Signature[] signatures) {
		return digestHexOfSignatures(signatures, HASH_TYPE_SHA1);
	}
	
	public static String encodeMD5(File file) {
		return digestHexOfFile(file, HASH_TYPE_MD5);
	}
	
	public static String encodeSHA1(File file) {
		return digestHexOfFile(file, HASH_TYPE_SHA1);
	}
	
	/**
	 * Writes two digits per byte, high nibble first; for example, byte 0xA7 becomes "a7" and a
	 * 16-byte MD5 becomes 32 characters.
	 */
	private static String toHexString(byte[] data) {
		if (data == null || data.length <= 0)
			return null;
		final int len = data.length;
		StringBuilder sb = new StringBuilder(len << 1);
		for (int i = 0; i < len; ++i) {
			// Masking promotes the signed byte to an int in 0..240 before the shift, so negative
			// bytes such as -1 still index 15 and never go out of range.
			sb.append(HEX_CHARS[(data[i] & 0xF0) >>> 4]);
			sb.append(HEX_CHARS[(data[i] & 0x0F)]);
		}
		return sb.toString();
	}
	
	/**
	 * A view of part of an array, stored by reference without copying, so the caller must not
	 * change the array before it is digested.
	 */
	private static class ByteBean {
		private byte[] bytes;
		private int offset;
		private int len;
		public ByteBean(byte[] bytes) {
			this.bytes = bytes;
			this.offset = 0;
			this.len = bytes.length;
		}
		public ByteBean(byte[] bytes, int offset, int len) {
			this.bytes = bytes;
			this.offset = offset;
			this.len = len;
		}
		public byte[] getBytes() {
			return bytes;
		}
		public int getLen() {
			return len;
		}
		public int getOffset() {
			return offset;
		}
	}

}
