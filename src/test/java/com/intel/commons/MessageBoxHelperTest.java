/*
 * Drives MessageBoxHelper's dialogs from inside the test. Before each call that blocks in open(),
 * a DialogDriver timer is queued that presses Enter or clicks buttons once the dialog is up. A
 * fresh open shell is the parent in each test and is disposed afterwards. The tests cover the
 * returned button codes, boxes requested from a worker thread, and how ConfirmMessageBox maps its
 * buttons and the remember check box onto SWT style bits.
 */
package com.intel.commons;

import static com.intel.commons.ui.DialogDriver.click;
import static com.intel.commons.ui.DialogDriver.find;
import static com.intel.commons.ui.DialogDriver.pressEnterWhenOpen;
import static com.intel.commons.ui.DialogDriver.runUntil;
import static com.intel.commons.ui.DialogDriver.whenOpen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.intel.commons.MessageBoxHelper.ConfirmMessageBox;

import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MessageBoxHelperTest {
  private Shell shell;

  @Before
  public void openShell() {
    shell = new Shell(Display.getDefault());
    shell.open();
  }

  @After
  public void closeShell() {
    shell.dispose();
  }

  @Test
  public void messageBoxesReturnTheButtonPressed() {
    // Native message boxes have no SWT widgets to click, so Enter is posted as key events; the
    // timer must be queued before the blocking call, or nothing would close the box.
    pressEnterWhenOpen();
    assertEquals(SWT.OK, MessageBoxHelper.createErrorMessageBox("Error", "It failed", shell));
    // Enter presses the focused button, which GTK makes the last one
    pressEnterWhenOpen();
    assertEquals(SWT.NO, MessageBoxHelper.createMessageBox("Question", "Go on?", shell, SWT.YES | SWT.NO));
  }

  @Test
  public void boxesFromAWorkerThreadOpenOnTheUiThread() {
    // -1 marks "no result yet"; the expected SWT.OK differs from it, so runUntil can tell when the
    // worker has finished.
    AtomicInteger result = new AtomicInteger(-1);
    pressEnterWhenOpen();
    new Thread(() -> result.set(MessageBoxHelper.createMessageBoxFromNonUiThread("Error", "It failed", SWT.OK))).start();
    // Spins the event loop on this thread so the worker's box can open here and the queued Enter
    // timer can fire.
    runUntil(() -> result.get() != -1);
    assertEquals(SWT.OK, result.get());

    String[] shown = new String[1];
    // Records the text field's content, plus " editable" if it accepts input, so the expected
    // string also requires a read-only field.
    whenOpen(dialog -> {
      Text text = find(dialog, Text.class, null);
      shown[0] = text.getText() + (text.getEditable() ? " editable" : "");
      click(find(dialog, Button.class, IDialogConstants.OK_LABEL));
    });
    Thread worker = new Thread(() -> MessageBoxHelper.createMessageBoxFromNonUiThreadWithTerminalTextField(
        "Build", "The build failed:", "make: *** [all] Error 2", SWT.ICON_ERROR));
    worker.start();
    // The worker returns only after the box has been closed by the OK click, so its end marks the
    // box as done.
    runUntil(() -> !worker.isAlive());
    assertFalse(worker.isAlive());
    assertEquals("make: *** [all] Error 2", shown[0]);
  }

  /**
   * Queues clicks on the buttons with the given labels, in order, then opens the box, which blocks
   * until a click closes it. A check box label listed before a button label is toggled before the
   * box closes, and open's result is returned.
   */
  private int confirm(int style, boolean remember, String... labels) {
    whenOpen(dialog -> {
      for (String label : labels) {
        click(find(dialog, Button.class, label));
      }
    });
    return new ConfirmMessageBox(shell, "Confirm", "Delete it?", style, remember).open();
  }

  @Test
  public void confirmBoxMapsItsButtonsToTheStyle() {
    assertEquals(SWT.YES, confirm(SWT.YES | SWT.NO | SWT.OK, false, IDialogConstants.YES_LABEL));
    assertEquals(SWT.NO, confirm(SWT.YES | SWT.NO, false, IDialogConstants.NO_LABEL));
    assertEquals(SWT.OK, confirm(SWT.OK | SWT.CANCEL, false, IDialogConstants.OK_LABEL));
    assertEquals(SWT.CANCEL, confirm(SWT.OK | SWT.CANCEL, false, IDialogConstants.CANCEL_LABEL));
  }

  @Test
  public void rememberMyDecisionIsOredIntoTheResult() {
    // Ticking the check box and then pressing No is expected to return SWT.NO with the
    // RememberMyDecisionStyle bit ored in.
    assertEquals(SWT.NO | MessageBoxHelper.RememberMyDecisionStyle,
        confirm(SWT.YES | SWT.NO, true, "Remember my decision", IDialogConstants.NO_LABEL));
    // ticked and unticked again
    assertEquals(SWT.OK, confirm(SWT.OK | SWT.CANCEL, true, "Remember my decision", "Remember my decision",
        IDialogConstants.OK_LABEL));
  }
}
