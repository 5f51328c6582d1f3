/*
 * Installs a TextWatcher whose own edits re-enter it; the watcher stops once the text is already
 * grouped.
 */
package com.dranefen.kaidianbao.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups a card number as it is typed into blocks of four digits ("6222 0000 1111 2222"), keeping
 * the cursor after the same digit. Deleting a separator deletes the digit before it.
 */
public class BankCardEditTextUtil {

	public static void bankCardNumAddSpace(final EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {
			private int deleteAt = -1;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				boolean spaceDeleted = count == 1 && after == 0 && s.charAt(start) == ' ';
				// Deleting the space at index 4 of "6222 0" sets deleteAt to 3; a space at index 0
				// or any other edit leaves it at -1.
				deleteAt = spaceDeleted && start > 0 ? start - 1 : -1;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int cursor = editText.getSelectionEnd() < 0 ? s.length() : editText.getSelectionEnd();
				if (deleteAt >= 0 && deleteAt < s.length()) {
					int at = deleteAt;
					// Cleared before the delete, since the delete re-enters this method, which
					// then only regroups.
					deleteAt = -1;
					s.delete(at, at + 1);
					return;
				}
				String digits = s.toString().replace(" ", "");
				StringBuilder formatted = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						formatted.append(' ');
					}
					formatted.append(digits.charAt(i));
				}
				if (formatted.toString().equals(s.toString())) {
					return;
				}
				int digitsBefore = s.subSequence(0, Math.min(cursor, s.length())).toString().replace(" ", "").length();
				s.replace(0, s.length(), formatted);
				// Adds one space per full block before the cursor: 5 digits before gives 5 +
				// (5-1)/4 = 6, just after "1234 5"; 4 digits stay at 4, before the space.
				editText.setSelection(digitsBefore + (digitsBefore > 0 ? (digitsBefore - 1) / 4 : 0));
			}
		});
	}
}
