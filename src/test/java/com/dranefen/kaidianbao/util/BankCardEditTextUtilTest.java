/*
 * Checks that BankCardEditTextUtil's watcher groups digits into fours, keeps the cursor after them
 * as they are typed, and regroups after a separator is deleted or text is set at once.
 */
package com.dranefen.kaidianbao.util;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BankCardEditTextUtilTest {

	@Test
	public void groupsDigitsByFourAndDeletingASeparatorDeletesTheDigitBeforeIt() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		BankCardEditTextUtil.bankCardNumAddSpace(edit);
		for (char c : "62220000111".toCharArray()) {
			// Inserts at the cursor, one character at a time, like typing.
			edit.getText().insert(edit.getSelectionEnd(), String.valueOf(c));
		}
		assertEquals("6222 0000 111", edit.getText().toString());
		// 11 digits plus 2 spaces put the cursor at 13.
		assertEquals(13, edit.getSelectionEnd());

		edit.setSelection(5);
		// Deleting the space also removes the 2 before it, leaving 6220000111 regrouped and the
		// cursor at 3.
		edit.getText().delete(4, 5);
		assertEquals("6220 0001 11", edit.getText().toString());
		assertEquals(3, edit.getSelectionEnd());

		edit.setText("6222000011112222");
		assertEquals("6222 0000 1111 2222", edit.getText().toString());
	}
}
