/*
 * Checks a fresh start: the application object is an AppContextWithMap, WelcomeActivity starts
 * GuideActivity, and the welcome screen is finishing afterwards.
 */
package com.dranefen.kaidianbao;

import static org.junit.Assert.assertTrue;

import com.dranefen.kaidianbao.server.StandInServer;
import com.dranefen.kaidianbao.ui.WelcomeActivity;
import com.dranefen.kaidianbao.ui.user.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {

	@Test
	public void freshInstallOpensTheWelcomeScreenThenTheGuide() throws Exception {
		StandInServer server = StandInServer.start();
		// The server is stopped in finally, so a failed assertion does not leave it running.
		try {
			assertTrue(RuntimeEnvironment.getApplication() instanceof AppContextWithMap);
			WelcomeActivity welcome = Screens.open(WelcomeActivity.class);
			Screens.follow(welcome, GuideActivity.class);
			assertTrue(welcome.isFinishing());
		} finally {
			server.stop();
		}
	}
}
