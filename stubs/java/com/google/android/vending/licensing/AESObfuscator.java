// Stand-in for the licensing library's obfuscator of cached answers (not served). The licence server
// stand-in never grants, so there is nothing to cache or obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator
{
	/**
	 * Arguments ignored; the library derives a key here.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
