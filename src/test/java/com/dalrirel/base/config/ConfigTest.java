/*
 * Robolectric tests that parse server config text into a SimpleConfig and that bind it so it
 * survives a fresh Config.init. They also check that text missing the port, or containing a line
 * without "=", is rejected and leaves HOST unchanged.
 */
package com.dalrirel.base.config;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void parsesServerConfigAndKeepsItAcrossRestart() throws Exception {
		// Each line is KEY=value: COMP is read as COMPANY_NAME, IMPT as the int IM_PORT, ORGID as
		// an int.
		String text = "HOST=http://127.0.0.1:8080\nCOMP=示例公司\nIMIP=127.0.0.1\nIMPT=5222\nORGID=7";
		com.dalrirel.base.config.Config.SimpleConfig sc = com.dalrirel.base.config.Config.loadConfigFromString(text);
		assertEquals("http://127.0.0.1:8080", sc.HOST);
		assertEquals("示例公司", sc.COMPANY_NAME);
		assertEquals(5222, sc.IM_PORT);
		assertEquals(7, sc.ORGID);
		// The text has no identify line, so only non-null is checked.
		assertNotNull(sc.CONFIG_IDENTIFY);

		assertTrue(com.dalrirel.base.config.Config.bindConfig(text));
		// With HOST cleared first, the next assertion passes only if init restores it from what
		// bindConfig kept.
		com.dalrirel.base.config.Config.HOST = null;
		com.dalrirel.base.config.Config.init(RuntimeEnvironment.getApplication());
		assertEquals("http://127.0.0.1:8080", com.dalrirel.base.config.Config.HOST);
		// This compares through SimpleConfig.equals.
		assertEquals(sc, com.dalrirel.base.config.Config.SimpleConfig.fromCurrentConfig());
	}

	@Test
	public void rejectsConfigWithoutPortOrWithBadLine() {
		// A known HOST value shows whether a rejected bind changed anything.
		com.dalrirel.base.config.Config.HOST = "http://old";
		// Rejected because IMPT is missing.
		assertFalse(com.dalrirel.base.config.Config.bindConfig("HOST=h\nCOMP=c\nIMIP=i"));
		// Rejected because one line has no "=".
		assertFalse(com.dalrirel.base.config.Config.bindConfig("HOST=h\nCOMP=c\nIMIP=i\nIMPT=5222\nno separator"));
		assertEquals("http://old", com.dalrirel.base.config.Config.HOST);
	}
}
