/*
 * Checks formatPrice reads and writes "." as the decimal point under a German default locale;
 * finally restores the previous default.
 */
package com.dranefen.kaidianbao.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class StringUtilTest {
	@Test
	public void formatPriceKeepsTheDecimalPointWhateverTheDeviceLocale() {
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1234.5", StringUtil.formatPrice("1,234.50"));
		} finally {
			Locale.setDefault(before);
		}
	}
}
