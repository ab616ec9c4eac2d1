// Stand-in for the licensing library's checker and the licence server behind it (not served): every check
// is refused as not licensed. No key, policy or setting changes that answer.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
	public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
	{
	}

	public void checkAccess(LicenseCheckerCallback callback)
	{
		// Refuses synchronously, on the caller's thread.
		callback.dontAllow(Policy.NOT_LICENSED);
	}

	public void onDestroy()
	{
	}
}
