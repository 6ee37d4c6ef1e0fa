/*
 * Integer ids for data binding variables and properties. _all is 0, and 5 has no entry.
 */
package com.zendabex.student;

public class BR {
  public static final int _all = 0;

  public static final int list = 1;

  public static final int title = 2;

  public static final int selected = 3;

  public static final int item = 4;

  public static final int price = 6;

  public static final int text = 7;

  public static final int imageUrl = 8;
}
