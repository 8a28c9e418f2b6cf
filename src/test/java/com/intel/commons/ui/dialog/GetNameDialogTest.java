/*
 * Drives GetNameDialog through DialogDriver. A timer queued before open() types each name into the
 * text field and records the OK button's enabled state and the error message after each one, then
 * the text and the message, and finally clicks OK. The expected lists encode the dialog's rules:
 * OK is disabled for empty or rejected names, isNameValid's message is shown as the error, the
 * name is trimmed, and the hint is added to the message on a second line.
 */
package com.intel.commons.ui.dialog;

import static com.intel.commons.ui.DialogDriver.click;
import static com.intel.commons.ui.DialogDriver.find;
import static com.intel.commons.ui.DialogDriver.whenOpen;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class GetNameDialogTest {
  private final List<Object> seen = new ArrayList<>();

  /**
   * Rejects exactly the name "used", and passes a hint as the last constructor argument.
   */
  private static class UniqueNameDialog extends GetNameDialog {
    UniqueNameDialog(Shell shell, String name) {
      super(shell, "New board", "Enter a name", name, "Replaces the board of this name");
    }

    @Override
    protected String isNameValid(String check) {
      return check.equals("used") ? "The name is used" : null;
    }
  }

  /** Records OK's state and the dialog's messages after typing each name. */
  private void type(GetNameDialog dialog, Shell shell, String... names) {
    // OK is looked up once; the same button is read after every name, so its enabled state follows
    // the validation.
    Button ok = find(shell, Button.class, IDialogConstants.OK_LABEL);
    seen.add(ok.isEnabled());
    seen.add(dialog.getErrorMessage());
    for (String name : names) {
      // The recorded states change after each setText, which shows the dialog validates on every
      // change of the field.
      find(shell, Text.class, null).setText(name);
      seen.add(ok.isEnabled());
      seen.add(dialog.getErrorMessage());
    }
    seen.add(dialog.getText());
    seen.add(dialog.getMessage());
    // Clicking OK closes the dialog, so open returns Window.OK.
    click(ok);
  }

  @Test
  public void okOnlyForANonEmptyName() {
    GetNameDialog dialog = new GetNameDialog(new Shell(Display.getDefault()), "New board", "Enter a name", null, null);
    whenOpen(shell -> type(dialog, shell, "  board  "));
    assertEquals(Window.OK, dialog.open());
    // With no preset, OK starts disabled with no error. After "  board  " it is enabled, the text
    // is trimmed to "board", and the message is the prompt alone because the hint is null.
    assertEquals(Arrays.asList(false, null, true, null, "board", "Enter a name"), seen);
    // the name stays readable once OK has closed the dialog
    assertEquals("board", dialog.getText());
  }

  @Test
  public void aRejectedNameShowsItsErrorAndDisablesOk() {
    GetNameDialog dialog = new UniqueNameDialog(new Shell(Display.getDefault()), "used");
    // The empty name disables OK without an error message, unlike "used", which disables it and
    // shows isNameValid's text.
    whenOpen(shell -> type(dialog, shell, "", "new", "used", "other"));
    assertEquals(Window.OK, dialog.open());
    // preset "used", then "", "new", "used" and "other" typed
    assertEquals(Arrays.asList(false, "The name is used", false, null, true, null, false, "The name is used", true, null,
        "other", "Enter a name\nReplaces the board of this name"), seen);
  }
}
