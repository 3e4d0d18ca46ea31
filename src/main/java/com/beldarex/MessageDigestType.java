/*
 * Type-safe set of fixed digest algorithm names: the private constructor allows only the six
 * constants, and getAlgorithms returns the name that Security passes to MessageDigest.getInstance.
 */
package com.beldarex;

/**
 * 
 * 常用的加密字符标识运行类
 * 
 */
class MessageDigestType
{
	private String algorithms = null;

	private MessageDigestType (String algorithms)
	{
		this.algorithms = algorithms;
	}

	public static final MessageDigestType MD2 = new MessageDigestType("MD2");
	public static final MessageDigestType MD5 = new MessageDigestType("MD5");
	public static final MessageDigestType SHA1 = new MessageDigestType("SHA-1");
	public static final MessageDigestType SHA256 = new MessageDigestType("SHA-256");
	public static final MessageDigestType SHA384 = new MessageDigestType("SHA-384");
	public static final MessageDigestType SHA512 = new MessageDigestType("SHA-512");

	/**
	 * Matches the trimmed, upper-cased name against the six algorithm names, so " sha-256 " gives
	 * SHA256; null throws NullPointerException, and any unmatched name, including "SHA1" without
	 * the hyphen, falls back to MD5.
	 */
	public static MessageDigestType getType(String type)
	{
		if (type.toUpperCase().trim().equals("MD5"))
		{
			return MD5;
		}

		if (type.toUpperCase().trim().equals("MD2"))
		{
			return MD2;
		}

		if (type.toUpperCase().trim().equals("SHA-1"))
		{
			return SHA1;
		}

		if (type.toUpperCase().trim().equals("SHA-256"))
		{
			return SHA256;
		}

		if (type.toUpperCase().trim().equals("SHA-384"))
		{
			return SHA384;
		}

		if (type.toUpperCase().trim().equals("SHA-512"))
		{
			return SHA512;
		}

		return MD5;
	}

	public String getAlgorithms()
	{
		return algorithms;
	}
}
