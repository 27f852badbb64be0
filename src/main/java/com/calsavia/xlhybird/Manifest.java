/*
 * Holds the app's custom permission name strings as constants in a nested permission class.
 */
package com.calsavia.xlhybird;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.calsavia.xlhybird.permission.C2D_MESSAGE";

    public static final String MESSAGE = "com.calsavia.xlhybird.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.calsavia.xlhybird.permission.MIPUSH_RECEIVE";
  }
}
