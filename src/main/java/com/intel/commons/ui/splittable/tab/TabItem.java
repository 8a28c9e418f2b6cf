package com.intel.commons.ui.splittable.tab;

import com.intel.commons.ui.IToolbarContribution;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * For creating an new {@link TabItem} the class must be extended. The
 * {@link TabItem#createControl(Composite)} needs to be overwritten
 */
public abstract class TabItem {

    private final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");
    /**
     * Stays null until createControl calls setControl.
     */
    private Control control = null;
    /**
     * Set by the folder holding the item. Null while the item is in no folder.
     */
    private CTabItem ctabitem = null;
    private String text = "";
    private Control toolbar = null;

    private boolean isCloseAble = false;

    /**
     * Create the control contents.
     * 
     * @param parent
     *            the parent of the control
     */
    protected abstract void createControl(Composite parent);

    /**
     * This method is called whenever the tab item is selected.
     */
    protected void selected() {
    }

    /**
     * Returns early once a control exists, so createControl runs only until it succeeds. A
     * createControl that never sets a control runs again on the next call.
     */
    void initialize(TabFolderComposite parent) {
        if (getControl() != null) {
            return;
        }

        createControl(parent);

        if (getControl() == null) {
            this.logger
                    .error("The tab item was not correctly initilized, it is mandatory to call the setControl(Control control) function inside the createControl(Composite parent) function.");
        }
    }

    /**
     * A null CTabItem is ignored and the previous one is kept.
     */
    void setCurrentItem(CTabItem tabItem) {
        if (tabItem == null) {
            this.logger.error("The related ctabitem for this tab item is not valid!");
            return;
        }

        this.ctabitem = tabItem;
        // Re-applies control, text and close state to the new CTabItem, which is how an item moved
        // between folders keeps its content.
        if (this.control != null) {
            setControl(this.control);
        }
    }

    /**
     * Created once and cached. The parent only matters on the first call, and items that do not
     * contribute a toolbar get null.
     */
    Control getToolbar(Composite parent) {
        if (this instanceof IToolbarContribution && this.toolbar == null) {
            this.toolbar = ((IToolbarContribution) this).contributeToolbar(parent);
        }
        return this.toolbar;
    }

    /**
     * Sets the visible property of the control
     *
     * @param state
     *            the visible state of the control
     */
    protected void setVisible(boolean state) {
        if (this.control != null) {
            this.control.setVisible(state);
        }
    }

    /**
     * Sets the passed control.
     *
     * @param control
     *            the control to set
     */
    protected void setControl(Control control) {
        // The control is stored even without a CTabItem and applied later by setCurrentItem. Once
        // a CTabItem is attached, the control must not be null.
        this.control = control;
        if (this.ctabitem != null) {
            // A CTabItem only accepts a control whose parent is its CTabFolder, so the control is
            // moved there first.
            control.setParent(ctabitem.getParent());
            control.redraw();
            this.ctabitem.setControl(control);
            // A new CTabItem starts without the text and close state, so both are set again here.
            this.ctabitem.setText(text);
            this.ctabitem.setShowClose(isCloseAble);
        }
    }

    /**
     * @return the control contents.
     */
    protected Control getControl() {
        return this.control;
    }

    /**
     * Defines if the tab item is closable or not.
     *
     * @param state
     *            if <tt>true</tt> the tab item is closable
     */
    public void setCloseAble(boolean state) {
        this.isCloseAble = state;
        if (this.ctabitem != null) {
            this.ctabitem.setShowClose(state);
        }
    }

    /**
     * @return <tt>true</tt> if the item is closable. See
     *         {@link #setCloseAble(boolean)} for more information.
     */
    public boolean isCloseAble() {
        return this.isCloseAble;
    }

    /**
     * @return the display managing the receiver or default display if the
     *         control is not yet initialized or disposed.
     */
    public Display getDisplay() {
        // Also covers a disposed control, whose display can no longer be read.
        if (control == null || control.isDisposed()) {
            logger.error("Control is null. Return default display");
            return Display.getDefault();
        }
        return this.control.getDisplay();
    }

    /**
     * Defines the text shown on the header of each tab
     *
     * @param text
     *            the text shown on the header
     */
    public void setText(String text) {
        this.text = text;
        if (this.ctabitem != null) {
            this.ctabitem.setText(getText());
        }
    }

    /**
     * @return the text shown on the header of each tab. See
     *         {@link #setText(String)} more information
     */
    public String getText() {
        return text;
    }

    /**
     * Selects the tab item
     */
    public void select() {
        // Does nothing before a folder attaches the item or after its CTabItem is disposed.
        if (this.ctabitem != null && !ctabitem.isDisposed()) {
            this.ctabitem.getParent().setSelection(this.ctabitem);
        }
    }

    /**
     * @return <tt>true</tt> if the item is selected, otherwise it returns
     *         <tt>false</tt>
     */
    public boolean isSelected() {
        if (this.ctabitem != null && !ctabitem.isDisposed()) {
            return this.ctabitem.equals(this.ctabitem.getParent().getSelection());
        }
        return false;
    }

    /**
     * @return <tt>true</tt> if neither the control nor the toolbar is set and
     *         undisposed.
     */
    public boolean isDisposed() {
        // An item that never created a control or toolbar also counts as disposed.
        if (this.control != null && !this.control.isDisposed()) {
            return false;
        }
        if (this.toolbar != null && !this.toolbar.isDisposed()) {
            return false;
        }
        return true;
    }
    /**
     * Disposes the control. You should not dispose the {@link CTabItem}!
     */
    public void dispose() {
        // Disposing the control fires the dispose listener of the owning composite, which removes
        // the item from its folder. The CTabItem itself is left to that folder.
        if (this.toolbar != null && !this.toolbar.isDisposed()) {
            this.toolbar.dispose();
        }
        if (this.control != null && !this.control.isDisposed()) {
            this.control.dispose();
        }
    }
}
