/*
 * Holds shared constants: platform flags derived from the os.name property, and install and
 * debug-settings paths obtained through Commands.getEnvPath, all evaluated once when the interface
 * initializes.
 */
package com.intel.commons;

/**
 * This interface includes different constants used by eclipse plug-ins.
 */
public interface IConstants {
  /**
   * An absent os.name yields an empty string, which leaves every OS flag below false.
   */
  public static final String OS_NAME         = System.getProperty("os.name") != null? System.getProperty("os.name") : "";
  public static final boolean OS_IS_WINDOWS  = OS_NAME.toLowerCase().contains("win");
  public static final boolean OS_IS_MAC      = OS_NAME.toLowerCase().contains("mac");
  public static final boolean OS_IS_LINUX    = OS_NAME.toLowerCase().contains("linux");

  public static final String
    INSTALL_DIR = Commands.getEnvPath("INSTALL_DIR");
  public static final String
    PATH_ECLIPSE_DBG_SETTINGS_FILE = Commands.getEnvPath("ECLIPSE_DBG_SETTINGS_FILE");

  public static final String PLUGIN_NAME               = "Intel ISSM";
  public static final String ISS_MCU_DEFAULT_LAUNCH_CONFIG = "com.intel.iss.mcu.ide.launch.default";
} // public interface IConstants { ...
