package com.intel.commons;

/**
 * this class is a tuple of regex and replacement text.
 *
 */
public class Regexpair {
  /**
   * Both fields are public and mutable; either may be null.
   */
  public String regex;
  public String replacement;

  public Regexpair(String regex, String replacement)
  {
    this.regex = regex;
    this.replacement = replacement;
  }// public Regexpair(String regex, String replacement) { ...
}// public class Regexpair { ...
