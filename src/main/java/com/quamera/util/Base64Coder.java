package com.quamera.util;

import java.util.Base64;

/**
 * Base64 encoding as OAuth signs with it
 */
public class Base64Coder
{
	public static char[] encode(byte[] in)
	{
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}
}
