/*
 * A JFace title-area dialog asks for one name in a bordered text field and enables OK only while
 * the trimmed entry is non-empty and isNameValid returns no error. Every edit reruns
 * validateContent, which first resets the message area to the default message and optional
 * warning. On OK the trimmed text is stored, so getText still answers after the widgets are
 * disposed.
 */
package com.intel.commons.ui.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GetNameDialog extends TitleAreaDialog {

    private final String title;
    private final String defaultMessage;
    private final String warning;
    private final String name;

    private Text textName = null;
    private String enteredName = "";

    public GetNameDialog(final Shell parentShell, final String title, final String message, final String name, final String warning) {
        super(parentShell);
        setHelpAvailable(false);
        this.title = (title == null ? "" : title);
        defaultMessage = (message == null ? "" : message);
        this.name = name;
        this.warning = warning;
    }

    /**
     * Subclasses override this to return an error message for a non-empty trimmed name, or null to
     * accept it; this base version accepts every name.
     */
    protected String isNameValid(final String check) {
        return null;
    }

    @Override
    public void create() {
        super.create();

        setTitle(title);
        // Runs after super.create so the OK button and text field exist; an empty or null initial
        // name leaves OK disabled from the start.
        validateContent();
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(title);
    }

    /**
     * Returns an empty string before the dialog area is built. Once the text widget has been
     * disposed, returns the name that OK was pressed with, or an empty string if it was not.
     */
    public String getText() {
        if ((textName == null) || textName.isDisposed()) {
            return enteredName;
        } else {
            return textName.getText().trim();
        }
    }

    @Override
    protected void okPressed() {
        // Read before super.okPressed closes the dialog and disposes the text field, after which
        // getText returns this stored value.
        enteredName = getText();
        super.okPressed();
    }

    protected void validateContent() {
        final Button okButton = getButton(IDialogConstants.OK_ID);
        // Clears any earlier error so the default message shows again once the new entry passes.
        setErrorMessage(null);
        setMessage(getDefaultMessage(), getMessageIcon());

        String name = getText();
        // Whitespace-only input trims to empty, so "  " disables OK without calling isNameValid or
        // showing an error.
        if (name.isEmpty()) {
            okButton.setEnabled(false);
            return;
        }
        String error = isNameValid(name);
        setErrorMessage(error);
        okButton.setEnabled(error == null);
    }

    protected void addNameSelection(final Composite parent) {
        final Group group = new Group(parent, SWT.NULL);
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        group.setLayout(new GridLayout());
        group.setText("Name");

        textName = new Text(group, SWT.BORDER);
        textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (this.name != null) {
            textName.setText(this.name);
        }
        // Selecting the prefilled name lets the first keystroke replace it.
        textName.selectAll();
        textName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent e) {
                validateContent();
            }
        });
    }

    protected int getMessageIcon() {
        return (warning == null) ? IMessageProvider.NONE : IMessageProvider.WARNING;
    }

    public String getDefaultMessage() {
        // Message "Enter name" with warning "Exists" gives "Enter name\nExists", shown with the
        // warning icon.
        return defaultMessage + ((warning == null) ? "" : "\n" + warning);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super.createDialogArea(parent);
        addNameSelection(container);
        return container;
    }

}
