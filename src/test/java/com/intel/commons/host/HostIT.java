package com.intel.commons.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the workbench with start.sh and the test bundle (target/test-classes), and reads what HostChecks printed. */
public class HostIT {
  private static final Map<String, String> results = new HashMap<>();
  private static String log;
  /** What a workbench run writes under target/host (proxy settings, perspective): the user's is kept aside meanwhile. */
  private static final String[] STATE = {"configuration/.settings", "workspace"};

  @BeforeClass
  public static void runTheWorkbench() throws Exception {
    for (String state : STATE) {
      move(new File("target/host", state), new File("target/host-kept", state));
    }
    try {
      runAndRead();
    } finally {
      // a later ./start.sh must not pick up the proxies and the perspective that HostChecks set
      for (String state : STATE) {
        FileUtils.deleteDirectory(new File("target/host", state));
        move(new File("target/host-kept", state), new File("target/host", state));
      }
      FileUtils.deleteDirectory(new File("target/host-kept"));
    }
  }

  /** Moves a folder unless it is missing or its target exists (a run stopped before putting the state back left it). */
  private static void move(File from, File to) throws IOException {
    if (from.exists() && !to.exists()) {
      FileUtils.moveDirectory(from, to);
    }
  }

  private static void runAndRead() throws Exception {
    File output = new File("target/host-test.log");
    ProcessBuilder builder = new ProcessBuilder("bash", "start.sh", "target/test-classes");
    builder.redirectErrorStream(true).redirectOutput(output);
    builder.environment().put("NO_BUILD", "1");
    builder.environment().put("HTTPS_PROXY", "http://secure.env.test:9443");
    Process process = builder.start();
    if (!process.waitFor(15, TimeUnit.MINUTES)) {
      process.descendants().forEach(ProcessHandle::destroyForcibly);
      process.destroyForcibly();
    }
    log = Files.readString(output.toPath());
    for (String line : log.split("\n")) {
      if (line.startsWith("RESULT ")) {
        results.put(line.substring(7, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
      }
    }
    assertNull(results.get("error"));
  }

  @Test
  public void startupRunsEveryIStartupContributionAndLogsTheOthers() {
    assertEquals("ran", results.get("startup"));
    assertTrue(log.contains("Call early startup for: com.intel.commons.example"));
    assertTrue(log.contains("Error in startup of: com.intel.commons.host, message: failing on purpose"));
    assertTrue(log.contains("class: com.intel.commons.host.HostChecks$NotStartup does not implement"));
  }

  @Test
  public void perspectivesAreSwitchedAndUnknownIdsLogged() {
    assertEquals("true", results.get("java"));
    assertEquals("true false", results.get("debug"));
    // there is no C/C++ perspective without CDT: the Debug perspective stays
    assertEquals("false true", results.get("c"));
    assertTrue(log.contains("Perspective with id org.eclipse.cdt.ui.CPerspective does not exist."));
    assertTrue(log.contains("the perspective id is null or empty"));
  }

  @Test
  public void proxiesComeFromTheProxyService() {
    assertEquals("[][][]", results.get("disabled"));
    assertEquals("[http://proxy.test:8080][http://secure.test:8443][]", results.get("manual"));
    assertEquals("export https_proxy=http://secure.test:8443; export HTTPS_PROXY=http://secure.test:8443; "
        + "export http_proxy=http://proxy.test:8080; export HTTP_PROXY=http://proxy.test:8080; ", results.get("command"));
    assertEquals("[system.test:3128]", results.get("system"));
    assertEquals("true false[http://system.test:3128][http://secure.env.test:9443]", results.get("changed"));
  }
}
