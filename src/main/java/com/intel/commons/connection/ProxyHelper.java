/*
 * Reads and rewrites the HTTP and HTTPS proxy settings held by the Eclipse proxy service. The
 * service is looked up once when the class loads and is shared by all methods; when it is null,
 * getProxy and changeToManualProxy log and return early, so proxySetCommand then yields an empty
 * string. getProxy turns the current settings into a URL-like string, and proxySetCommand builds
 * shell export commands from it. changeToManualProxy copies system proxy values, taken by
 * getSystemProxy from Java system properties or environment variables, into the service's manual
 * entries.
 */
package com.intel.commons.connection;

import com.intel.commons.Activator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.osgi.util.tracker.ServiceTracker;

/**
 * This class helps to set proxy configurations.
 * It uses the eclipse proxy service: {@link IProxyService}.
 */
public class ProxyHelper {
    /**
     * Possible protocols: http and https.
     */
    public enum Protocol {
        HTTP("http", IProxyData.HTTP_PROXY_TYPE),
        HTTPS("https", IProxyData.HTTPS_PROXY_TYPE);

        /**
         * Prefix of the Java system properties read for this protocol, such as http.proxyHost and
         * http.proxyPort.
         */
        private final String name;
        private final String proxyType;

        private Protocol(final String name, final String proxyType) {
            this.name = name;
            this.proxyType = proxyType;
        }
    }

    private static class ProxyWrapper {
        private final String host;
        private final int port;

        private ProxyWrapper(final String host, final int port) {
            this.host = host;
            this.port = port;
        }
    }

    private static final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");
    private static final IProxyService proxyService = getProxyService();
    private static final String PROXY_REGEX = "(.*://)?(.*):(\\d+)";

    /**
     * Private constructor
     */
    private ProxyHelper() {    }

    /**
     * Opens a tracker and returns whatever service it holds at that moment, which can be null; any
     * exception is logged and also yields null.
     */
    private static IProxyService getProxyService() {
        try {
            ServiceTracker<IProxyService, IProxyService> proxyTracker = new ServiceTracker<IProxyService, IProxyService>(
                    Activator.getDefault().getBundle().getBundleContext(),
                    IProxyService.class, null);
            proxyTracker.open();
            return proxyTracker.getService();
        } catch (Exception e) {
            logger.error("Can't compute the proxy service. Error:\n{}", e.getMessage());
            return null;
        }
    }

    /**
     * Convert proxy from system to manual.
     */
    public static void changeToManualProxy() {
        if (proxyService == null) {
            logger.error("Could not retrieve the proxy service, changing to manual proxy settings aborted.");
            return;
        }
        // Settings are already manual when proxies are on and system proxies are off, so nothing
        // is changed.
        if (proxyService.isProxiesEnabled() && (!proxyService.isSystemProxiesEnabled())) {
            return;
        }

        // Both system values are read before the service is switched away from system proxies.
        ProxyWrapper proxyHttp = getSystemProxy(Protocol.HTTP);
        ProxyWrapper proxyHttps = getSystemProxy(Protocol.HTTPS);

        proxyService.setSystemProxiesEnabled(false);
        proxyService.setProxiesEnabled(true);

        try {
            IProxyData[] proxyDatas = proxyService.getProxyData();
            for (IProxyData proxyData : proxyDatas) {
                // Only HTTP and HTTPS entries are rewritten; entries of any other type keep their
                // values.
                switch (proxyData.getType()) {
                case IProxyData.HTTP_PROXY_TYPE:
                    proxyData.setHost(proxyHttp.host);
                    proxyData.setPort(proxyHttp.port);
                    break;
                case IProxyData.HTTPS_PROXY_TYPE:
                    proxyData.setHost(proxyHttps.host);
                    proxyData.setPort(proxyHttps.port);
                    break;
                }
            }

            proxyService.setProxyData(proxyDatas);
        } catch (NumberFormatException | CoreException e) {
            logger.error("Could not compute system proxy port, changing to manual proxy settings aborted. Error:\n{}",
                    e.getMessage());
        }
    }

