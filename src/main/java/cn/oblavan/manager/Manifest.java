package cn.oblavan.manager;

/**
 * Wrapper class for the application's manifest permissions.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Custom permission name, prefixed with the manager2 application id.
     */
    public static final String JPUSH_MESSAGE = "cn.oblavan.manager2.permission.JPUSH_MESSAGE";
  }
}
