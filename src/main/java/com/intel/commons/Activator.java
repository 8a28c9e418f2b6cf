package com.intel.commons;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The activator of the com.intel.commons bundle. OSGi starts it and it keeps its started instance
 * for {@link #getDefault()}.
 */
public class Activator extends Plugin {

  private static Activator plugin = null;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    plugin = this;
  }// public void start(BundleContext context) throws Exception { ...

  @Override
  public void stop(BundleContext context) throws Exception {
    plugin = null;
    super.stop(context);
  }// public void stop(BundleContext context) throws Exception { ...

  /**
   * @return The started instance, or null while the bundle is not active.
   */
  public static Activator getDefault() {
    return plugin;
  }// public static Activator getDefault() { ...
}// public class Activator extends Plugin { ...
