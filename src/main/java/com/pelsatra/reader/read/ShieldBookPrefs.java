/*
 * Stores two per-user preference values in UserAccount's prefs. saveShieldCount writes a
 * "time&count" string under shield_book_counts, which getShieldCount and getShieldTime parse back;
 * both return 0 or "" when nothing is stored. The two setters store TimeUtil.now() plus an
 * interval as an int under shield_book_space, and getShieldSpace reads it back.
 */
package com.pelsatra.reader.read;

import android.text.TextUtils;

import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.TimeUtil;

/**
 * 屏蔽设置
 */
public class ShieldBookPrefs {
	/**
	 * 保存书籍屏蔽次数，格式为 "时间&次数"
	 */
	public static void saveShieldCount(int counts) {
		StringBuilder sb = new StringBuilder();
		sb.append(TimeUtil.now());
		sb.append("&");
		sb.append(counts);
		IntPreferenceHelper.putString(UserAccount.getInstance().prefs, "shield_book_counts", sb.toString());
	}

	/**
	 * 获取屏蔽书籍数
	 */
	public static int getShieldCount() {
		String shieldCountInfo = IntPreferenceHelper.getString(UserAccount.getInstance().prefs, "shield_book_counts");
		if (TextUtils.isEmpty(shieldCountInfo)) {
			return 0;
		} else {
			String[] spliter = shieldCountInfo.split("&");
			// Takes the text after the first "&" as the count; for example, a stored "120&3"
			// returns 3.
			return Integer.parseInt(spliter[1]);
		}
	}

	/**
	 * 获取保存屏蔽次数时记录的时间
	 */
	public static String getShieldTime() {
		String shieldCountInfo = IntPreferenceHelper.getString(UserAccount.getInstance().prefs, "shield_book_counts");
		if (TextUtils.isEmpty(shieldCountInfo)) {
			return "";
		} else {
			// Returns the text before the first "&"; for example, "120&3" gives "120".
			return shieldCountInfo.substring(0, shieldCountInfo.indexOf("&"));
		}
	}

	/**
	 * 获取屏蔽间隔的截止时间
	 */
	public static int getShieldSpace() {
		return IntPreferenceHelper.getInt(UserAccount.getInstance().prefs, "shield_book_space");
	}

	/**
	 * 设置间隔时间（分钟），保存为当前时间加上间隔秒数
	 */
	public static void setShieldSpaceMinutes(String minute) {
		float limitMinute = Float.valueOf(minute);
		// Minutes are converted to seconds and the fraction is cut off by the cast; for example,
		// "1.5" gives 90 and "0.01" gives 0.
		int limitSecond = (int) (limitMinute * 60);
		IntPreferenceHelper.putInt(UserAccount.getInstance().prefs, "shield_book_space", TimeUtil.now() + limitSecond);
	}

	/**
	 * 设置间隔时间（小时），保存为当前时间加上间隔秒数
	 */
	public static void setShieldSpaceHours(String hour) {
		float limitHour = Float.valueOf(hour);
		// Hours are converted to seconds in the same way; for example, "0.5" gives 1800.
		int limitSecond = (int) (limitHour * 60 * 60);
		IntPreferenceHelper.putInt(UserAccount.getInstance().prefs, "shield_book_space", TimeUtil.now() + limitSecond);
	}

}
