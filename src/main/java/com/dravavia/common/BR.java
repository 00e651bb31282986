/*
 * Assigns fixed integer identifiers 0 through 4 to named constants, with _all taking 0.
 */
package com.dravavia.common;

public class BR {
    public static final int _all = 0;
    public static final int device = 1;
    public static final int scene = 2;
    public static final int selectModel = 3;
    public static final int viewModel = 4;
}
