package com.intel.commons.ui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/** Works a dialog the way a user does, while its open() blocks the test. */
public class DialogDriver {

  /** Runs the action on the newest shell once the dialog that is about to open is shown. */
  public static void whenOpen(Consumer<Shell> action) {
    Display.getDefault().timerExec(300, () -> {
      Shell[] shells = Display.getDefault().getShells();
      action.accept(shells[shells.length - 1]);
    });
  }

  /** Presses Enter, for native dialogs that have no SWT widgets. */
  public static void pressEnterWhenOpen() {
    Display.getDefault().timerExec(300, () -> {
      for (int type : new int[] {SWT.KeyDown, SWT.KeyUp}) {
        Event event = new Event();
        event.type = type;
        event.keyCode = SWT.CR;
        event.character = '\r';
        Display.getDefault().post(event);
      }
    });
  }

  @SuppressWarnings("unchecked")
  public static <T extends Control> T find(Composite parent, Class<T> type, String text) {
    for (Control child : parent.getChildren()) {
      if (type.isInstance(child) && (text == null || text.equals(child instanceof Button ? ((Button) child).getText() : null))) {
        return (T) child;
      }
      if (child instanceof Composite) {
        T found = find((Composite) child, type, text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  /** Clicks a button; a check box changes its state first, as a click does. */
  public static void click(Button button) {
    if ((button.getStyle() & SWT.CHECK) != 0) {
      button.setSelection(!button.getSelection());
    }
    button.notifyListeners(SWT.Selection, new Event());
  }

  /** Runs the event loop until the condition holds, for work done by other threads. */
  public static void runUntil(java.util.function.BooleanSupplier condition) {
    Display display = Display.getDefault();
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        display.timerExec(50, () -> { });
        display.sleep();
      }
    }
  }
}
