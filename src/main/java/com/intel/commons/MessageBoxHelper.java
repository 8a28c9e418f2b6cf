package com.intel.commons;

import com.intel.commons.ui.UIHelper;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This class provides methods to create system message boxes.
 *
 */
public class MessageBoxHelper {
	/**
	 * This bit is OR-ed into the ConfirmMessageBox result when the checkbox was ticked. Callers
	 * must test for it with & before comparing the result to a button style.
	 */
	public final static int RememberMyDecisionStyle  = 1 << 14;

  /**
   * This creates a error message box with specified title and message.
   *
   * @param title The title for the message box.
   * @param message The message text for the message box.
   * @param shell The parent shell for the message box.
   *
   * @return The user choice.
   */
  public static int createErrorMessageBox(String title, String message, Shell shell) {
    return createMessageBox(title, message, shell, SWT.OK | SWT.ICON_ERROR);
  }// public static int createErrorMessageBox(String title, String message, Shell shell) { ...

  /**
   * This creates a message box with specified title and message.
   *
   * @param title The title for the message box.
   * @param message The message text for the message box.
   * @param shell The parent shell for the message box.
   * @param style The style of the message box.
   *
   * @return The user choice.
   */
  public static int createMessageBox(String title, String message, Shell shell, int style) {
    MessageBox messageBox = new MessageBox(shell,style);
    messageBox.setText(title);
    messageBox.setMessage(message);

    Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");
    // The message is logged at debug level before the box opens.
    logger.debug("Opening message box with title {} and message:\n{}", title, message);
    return messageBox.open();
  }// public static int createMessageBox(String title, String message, Shell shell, int style) { ...

  /**
   * This creates a message box with specified title and message.
   *
   * @param title The title for the message box.
   * @param message The message text for the message box.
   * @param terminalText The terminal text.
   * @param shell The parent shell for the message box.
   * @param style The style of the message box.
   */
  public static void createMessageBoxWithTerminalTextField(String title, String message,
                                                           String terminalText, Shell shell, int style) {
    MessageBoxWithTerminalTextField dialog = new MessageBoxWithTerminalTextField(shell, title, message,
                                                                                 terminalText, style);
    dialog.open();
  }// public static void createMessageBoxWithTerminalTextField(String title, String message, String terminalText, Shell shell, int style) { ...

  /**
   * This creates a message box with specified title and message from non ui thread.
   *
   * @param title The title for the message box.
   * @param message The message text for the message box.
   * @param style The style of the message box.
   *
   * @return The user choice.
   */
  public static int createMessageBoxFromNonUiThread(final String title, final String message, final int style) {
    // A one-element array is used because the anonymous Runnable can capture only final locals.
    // syncExec returns only after run has finished, so result[0] is set by the time it is read.
    final int[] result = new int[1];
    UIHelper.getDisplay().syncExec(new Runnable()	{
      public void run() {
        result[0] = createMessageBox(title, message, UIHelper.getShell(),style);
      }
    });
    return result[0];
  }// public static int  createMessageBoxFromNonUiThread(final String title, final String message, final int style) { ...

  /**
   * This creates a message box with specified title and message from non ui thread.
   *
   * @param title The title for the message box.
   * @param message The message text for the message box.
   * @param terminalText The terminal text.
   * @param style The style of the message box.
   */
  public static void createMessageBoxFromNonUiThreadWithTerminalTextField(final String title, final String message, final String terminalText, final int style) {
    // syncExec keeps the calling thread waiting until the runnable has returned.
    UIHelper.getDisplay().syncExec(new Runnable()	{
      public void run() {
        createMessageBoxWithTerminalTextField(title, message, terminalText, UIHelper.getShell(), style);
      }
    });
  }// public static void  createMessageBoxFromNonUiThreadWithTerminalTextField(final String title, final String message, final String terminalText, final int style) { ...

  /**
   * This message box shows a yes and no button.
   * The returned result is the style of the button pushed.
   *
   * */
  public static class ConfirmMessageBox extends MessageDialog {
    private boolean withRememberMyDecision = false;
    /**
     * This flag is written by the checkbox listener and read in open after the dialog has closed.
     */
    boolean         rememberMyDecisionSet  = false;
    private int     dialogStyle = 0;
    
