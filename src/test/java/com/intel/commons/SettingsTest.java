/*
 * Tests Settings against a settings.properties that is written once into IConstants.INSTALL_DIR
 * before any test of the class runs. isSet is expected to be true for the values 1 and TRUE and
 * for a key that is also set in the environment, and false for yes and for a missing key.
 * Environment values are expected to win over the file, and getLong is expected to fall back to
 * its default for non-numeric and missing keys.
 */
package com.intel.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The build sets INSTALL_DIR to target/install and COMMONS_SETTING to "environment". */
public class SettingsTest {

  @BeforeClass
  public static void writeSettings() throws Exception {
    File dir = new File(IConstants.INSTALL_DIR);
    // Creates the install folder, which may not exist yet, before the file is written into it.
    dir.mkdirs();
    Files.writeString(new File(dir, "settings.properties").toPath(),
        "one=1\nyes=TRUE\nno=yes\nCOMMONS_SETTING=file\nname=value\nnumber=42\ntext=0x10\n");
  }

  @Test
  public void readsTheSettingsFileOfTheInstallDirectory() {
    Settings settings = Settings.getInstance();
    assertEquals("value", settings.getString("name"));
    assertEquals(42, settings.getLong("number", -1));
    assertTrue(settings.containsKey("name"));
    assertFalse(settings.containsKey("missing"));
    assertEquals("default", settings.getString("missing", "default"));
    assertEquals(System.getProperty("os.name").toLowerCase().contains("linux"), IConstants.OS_IS_LINUX);
  }

  @Test
  public void isSetOnlyForOneOrTrueOrAnEnvironmentVariable() {
    Settings settings = Settings.getInstance();
    assertTrue(settings.isSet("one"));
    assertTrue(settings.isSet("yes"));
    assertFalse(settings.isSet("no"));
    assertFalse(settings.isSet("missing"));
    // The environment value "environment" is neither 1 nor TRUE, yet isSet is expected to be true
    // because the key is an environment variable.
    assertTrue(settings.isSet("COMMONS_SETTING"));
  }

  @Test
  public void environmentWinsOverTheFile() {
    assertEquals("environment", Settings.getInstance().getString("COMMONS_SETTING"));
    assertTrue(Settings.getInstance().containsKey("COMMONS_SETTING"));
  }

  @Test
  public void getLongGivesTheDefaultForANonNumber() {
    // "0x10" is not accepted as a number here, so the default 7 is expected, the same as for a
    // missing key.
    assertEquals(7, Settings.getInstance().getLong("text", 7));
    assertEquals(7, Settings.getInstance().getLong("missing", 7));
  }
}
