/*
 * Pins the input rules of RegularHelper with cases on each rule's edges. A mobile number must be
 * eleven digits with a leading 1, a password must be six to sixteen letters or digits, and a name
 * must be two to five Chinese characters.
 */
package com.dranefen.kaidianbao.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The Config below sets a plain Application, so the app's own application class is not started for
 * these checks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RegularHelperTest {

	@Test
	public void mobileNumberIsElevenDigitsStartingWithOne() {
		assertTrue(RegularHelper.isMobileNO("13800138000"));
		assertFalse(RegularHelper.isMobileNO("23800138000"));
		assertFalse(RegularHelper.isMobileNO("1380013800"));
		assertFalse(RegularHelper.isMobileNO("138 0013 8000"));
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		assertTrue(RegularHelper.isValidPassword("abc123"));
		// Sixteen characters is the upper edge and passes; the seventeen-character case two lines
		// down fails.
		assertTrue(RegularHelper.isValidPassword("abcdefgh12345678"));
		assertFalse(RegularHelper.isValidPassword("abc12"));
		assertFalse(RegularHelper.isValidPassword("abcdefgh123456789"));
		assertFalse(RegularHelper.isValidPassword("abc 123"));
	}

	@Test
	public void holderNameIsTwoToFiveChineseCharacters() {
		assertTrue(RegularHelper.isChinese("张三"));
		assertFalse(RegularHelper.isChinese("张"));
		assertFalse(RegularHelper.isChinese("欧阳司马张三"));
		assertFalse(RegularHelper.isChinese("Zhang"));
	}
}