    /**
     * This message box shows a yes and no button.
     * The returned result is the style of the button pushed.
     *
     * @param parentShell This is the messageboxes parent shell.
     * @param title This is the message boxes title.
     * @param message This is the message text.
     * @param withRememberMyDecision True if the dialog should have a check box 'remember my decision', false if not.
     */
    public ConfirmMessageBox(Shell parentShell, String title, String message, int style, boolean withRememberMyDecision) {
      // getButtonLabels is static because it runs inside the super call, before the instance
      // exists. The default button is index 0, which is Yes or OK.
      super(parentShell, title, null, message, style, getButtonLabels(style),0);
      this.dialogStyle = style;
      this.withRememberMyDecision = withRememberMyDecision;
    }// public ConfirmMessageBox(Shell parentShell, String title, String message, int style, boolean withRememberMyDecision) { ...
    
    @Override
    public int open() {
      // super.open returns the index of the pressed button. Index 0 maps to Yes or OK; any other
      // value maps to No or Cancel, depending on the style bits.
      int result = super.open();
      int resultStyle = 0;
      if(result == 0) {
        if((dialogStyle & SWT.YES) == SWT.YES) {
          resultStyle = SWT.YES;
        }else {
          resultStyle = SWT.OK;
        }
      } else {
        if((dialogStyle & SWT.NO) == SWT.NO) {
          resultStyle = SWT.NO;
        } else{
          resultStyle = SWT.CANCEL;
        }
      }
      if(rememberMyDecisionSet) {
        resultStyle = resultStyle | MessageBoxHelper.RememberMyDecisionStyle;
      }
      return resultStyle;
    }// public int open() {
    
    private static String[] getButtonLabels(int style) {
      LinkedList<String> labels = new LinkedList<String>();
      // Yes and No are shown only when both bits are set, and any OK or CANCEL bits are then
      // ignored. Example: SWT.OK | SWT.CANCEL gives the labels OK and Cancel.
      if((style & (SWT.YES | SWT.NO)) == (SWT.YES | SWT.NO)) {
        labels.add(IDialogConstants.YES_LABEL);
        labels.add(IDialogConstants.NO_LABEL);
      } else{
        if((style & SWT.OK) == SWT.OK) {
          labels.add(IDialogConstants.OK_LABEL);          
        }
        if((style & SWT.CANCEL) == SWT.CANCEL) {
          labels.add(IDialogConstants.CANCEL_LABEL);          
        }
      }
      return labels.toArray(new String[0]);
    }// private static String[] getButtonLabels(int style) { ...
    
    /**
     * Without the checkbox, parent is returned so that a control is always handed back.
     */
    protected Control createCustomArea(Composite parent) {
      if (this.withRememberMyDecision) {
        final Button rememberMyDecision = new Button(parent,SWT.CHECK);
        rememberMyDecision.addSelectionListener(new SelectionAdapter() {
          @Override
          public void widgetSelected(SelectionEvent e) {
            // The flag follows every toggle, so unticking the box before closing clears it.
            if(rememberMyDecision.getSelection()) {
              rememberMyDecisionSet = true;
            } else {
              rememberMyDecisionSet = false;
            }
            super.widgetSelected(e);
          }// public void widgetSelected(SelectionEvent e) { ...
        });
        rememberMyDecision.setText("Remember my decision");
        return rememberMyDecision;
      } else {
        return parent;
      }
    }// protected Control createCustomArea(Composite parent) { ...
  }// public static class ConfirmMessageBox extends MessageDialog { ...
  
  /**
   * This message box shows a terminal text field.
   * 
   * */
  public static class MessageBoxWithTerminalTextField extends MessageDialog {
    private String terminalText;
    
    /**
     * This message box shows a terminal text field.
     * 
     * @param parentShell This is the messageboxes parent shell.
     * @param title This is the message boxes title.
     * @param message This is the message text.
     * @param terminalText This is the text to show in the terminal view. 
     */
    public MessageBoxWithTerminalTextField(Shell parentShell, String title, String message, String terminalText, int style) {
      // Only an OK button is shown. The style is passed on as the MessageDialog image type.
      super(parentShell, title, null, message, style, new String[] { IDialogConstants.OK_LABEL },0);
      this.terminalText = terminalText;
    }
    
    protected Control createCustomArea(Composite parent) {
      // terminalText must not be null, because SWT's setText rejects null.
      final Text text = new Text(parent,SWT.MULTI);
      text.setText(this.terminalText);
      text.setEditable(false);

      // The font comes from JFace's shared registry, so it is created once and not on each call.
      FontRegistry fontReg = JFaceResources.getFontRegistry();
      fontReg.put("terminalFont", new FontData[] { new FontData("Terminal", 9, SWT.NORMAL)});
      text.setFont(fontReg.get("terminalFont"));
      return text;
    }// protected Control createCustomArea(Composite parent) { ...
  }// public static class MessageBoxWithTerminalTextField extends MessageDialog { ...
}// public class MessageBoxHelper { ...
