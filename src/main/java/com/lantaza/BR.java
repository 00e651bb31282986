/*
 * Integer ids for binding variable names; DataBinderMapperImpl.InnerBrLookup maps each id back to
 * its name.
 */
package com.lantaza;

public class BR {
  public static final int _all = 0;
  public static final int device = 1;
  public static final int scene = 2;
  public static final int selectModel = 3;
  public static final int viewModel = 4;
}
