/*
 * Formats bytes as lowercase hex; masking with 0xff keeps negative bytes to two digits.
 */
package com.beldarex;

/**
 * 字节工具类
 */
public class ByteUtil {

	/**
	 * 字节数组转为小写十六进制字符串，每字节两位
	 */
	public static String bytes2Hex(byte[] bys) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bys) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
