package cn.ixritia.mmi.online.framework.util;

import java.math.BigDecimal;

public class DoubleUtil {

	/** 四舍五入保留 scale 位小数 */
	public static Double praseDouble(double value, int scale) {
		return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
