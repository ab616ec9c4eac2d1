// Replacement for the outside install-guard library (not served): the file and package queries that the
// game calls, answered by the file system and the package manager.
package app.install.guard;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class PackageGuard
{
	public static long getFileSize(File file)
	{
		return file.length();
	}

	public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException
	{
		return packageManager.getPackageInfo(packageName, flags);
	}
}
