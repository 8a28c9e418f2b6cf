/*
 * Runs as an Eclipse early-startup hook that finds every configuration element contributed to the
 * com.intel.commons.startup extension point, instantiates the class each element names, and calls
 * earlyStartup on those that implement IStartup. Each contribution is handled on its own: creation
 * failures and exceptions thrown by a contribution are logged, and the loop moves on to the next
 * element.
 */
package com.intel.commons;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IStartup;

/*
 * This is the starter for activating all plugins.
 * This starter calls the early starters of the appropriate plugins.
 *
 */
public class StartupManager implements IStartup {
  /**
   * This is the identifier of the StartupManager extension.
   */
  public final static String STARTUP_EXTENSION_ID = "com.intel.commons.startup";

  protected static final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

  /**
   * Logs the contributor's package, then delegates only when the object is an IStartup; any other
   * object is logged as unsupported and skipped.
   */
  private void callStartupOfSupported(Object classObject) {
    String packageName = classObject.getClass().getPackage().getName();
    logger.info("Call early startup for: " + packageName);

    if (classObject instanceof IStartup) {
      try {
        ((IStartup) classObject).earlyStartup();
      } catch (Exception e) {
        logger.error("Error in startup of: " + packageName + ", message: " + e.getMessage());
      }
    } else {
      logger.error("Could not call early startup for package: " + packageName + ", class: "
          + classObject.getClass().getName() + " does not implement any of the supported interfaces.");
    }
  }// private void callStartupOfSupported(Object classObject) { ...

  @Override
  public void earlyStartup() {
    IExtensionRegistry registry = Platform.getExtensionRegistry();
    // With a null registry no contribution runs, and the failure is logged once.
    if (registry != null) {
      IConfigurationElement[] configurationElements = registry.getConfigurationElementsFor(STARTUP_EXTENSION_ID);
      for(IConfigurationElement element : configurationElements) {
        try {
          // Instantiates the class named by the element's class attribute; a CoreException here
          // skips only this element.
          Object classObject = element.createExecutableExtension("class");
          callStartupOfSupported(classObject);
        } catch (CoreException e) {
          logger.error("Could not create executable extension:\n{}", e.getMessage());
        }
      }
    } else {
      logger.error("Could not get Extension registry to call early startups");
    }
  }// public void earlyStartup() { ...
}// public class StartupManager implements IStartup { ...
