package app.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Overlay ("draw over other apps") permission on vendor ROMs that manage it themselves.
 */
public class RomPermissionUtils {
	private static final String[] SPECIAL_MANUFACTURERS = {"xiaomi", "huawei", "meizu", "oppo", "vivo", "qiku", "360"};

	public static boolean isSpecialRom() {
		String manufacturer = Build.MANUFACTURER.toLowerCase();
		for (String name : SPECIAL_MANUFACTURERS) {
			if (manufacturer.contains(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Before Android 6.0 the permission is granted at install.
	 */
	public static boolean hasPermission(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.canDrawOverlays(context);
		}
		return true;
	}

	/**
	 * Opens the system page where the user grants the overlay permission to this app.
	 */
	public static void requestPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
					Uri.parse("package:" + activity.getPackageName()));
			activity.startActivity(intent);
		}
	}
}
