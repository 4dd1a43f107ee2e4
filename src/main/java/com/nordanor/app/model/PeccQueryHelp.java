/*
 * Holds fixed lookup tables of city names with plate prefixes and vehicle type names with
 * two-digit codes, plus a SHA-1 helper. SHA1 digests a string's bytes and passes the digest to
 * toHexString, which turns each byte into two lowercase hex characters through byteToHexString.
 */
package com.nordanor.app.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PeccQueryHelp {
	public static final String[] cityName = { "北京", "上海", "深圳", "东莞", "广州",
			"南京", "武汉" };
	public static final String[] cityCode = { "京", "沪", "粤B", "粤S", "粤A", "苏A",
			"鄂A" };
	public static final String[] TypeName = { "两、三轮摩托车", "教练汽车", "临时入境摩托车",
			"挂车", "外籍汽车 (黑牌照)", "外籍摩托车", "临时入境汽车", "领馆摩托车", "试验摩托车",
			"澳门入出境车", "领馆汽车", "小型汽车 (蓝牌照)", "轻便摩托车", "警用摩托车", "使馆汽车",
			"境外汽车", "教练摩托车", "使馆摩托车", "试验汽车", "大型汽车 (黄牌照)", "拖拉机",
			"农用运输车", "香港入出境车", "境外摩托车", "警用汽车", "临时行驶车" };

	public static final String[] TypeCode = { "07", "16", "21", "15", "06",
			"12", "20", "10", "19", "27", "04", "02", "08", "24", "03", "05",
			"17", "09", "18", "01", "14", "13", "26", "11", "23", "22" };
	private static final int HEX_NUM = 16;
	private static final String[] HEX_DIGITS = { "0", "1", "2", "3", "4", "5",
			"6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

	/**
	 * Encodes the text with the platform default charset, so the same text can hash differently on
	 * devices with other defaults. Returns an empty string if SHA-1 is unavailable; otherwise it
	 * returns 40 characters for the 20-byte digest.
	 */
	public static String SHA1(String s) {
		String hex = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			hex = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return hex;
	}
	private static String toHexString(byte[] b) {
		StringBuffer result = new StringBuffer(128);
		for (int i = 0; i < b.length; i++) {
			// java输出byte时会出现负数，因为最高位是符号位。处理如下：
			result.append(byteToHexString(b[i]));
		}
		return result.toString();
	}

	private static String byteToHexString(byte b) {
		int n = b;
		if (n < 0) {
			// For example, -86 becomes 170, which gives high 10 and low 10, so the result is "aa".
			n = 256 + n;
		}
		int high = n / HEX_NUM;
		int low = n % HEX_NUM;
		return (new StringBuilder(String.valueOf(HEX_DIGITS[high])))
				.append(HEX_DIGITS[low]).toString();
	}

}
