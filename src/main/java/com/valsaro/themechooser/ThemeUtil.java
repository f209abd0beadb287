/*
 * Static helpers that look up package metadata through PackageManager and map built-in theme ids
 * to translated names. Both package lookups catch NameNotFoundException and return "".
 * getLocalThemeName returns "" for unknown or null ids, which Theme and ThemePreview treat as "use
 * the provider's name".
 */
package com.valsaro.themechooser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class ThemeUtil {

	public static String getVersion(Context context, String pkgName) {

		String ret = "";
		// If the package is not installed, the exception is printed and "" is returned.
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					pkgName, 0);
			ret = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Keys are theme ids from the provider, values are string resource ids; the map is filled by
	 * an instance initializer of an anonymous subclass.
	 */
	public static final HashMap<String, Integer> THEME_MAP = new HashMap<String, Integer>() {
		{

			put("Grass", R.string.grass_theme);
			put("Lights", R.string.light_theme);
			put("Pink", R.string.pink_theme);
			put("Sky", R.string.sky_theme);
			put("Stars", R.string.startreks_theme);

		}
	};

	public static String getLocalThemeName(Context context, String id) {
		String ret = "";
		if (id != null) {
			// Returns null for any id not listed, which leaves ret as "".
			Integer resId = THEME_MAP.get(id);
			if (resId != null) {
				ret = context.getResources().getString(resId);
			}
		}
		return ret;
	}

	public static String getProgramNameByPackageName(Context ctx,
			String packageName) {
		PackageManager pm = ctx.getPackageManager();
		String ret = "";
		// The label comes from the package's ApplicationInfo; a missing package leaves ret as "".
		try {
			ret = pm.getApplicationLabel(
					pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
					.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ret;
	}
}
