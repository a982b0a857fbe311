/*
 * Static string checks and two-decimal formatting; isEmpty treats only null and zero length as
 * empty, so a string of spaces counts as text.
 */
package com.common.manage;

import java.text.DecimalFormat;

public class CommFunction {

	//null 与空串都算空
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	//全部是数字
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	//保留两位小数
	public static String getDouble(Double d) {
		return new DecimalFormat("0.00").format(d);
	}
}
