/*
 * Defines the permission name string as a constant nested under a permission class.
 */
package de.velvitra.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = ".permission.C2D_MESSAGE";
  }
}
