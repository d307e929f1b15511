/*
 * Date helpers built on packed integers of the form yyyyMMdd (year*10000 + month*100 + day), with
 * day arithmetic done by hand on those digits, plus a weekday number and a relative-time label for
 * timestamps.
 */
package com.youdao.bigbang.util;

import java.util.Calendar;

public class DateUtil {
	/**
	 * get current date of number type: yyyyMMdd
	 */
	public static int getCurDateByInt() {
		Calendar now = Calendar.getInstance();
		// Calendar months start at 0, hence the +1; 15 March 2024 gives 20240315.
		int date = now.get(Calendar.YEAR) * 10000
				+ (now.get(Calendar.MONTH) + 1) * 100
				+ now.get(Calendar.DAY_OF_MONTH);
		return date;
	}

	/**
	 * get current date
	 */
	public static String getCurDate() {
		Calendar calendar = Calendar.getInstance();
		int date = calendar.get(Calendar.YEAR) * 10000
				+ (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
		return Integer.toString(date);
	}

	public static int getCurDateAndHourByInt() {
		Calendar now = Calendar.getInstance();
		// Packs yyyyMMddHH, e.g. 2024031509 at 9 a.m., which still fits below Integer.MAX_VALUE.
		int date = now.get(Calendar.YEAR) * 1000000
				+ (now.get(Calendar.MONTH) + 1) * 10000
				+ now.get(Calendar.DAY_OF_MONTH) * 100
				+ now.get(Calendar.HOUR_OF_DAY);
		return date;
	}

	public static int getCurWeekDayByInt() {
		Calendar now = Calendar.getInstance();
		// DAY_OF_WEEK runs Sunday 1 to Saturday 7; subtracting 1 and mapping Sunday's 0 to 7 gives
		// Monday 1 through Sunday 7.
		int today = now.get(Calendar.DAY_OF_WEEK) - 1;
		if (today <= 0)
			today = 7;
		return today;
	}

	public static int getLastSevenDay(int date) {
		if (date <= 7) {
			return 0;
		}
		int user_year = date / 10000;
		int user_month = (date - user_year * 10000) / 100;
		int user_day = date % 100;
		int lastSevenDay = 0;
		// From day 7 on, the date six days earlier stays in the same month, giving a seven-day
		// span ending today; e.g. 20240310 gives 20240304.
		if (user_day >= 7) {
			lastSevenDay = date - 6;
		} else {
			// Otherwise it borrows the previous month's length, taking a year divisible by 4 as
			// leap: 20240303 gives 2*100 + (3+29-6), i.e. 20240226.
			if (user_month == 3) {
				if (user_year % 4 == 0) {
					lastSevenDay = user_year * 10000 + 2 * 100 + (user_day + 29 - 6);
				} else {
					lastSevenDay = user_year * 10000 + 2 * 100 + (user_day + 28 - 6);
				}
			} else if (user_month == 1) {
				lastSevenDay = (user_year - 1) * 10000 + 12 * 100 + (user_day + 31 - 6);
			} else if (user_month == 5 || user_month == 7 || user_month == 10
					|| user_month == 12) {
				lastSevenDay = user_year * 10000 + (user_month - 1) * 100
						+ (user_day + 30 - 6);
			} else {
				lastSevenDay = user_year * 10000 + (user_month - 1) * 100
						+ (user_day + 31 - 6);
			}
		}
		return lastSevenDay;
	}

	public static boolean isYesterday(int del_today) {
		int today = DateUtil.getCurDateByInt();
		// Zero or any date not before today is never yesterday.
		if (del_today == 0 || del_today >= today) {
			return false;
		}
		int yesterday = DateUtil.getYesterday(today);
		if (yesterday == del_today) {
			return true;
		}
		return false;
	}

	public static int getYesterday(int today) {
		if (today <= 0) {
			return 0;
		}
		int year = today / 10000;
		int month = (today - year * 10000) / 100;
		int day = today % 100;
		int yesterday = 0;
		if (day >= 2) {
			yesterday = today - 1;
		} else {
			// Day 1 steps back to the previous month's last day with the same month lengths as
			// getLastSevenDay; 20240301 gives 20240229 and 20240101 gives 20231231.
			if (month == 3) {
				if (year % 4 == 0) {
					yesterday = year * 10000 + 2 * 100 + 29;
				} else {
					yesterday = year * 10000 + 2 * 100 + 28;
				}
			} else if (month == 1) {
				yesterday = (year - 1) * 10000 + 12 * 100 + 31;
			} else if (month == 5 || month == 7 || month == 10 || month == 12) {
				yesterday = year * 10000 + (month - 1) * 100 + 30;
			} else {
				yesterday = year * 10000 + (month - 1) * 100 + 31;
			}
		}
		return yesterday;
	}

	public static String getAsyncTimeSpan(long longTime) {
		String timeSpan = null;
		if ((longTime <= 0)) {
			return timeSpan;
		}

		// 1秒=1000毫秒
		// 1分=60000毫秒
		// 1时=3600000毫秒
		long timeNow = System.currentTimeMillis() - longTime;
		// Non-positive and future timestamps both return null.
		if (timeNow < 0) {
			return timeSpan;
		}
		// Elapsed time becomes whole minutes, then is bucketed as under 1 minute, up to 60
		// minutes, up to 24 hours, under 30 days, else the one-month label; e.g. 90 minutes yields
		// 1 hour.
		timeNow = timeNow / 60000;
		if (1 > timeNow) {
			timeSpan = "刚刚更新";
		} else if (1 <= timeNow) {
			if (60 < timeNow) {
				timeNow = timeNow / 60;
				if (24 < timeNow) {
					timeNow = timeNow / 24;
					if (30 <= timeNow) {
						timeSpan = "一个月前更新";
					} else {
						timeSpan = timeNow + "天前更新";
					}
				} else {
					timeSpan = timeNow + "小时前更新";
				}
			} else {
				timeSpan = timeNow + "分钟前更新";
			}
		}

		return timeSpan;
	}

}