    /**
     * Compute the proxy value for the specified protocol.
     */
    public static String getProxy(final Protocol protocol) {
        if (proxyService == null) {
            logger.error("Could not retrieve the proxy service, getting proxy aborted.");
            return "";
        }
        if (protocol == null) {
            logger.error("Wrong argument: protocol is null");
            return "";
        }
        if (!proxyService.isProxiesEnabled()) {
            return "";
        }

        String systemHost = System.getProperty(protocol.name + ".proxyHost");
        String systemPortStr = System.getProperty(protocol.name + ".proxyPort");

        if (proxyService.isSystemProxiesEnabled()) {
            if (systemHost == null || systemPortStr == null) {
                logger.error("Could not retrieve system proxy settings, getting {} proxy aborted.", protocol.name);
                return "";
            }

            return systemHost + ":" + systemPortStr;
        }

        IProxyData[] proxyDatas = proxyService.getProxyData();
        for (IProxyData proxyData : proxyDatas) {
            if (!proxyData.getType().equals(protocol.proxyType)) {
                continue;
            }
            String host = proxyData.getHost();
            if (host == null || host.isEmpty()) {
                logger.error("Could not retrieve manual proxy settings, getting HTTP proxy aborted.");
                continue;
            }

            String proxy = host;
            if (systemHost != null && systemHost.matches("http(s)?://" + Pattern.quote(host))) {
                proxy = systemHost;
            }

            int port = proxyData.getPort();
            // Port -1 means no port is set, so none is appended.
            if (port != -1) {
                proxy += ":" + Integer.toString(port);
            }

            if (!proxy.matches("^http(s)?://.*")) {
                proxy = "http://" + proxy;
            }

            return proxy;
        }

        return "";
    }

    /**
     * Get proxy from system properties or environment variables.
     */
    private static ProxyWrapper getSystemProxy(final Protocol protocol) {
        String protocolName = protocol.name.toLowerCase();

        String host = System.getProperty(protocolName + ".proxyHost");
        String portStr = System.getProperty(protocolName + ".proxyPort");

        // Environment variables are consulted only when either system property is missing. The
        // lowercase variable is tried first, and the uppercase one replaces it when the lowercase
        // one is absent or does not fully match the pattern.
        if (host == null || portStr == null) {
            String proxy = System.getenv(protocolName + "_proxy");
            if(proxy == null || !proxy.matches(PROXY_REGEX)) {
                proxy = System.getenv(protocolName.toUpperCase() + "_PROXY");
            }
            if (proxy != null) {
                Pattern pattern = Pattern.compile(PROXY_REGEX);
                Matcher matcher = pattern.matcher(proxy);
                if (matcher.find()) {
                    host = matcher.group(2);
                    portStr = matcher.group(3);
                }
            }
        }

        if(host != null && portStr != null) {
            try {
                int port = Integer.parseInt(portStr);
                return new ProxyWrapper(host, port);
            } catch (NumberFormatException e) {
                logger.error("{} proxy port is not a number but {}", protocol.name, portStr);
            }
        }

        // Host null and port -1 signal that no usable system proxy was found, including the case
        // of a port that is not a number.
        return new ProxyWrapper(null, -1);
    }

    /**
     * HTTPS exports are put in front of the HTTP ones, for example export https_proxy=A; export
     * HTTPS_PROXY=A; export http_proxy=B; export HTTP_PROXY=B; and the result is an empty string
     * when neither proxy is set.
     */
    public static String proxySetCommand() {
        String command = "";
        String proxyHttp = getProxy(Protocol.HTTP);
        if (proxyHttp != null && !proxyHttp.isEmpty()) {
            command = "export http_proxy=" + proxyHttp + "; "
                    + "export HTTP_PROXY=" + proxyHttp + "; "
                    + command;
        }
        String proxyHttps = getProxy(Protocol.HTTPS);
        if (proxyHttps != null && !proxyHttps.isEmpty()) {
            command = "export https_proxy=" + proxyHttps + "; "
                    + "export HTTPS_PROXY=" + proxyHttps + "; "
                    + command;
        }
        return command;
    }

}
