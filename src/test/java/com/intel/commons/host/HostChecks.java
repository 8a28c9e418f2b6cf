/*
 * Runs checks inside a live workbench and prints each outcome as a "RESULT name=value" line on
 * standard output. earlyStartup records that it ran, then switches perspectives on the UI thread
 * through syncExec. It then sets the proxy service to several modes and prints what ProxyHelper
 * reports in each. Any exception is printed under the name error, and the workbench close is
 * queued in finally, so the run ends even when a check fails.
 */
package com.intel.commons.host;

import com.intel.commons.Activator;
import com.intel.commons.PerspectiveSwitcher;
import com.intel.commons.connection.ProxyHelper;
import com.intel.commons.connection.ProxyHelper.Protocol;

import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * Runs in the workbench that start.sh starts with target/test-classes as a bundle: StartupManager calls it as a
 * contribution to com.intel.commons.startup. It prints "RESULT name=value" lines for HostIT, then closes the workbench.
 */
public class HostChecks implements IStartup {

  /**
   * Implements no interface, unlike FailingStartup and HostChecks.
   */
  public static class NotStartup {
  }

  /**
   * Throws from earlyStartup on every call.
   */
  public static class FailingStartup implements IStartup {
    public void earlyStartup() {
      throw new IllegalStateException("failing on purpose");
    }
  }

  private static void result(String name, Object value) {
    System.out.println("RESULT " + name + "=" + value);
  }

  @Override
  public void earlyStartup() {
    Display display = PlatformUI.getWorkbench().getDisplay();
    try {
      result("startup", "ran");
      // Perspective switching works on workbench windows, so it runs on the display thread.
      // syncExec waits for it to finish, so the proxy checks start only afterwards.
      display.syncExec(HostChecks::perspectives);
      proxies();
    } catch (Exception e) {
      result("error", e);
    } finally {
      // asyncExec queues the close on the UI thread instead of closing from inside earlyStartup.
      display.asyncExec(() -> PlatformUI.getWorkbench().close());
    }
  }

  private static void perspectives() {
    PerspectiveSwitcher.switchToJavaPerspective();
    result("java", PerspectiveSwitcher.isJavaPerspectiveShown());
    PerspectiveSwitcher.switchToPerspective("org.eclipse.debug.ui.DebugPerspective");
    // Printing the Java state next to the Debug state shows whether the switch replaced the Java
    // perspective.
    result("debug", PerspectiveSwitcher.isDebugPerspectiveShown() + " " + PerspectiveSwitcher.isJavaPerspectiveShown());
    PerspectiveSwitcher.switchToCPerspective();
    result("c", PerspectiveSwitcher.isCPerspectiveShown() + " " + PerspectiveSwitcher.isDebugPerspectiveShown());
    // The last switch passes a null id and prints nothing.
    PerspectiveSwitcher.switchToPerspective(null);
  }

  /**
   * Concatenates one bracketed ProxyHelper answer per protocol, null included. For example, HTTP,
   * HTTPS and null give three bracket groups, and no protocols give "".
   */
  private static String proxies(Protocol... protocols) {
    String proxies = "";
    for (Protocol protocol : protocols) {
      proxies += "[" + ProxyHelper.getProxy(protocol) + "]";
    }
    return proxies;
  }

  private static void proxies() throws Exception {
    BundleContext context = Activator.getDefault().getBundle().getBundleContext();
    IProxyService service = context.getService(context.getServiceReference(IProxyService.class));
    // With proxies disabled, each query and the set command are printed between brackets.
    service.setProxiesEnabled(false);
    result("disabled", proxies(Protocol.HTTP, Protocol.HTTPS) + "[" + ProxyHelper.proxySetCommand() + "]");

    // System proxies are turned off before proxies are enabled, so the manual data set below is
    // what applies.
    service.setSystemProxiesEnabled(false);
    service.setProxiesEnabled(true);
    IProxyData[] data = service.getProxyData();
    // Entries of the HTTP type get proxy.test:8080; every other type gets secure.test:8443.
    for (IProxyData proxy : data) {
      boolean http = proxy.getType().equals(IProxyData.HTTP_PROXY_TYPE);
      proxy.setHost(http ? "proxy.test" : "secure.test");
      proxy.setPort(http ? 8080 : 8443);
    }
    // The edited entries only reach the service once they are handed back through setProxyData.
    service.setProxyData(data);
    result("manual", proxies(Protocol.HTTP, Protocol.HTTPS, null));
    result("command", ProxyHelper.proxySetCommand());

    service.setSystemProxiesEnabled(true);
    // In system mode the proxy is read from the JVM's http.proxyHost and http.proxyPort
    // properties, set here.
    System.setProperty("http.proxyHost", "system.test");
    System.setProperty("http.proxyPort", "3128");
    result("system", proxies(Protocol.HTTP));

    // from the properties for HTTP (set again: the service rewrites them when its mode changes), from the
    // environment (HTTPS_PROXY) for HTTPS
    service.setProxiesEnabled(false);
    System.setProperty("http.proxyHost", "system.test");
    System.setProperty("http.proxyPort", "3128");
    // Called while proxies are disabled; enabled and system states are printed together with the
    // resulting proxies.
    ProxyHelper.changeToManualProxy();
    result("changed", service.isProxiesEnabled() + " " + service.isSystemProxiesEnabled()
        + proxies(Protocol.HTTP, Protocol.HTTPS));
  }
}
