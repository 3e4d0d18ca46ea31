package com.beldarex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 
 * 一般加密系列的工具类
 * 
 */
public class Security {

	/**
	 * 加密对应的信息
	 * 
	 * @param info
	 *            字符串信息
	 * @param type
	 *            加密所使用的方式名称<br>
	 *            "MD2", "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512"<br>
	 *            其他值按 "MD5" 处理
	 */
	public static String secirotyInfo(String info, String type) {
		// getBytes() uses the platform default charset, so non-ASCII text may hash differently
		// between JVMs.
		byte[] bys = digest(info.getBytes(), MessageDigestType.getType(type));
		return ByteUtil.bytes2Hex(bys);
	}

	/**
	 * 针对字节信息的加密策略
	 * 
	 * @param bys
	 *            字节信息
	 * @param type
	 *            加密所使用的方式<br>
	 *            type = MessageDigestType.MD2; <br>
	 *            type = MessageDigestType.MD5;<br>
	 *            type = MessageDigestType.SHA1;<br>
	 *            type = MessageDigestType.SHA256;<br>
	 *            type = MessageDigestType.SHA384;<br>
	 *            type = MessageDigestType.SHA512;<br>
	 */
	private static byte[] digest(byte[] bys, MessageDigestType type) {
		// Empty input throws rather than hashing to the empty-input digest.
		if (bys == null || bys.length == 0 || type == null) {
			throw new IllegalArgumentException("argument is invalid!");
		}
		MessageDigest m = null;
		try {

			m = MessageDigest.getInstance(type.getAlgorithms());

		} catch (NoSuchAlgorithmException e) {
		}
		m.update(bys);
		return m.digest();
	}
}
