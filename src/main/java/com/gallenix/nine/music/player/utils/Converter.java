package com.gallenix.nine.music.player.utils;

import java.text.DecimalFormat;

public class Converter {
	
	/**
	 * Formats milliseconds as m:ss, with minutes never wrapped into hours; leftover milliseconds
	 * are dropped. E.g. 185000 gives "3:05", and 3725000 gives "62:05". Negative input gives
	 * "0:00".
	 */
	public static String durationToString(long timeTotal) {
		Integer minutes = 0;
		while (timeTotal >= 60000) {
			minutes = minutes + 1;
			timeTotal -= 60000;
		}
		Integer seconds = 0;
		while (timeTotal >= 1000) {
			seconds = seconds + 1;
			timeTotal -= 1000;
		}
		String durationString;
		if (seconds < 10) {
			durationString = minutes.toString() + ":0" + seconds.toString().toUpperCase();
		} else {
			durationString = minutes.toString() + ":" + seconds.toString().toUpperCase();
		}
		return durationString;
	}
	
	/**
	 * Shows only the largest unit, with one decimal and a trailing space. E.g. 36 hours gives "1.5
	 * DAYS ", and 47 hours rounds to "2.0 DAYS ".
	 */
	public static String daysToString(long totalDuration) {
		DecimalFormat twoDForm = new DecimalFormat(".#");
		Double timeTotal = totalDuration / 1000.0;
		int days = (int) (timeTotal / 86400);
		timeTotal %= 86400;
		int hours = (int) (timeTotal / 3600);
		timeTotal %= 3600;
		int minutes = (int) (timeTotal / 60);
		timeTotal %= 60;
		
		if (days > 0) {
			return twoDForm.format(days + hours / 24.0) + " DAYS ";
		} else {
			if (hours > 0) {
				return twoDForm.format(hours + minutes / 60.0) + " H ";
			} else {
				return minutes + " MIN ";
			}
		}
	}
	
	/**
	 * Uses decimal units. E.g. 1500000000 gives "1.5 GB " and 250000000 gives "250 MB ".
	 */
	public static String sizeToString(long totalSize) {
		DecimalFormat twoDForm = new DecimalFormat("#.#");
		Double sizeTotal = totalSize / 1000000000.0;
		if (sizeTotal < 1) {
			sizeTotal *= 1000.0;
			return twoDForm.format(sizeTotal) + " MB ";
		} else {
			return twoDForm.format(sizeTotal) + " GB ";
		}
	}
	
	/**
	 * Keeps the last three characters, then strips leading zeros. E.g. "1005" gives "5", and an
	 * all-zero number such as "1000" gives "".
	 */
	public static String trackNumberOnDisc(String trackNumber) {
		while (trackNumber.length() >= 4) {
			trackNumber = trackNumber.substring(1);
		}
		while (trackNumber.length() > 0 && trackNumber.charAt(0) == '0') {
			trackNumber = trackNumber.substring(1);
		}
		return trackNumber;
	}


}
