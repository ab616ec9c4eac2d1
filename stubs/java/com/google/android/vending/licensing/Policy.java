// Stand-in for the licensing library's policy (not served): the reason codes that a licence check reports.
package com.google.android.vending.licensing;

public interface Policy
{
	/**
	 * These values differ from the library's codes.
	 */
	int LICENSED     = 1;
	int NOT_LICENSED = 2;
	int RETRY        = 3;
}
