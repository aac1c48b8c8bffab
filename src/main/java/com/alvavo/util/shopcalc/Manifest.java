/*
 * Holds the C2D_MESSAGE permission name as a string constant.
 */
package com.alvavo.util.shopcalc;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE =
      "com.alvavo.util.shopcalc.permission.C2D_MESSAGE";
  }
}
