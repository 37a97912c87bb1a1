package com.belmetro.watch;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission names as declared in the manifest. Change the manifest, not this generated class.
   */
  public static final class permission {
    public static final String watch="getui.permission.GetuiService.com.sma.watch";
    public static final String BROADCAST_SMS="android.permission.BROADCAST_SMS";
  }
}
