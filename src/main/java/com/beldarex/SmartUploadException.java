/*
 * Checked exception holding only a message, constructible from this package.
 */
package com.beldarex;

public class SmartUploadException extends Exception
{
	SmartUploadException(String sMsg)
	{
		super(sMsg);
	}
}
