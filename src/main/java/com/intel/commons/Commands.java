package com.intel.commons;

/**
 * This class encapsulates static methods to query the environment of the running product.
 */
public class Commands {

  /**
   * Returns the path named by the given environment variable.
   *
   * @param name The name of the environment variable.
   *
   * @return The path, or null if the environment variable is not set.
   */
  public static String getEnvPath(String name) {
    return System.getenv(name);
  }// public static String getEnvPath(String name) { ...
}// public class Commands { ...
