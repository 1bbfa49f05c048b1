/*
 * Serializable value for one search link: a display title, a type taken from the four int
 * constants, and two ids whose meaning depends on that type.
 */
package com.pelsatra.reader.search;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SearchLink implements Serializable {

  @Retention(RetentionPolicy.SOURCE)
  private @interface LinkType {}

  public static final int DEFAULT = 0;
  public static final int SORT = 1;
  public static final int TAG = 2;
  public static final int AUTHOR = 3;

  public String title;

  public int type;

  public int id1;
  public int id2;
}
