// Stand-in for the licensing library's server-managed policy (not served): the licence server stand-in
// always refuses, so the policy has nothing to manage.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
