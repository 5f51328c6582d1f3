/*
 * Checks PictureUtil.cutPic: a decodable photo yields a smaller copy in the temp image dir, a path
 * already there comes back unchanged, and so does a file that can't be decoded.
 */
package com.dranefen.kaidianbao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dranefen.kaidianbao.helper.BitmapManager;
import com.dranefen.kaidianbao.helper.FileManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cutPicMakesAReducedCopyForUploadAndKeepsUndecodablePaths() throws Exception {
		File photo = tmp.newFile("photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// Native graphics mode makes this a real 2000 by 1500 JPEG that can be decoded.
		Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		String copy = PictureUtil.cutPic(photo.getPath());
		assertNotEquals(photo.getPath(), copy);
		assertTrue(copy.startsWith(FileManager.manager.tempImageDir()));
		// The copy's height is reduced from 1500 to 640.
		assertEquals(640, BitmapManager.decodeFile(copy).getHeight());
		assertEquals(copy, PictureUtil.cutPic(copy));

		// An empty file named like a JPEG cannot be decoded.
		File text = tmp.newFile("note.jpg");
		assertEquals(text.getPath(), PictureUtil.cutPic(text.getPath()));
	}
}
