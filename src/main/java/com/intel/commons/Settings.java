package com.intel.commons;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is a singleton, which means there exist one instance at runtime.
 * It reads all setting from the settings file and provide the ability to access
 * them via methods like isSet().
 *
 */
public class Settings {

  /**
   * Created on the first getInstance call. The file is read only once, so later edits to it are
   * not seen.
   */
  private static Settings instance = null;
  private static final String SettingsName = "settings.properties";
  private Properties settings = new Properties();
  private Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

  private Settings() {
    readSettings();
  }// private Settings() { ...

  /**
   * This method create a singleton instance and return this instance.
   *
   * @return The Settings instance.
   */
  public static Settings getInstance() {
    if(instance == null) {
      instance = new Settings();
    }
    return instance;
  }// public static Settings getInstance() { ...

  private void readSettings(){
    // If INSTALL_DIR is null, the file name is resolved against the working directory.
    File settingsFile = new File(IConstants.INSTALL_DIR,SettingsName);
    // A missing file leaves the settings empty, so lookups fall back to the environment only.
    if(settingsFile.exists()) {
      BufferedInputStream is = null;
      // Load errors are logged, not thrown, so the constructor always completes.
      try {
        is = new BufferedInputStream (new FileInputStream(settingsFile));
        settings.load(is);
      } catch (Exception e) {
        logger.error("Could not load settings file {}:\n{}", settingsFile.getAbsolutePath(), e.getMessage());
      } finally {
        try {
          if(is != null) {
            is.close();
          }
        } catch (IOException e) {
          logger.error("Could not close settings input stream from {}:\n{}", settingsFile.getAbsolutePath(), e.getMessage());
        }
      }
    }
  }// private void readSettings(){ ...

  /**
   * This method checks if the settings contain the given name with value 1 or true,
   * or if an environment variable with this name exists.
   *
   * @param name  The name of the setting.
   *
   * @return true if the setting has value 1 or true or the environment variable exists, false otherwise.
   */
  public boolean isSet(String name) {
    if (settings.containsKey(name)) {
      String settingValue = settings.getProperty(name);
      // Only "1" or "true" in any case counts; "yes" or "on" do not.
      if(settingValue.equals("1") || settingValue.equalsIgnoreCase("true")) {
        return true;
      }
    }
    // Any environment variable with this name counts as set, even with the value "0" or an empty
    // value.
    if(System.getenv(name) != null) {
      return true;
    }
    return false;
  }// public boolean isSet(String name) { ...

  /**
   * This method checks if the settings or the environment contain the given name.
   *
   * @param name  The name of the setting.
   *
   * @return true if the settings or the environment contain name, false otherwise.
   */
  public boolean containsKey(String name) {
    if (!settings.containsKey(name) && System.getenv(name) == null) {
      return false;
    }
    return true;
  }// public boolean containsKey(String name) { ...

  /**
   * This method returns the value stored for the given name. An environment variable with this name takes precedence
   * over the settings file. If no value is found for this name it returns the given default value.
   *
   * @param name  The name of the value to return.
   * @param defaultValue  The default value, which will be returned if name not found.
   *
   * @return The value for name or the default value if name not found in settings.
   */
  public String getString (String name, String defaultValue) {
    // Here the environment wins over the file. An empty environment value is returned as it is.
    String environmentVariable = System.getenv(name);
    if(environmentVariable != null) {
      return environmentVariable;
    }

    if (settings.containsKey(name)) {
      return settings.getProperty(name);
    }
    return defaultValue;
  }// public String getString(String name, String defaultValue) { ...

  /**
   * This method returns the value stored for the given name. If no value is found for this name it returns the given default value, which is
   * in this case null.
   *
   * @param name  The name of the value to return.
   *
   * @return The value for name or null if name not found in settings.
   */
  public String getString (String name) {
    return getString(name,null);
  }// public String getString(String name) { ...


  /**
   * This method returns the value stored for the given name. If no value is found for this name it returns the given default value.
   * If the setting was found, it try to convert it to a number, if this fails the given default value will be returned.
   *
   * @param name  The name of the value to return.
   * @param defaultValue  The default value, which will be returned if name not found.
   *
   * @return The value for name or the default value if name not found or not a number.
   */
  public long getLong (String name, long defaultValue) {
    String setting = getString(name);
    if(setting != null) {
      try {
        // This goes through getString, so an environment value takes precedence. Example: "42"
        // parses, while "0x10" or " 42" logs an error and returns defaultValue.
        return Long.parseLong(setting);
      } catch (Exception e) {
        logger.error("Could not convert the setting {} into a long value:\n{}", setting, e.getMessage());
      }
    }
    return defaultValue;
  }// public long getLong (String name, long defaultValue) { ...
}// public class Settings { ...
