package com.intel.commons.ui.splittable.tab;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * This class is a composite wrapper that contains {@link TabFolder}'s. With
 * this it is possible to separate tabs into folder. see
 * {@link #moveTabItemToAFolderBefore(TabItem)},
 * {@link #moveTabItemToNextFolder(TabItem)}
 */
public class TabFolderComposite extends SashForm {

    /**
     * The tab resize policy is used to determine the height of the tab items
     * inside the folders.
     */
    public static enum ResizePolicy {
        /**
         * Uses the set tab height.
         */
        NoResize,
        /**
         * Calculates the highest tab item of all folder and resizes all tab
         * items.
         */
        ResizeAll,
        /**
         * Uses the same calculation and the ResizeAll policy. But it keeps the
         * current tab height if the highest one is smaller, what only increases
         * the tab height.
         */
        ResizeAllOnlyIncrease,
        /**
         * This is similar to the ResizeAll policy, but the resizing is per
         * folder. So each folder has a different height.
         */
        ResizePerFolder,
        /**
         * Uses the same calculation and the ResizePerFolder policy. But it
         * keeps the current tab height of the folder if the highest one is
         * smaller, what only increases the tab height.
         */
        ResizePerFolderOnlyIncrease
    }

    private static final String EXPLANATION_WRONG_THREAD_CONTEXT = "function must be called by the UI-thread.";

    private static final String ERROR_COULD_NOT_SET_TAB_POSITION = "Could not set tab position, ";
    private static final String ERROR_COULD_NOT_SET_TAB_HEIGHT = "Could not set tab height, ";
    private static final String ERROR_COULD_NOT_SET_SIMPLE_SHAPE = "Could not set simple shape, ";
    private static final String ERROR_COULD_NOT_SET_MINIMUM_CHARACTERS = "Could not set minimum characters, ";
    private static final String ERROR_COULD_NOT_SET_BORDER_VISIBLE = "Could not set boarders visible, ";
    private static final String ERROR_COULD_NOT_SET_TAB_RESIZE_POLICY = "Could not set tab resize policy , ";

    private final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

    /**
     * Folders in sash order. Every folder index in the public API is a position in this list, and
     * new folders are only appended at the end.
     */
    private List<TabFolder> folders;

    /**
     * The tab position determines the location of the tab bar. See
     * {@link org.eclipse.swt.custom.CTabFolder CTabFolder} for more information
     */
    private int tabPosition = SWT.TOP;

    /**
     * The tab height in pixels
     */
    private int tabHeight = SWT.DEFAULT;
    /**
     * The simple property determines if the tab bar is rounded or in a
     * square/rectangular shape
     */
    private boolean simple = true;

    /**
     * The minimum characters name shown on the tab item.
     */
    private int minimumCharacters = 20;
    /**
     * The borderVisible property that determines if a border is visible around
     * the tab bar
     */
    private boolean borderVisible = true;

    /**
     * The tab height resize policy that is used to determine the height of the
     * tab items
     */
    private ResizePolicy tabHeightResizePolicy = ResizePolicy.ResizeAllOnlyIncrease;

    /*
     * This creates a new instance of a tab folder and applies the folder and
     * tab item size preferences.
     */
    private void createTabFolder() {
        // The folder is created as the last child of this sash, so appending it to the list keeps
        // list index and on-screen order aligned.
        TabFolder tabFolder = new TabFolder(this);
        tabFolder.setTabPosition(this.tabPosition);
        // Only NoResize applies the stored height directly. Under any other policy the folder
        // starts at SWT.DEFAULT and gets its height from the next resizeTabFolders call.
        if (this.tabHeightResizePolicy == ResizePolicy.NoResize) {
            tabFolder.setTabHeight(this.tabHeight);
        } else {
            tabFolder.setTabHeight(SWT.DEFAULT);
        }
        tabFolder.setSimple(this.simple);
        tabFolder.setMinimumCharacters(this.minimumCharacters);
        tabFolder.setBorderVisible(this.borderVisible);
        this.folders.add(tabFolder);
        // Re-layout so the sash shares its space with the new folder.
        this.layout();
    }

    /*
     * Initializes the tab item if necessary and adds an DisposeListener that
     * removes the dropped tab item.
     */
    private boolean initializeItem(final TabItem item) {
        // Only items without a control are initialized. An item that is moved keeps its control
        // and does not get a second dispose listener.
        if (item.getControl() == null) {
            item.initialize(this);
            // The control stays null when createControl never called setControl. Returning false
            // keeps such an item out of every folder.
            if (item.getControl() == null) {
                logger.error("Item could not be initialized correctly.");
                return false;
            }
            // Disposing the control takes the item out of whichever folder holds it at that time,
            // so no folder keeps an item whose content is gone.
            item.getControl().addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    TabFolderComposite.this.removeTabItem(item);
                }
            });
        }
        return true;
    }

    /**
     * False for a folder that does not belong to this composite. Otherwise true unless it is the
     * last folder.
     */
    boolean hasNext(TabFolder folder) {
        int index = this.folders.indexOf(folder);
        return index == -1 ? false : index < this.folders.size() - 1;
    }

    boolean hasBefore(TabFolder folder) {
        int index = this.folders.indexOf(folder);
        return index == -1 ? false : index > 0;
    }

    /**
     * Removing the folder shifts the index of every later folder down by one.
     */
    void removeTabFolder(TabFolder folder) {
        this.folders.remove(folder);
        folder.dispose();
        this.layout();
    }

    int getTabFolderIndex(TabFolder folder) {
        return this.folders.indexOf(folder);
    }

    void resizeTabFoldersSetHeight() {
        for (TabFolder folder : this.folders) {
            folder.setTabHeight(this.tabHeight);
        }
    }

    /**
     * The shared height is the largest of minTabHeight, each folder's current tab height and each
     * top-right control's preferred height. Example: floor SWT.DEFAULT, folder heights 24 and 30,
     * top-right control 28, so 30 is applied to all folders.
     */
    void resizeAllTabFolders(int minTabHeight) {
        int currTabHeight = minTabHeight;
        for (TabFolder folder : this.folders) {
            Control topRight = folder.getTopRight();
            if (topRight != null) {
                currTabHeight = Math.max(topRight.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, currTabHeight);
            }
            currTabHeight = Math.max(folder.getTabHeight(), currTabHeight);
        }

        this.tabHeight = currTabHeight;
        resizeTabFoldersSetHeight();
    }

    /**
     * Each folder gets its top-right control's preferred height if it has one. Otherwise it keeps
     * its current height (onlyIncrease) or falls back to SWT.DEFAULT.
     */
    void resizeTabFoldersPerFolder(boolean onlyIncrease) {
        int maxTabHeight = SWT.DEFAULT;
        for (TabFolder folder : this.folders) {
            Control topRight = folder.getTopRight();
            int currTabHeight = onlyIncrease ? folder.getTabHeight() : SWT.DEFAULT;
            if (topRight != null) {
                currTabHeight = topRight.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
            }
            maxTabHeight = Math.max(maxTabHeight, currTabHeight);
            folder.setTabHeight(currTabHeight);
        }

        // The stored height becomes the largest per-folder height. A later switch to
        // ResizeAllOnlyIncrease uses it as its floor.
        this.tabHeight = maxTabHeight;
    }

    /**
     * Creates a new instance of a {@link TabFolderComposite}.
     *
     * @param parent
     *            The SWT parent of the folder composite.
     */
    public TabFolderComposite(Composite parent) {
        // Folders are laid out side by side in a horizontal sash.
        super(parent, SWT.HORIZONTAL);
        this.folders = new ArrayList<TabFolder>();
    }

    /**
     * Adds the passed tab item to the specified tab folder at the specified
     * index.
     *
     * @param item
     *            The item that should be added.
     * @param folderIndex
     *            The folder index where the item should be added to
     */
    public void addTabItem(TabItem item, int folderIndex) {
        if (item == null) {
            this.logger.error("Could not add tab item, item is null.");
            return;
        }
        // Any index at or past the folder count creates exactly one folder at the end and uses it.
        // Example: with 3 folders, index 7 adds the item to a new folder 3. With no folders, index
        // 0 creates the first one.
        if (folderIndex >= this.folders.size()) {
            folderIndex = this.folders.size();
            createTabFolder();
        }
        TabFolder tabFolder = this.folders.get(folderIndex);
        // The control is created with this composite as parent. It is moved into the tab folder
        // once the folder attaches its CTabItem.
        if (!initializeItem(item)) {
            return;
        }
        tabFolder.addTabItem(item);
    }

    /**
     * Adds the passed tab item to the first folder.
     *
     * @param item
     *            the tab item to add
     */
    public void addTabItem(TabItem item) {
        addTabItem(item, 0);
    }

    /**
     * Removes a tab item from the folder composite
     *
     * @param item
     *            the tab item to remove
     */
    public boolean removeTabItem(TabItem item) {
        if (item == null) {
            this.logger.error("Could not remove tab item, item is null.");
            return false;
        }

        // The search stops at the first folder that reports a removal, so an item is expected in
        // at most one folder. An item that is in no folder returns false.
        Iterator<TabFolder> iterator = this.folders.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().removeTabItem(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the index of the tab folder where the tab item is located
     *
     * @param item
     *            the tab item to search for
     * @return -1 if the tab item is not found. Otherwise the index of the tab
     *         folder where the item is located.
     */
    public int getTabItemFolderIndex(TabItem item) {
        if (item == null) {
            this.logger.error("Could not get tab item index, item is null.");
            return -1;
        }

        // Returns the first matching folder in sash order.
        for (int index = 0; index < this.folders.size(); index++) {
            if (this.folders.get(index).containsTabItem(item)) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Sets the selected tab item in the folder composite.
     *
     * @param item
     *            The tab item to select
     * @return <tt>true</tt> if the tab item was successfully selected.
     *         <tt>false</tt> if the tab item is not part of this tab folder
     *         composite.
     */
    public boolean selectTabItem(TabItem item) {
        if (item == null) {
            this.logger.error("Could not select tab item, item is null.");
            return false;
        }

        for (TabFolder tabFolder : this.folders) {
            if (tabFolder.setSelection(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the selected tab items of the different folders.
     * 
     * @param folderIndex
     *            the folder index where to get the selected tab item.
     * @return The selected tab item. <tt>Null</tt> if the index is invalid.
     */
    public TabItem getSelection(int folderIndex) {
        if (tabFolderExists(folderIndex)) {
            return this.folders.get(folderIndex).getSelectedItem();
        }
        return null;
    }
    
    /**
     * Gets an array of the selected tab items, one entry per folder.
     * 
     * @return the selected tab items
     */
    public TabItem[] getSelection() {
        // One entry per folder, in folder order.
        List<TabItem> selectedItems = new ArrayList<TabItem>();
        for (TabFolder tabFolder : this.folders) {
            selectedItems.add(tabFolder.getSelectedItem());
        }
        return selectedItems.toArray(new TabItem[0]);
    }

    /**
     * Gets all tab items of a folder. The order corresponds to the order of the
     * tab items in the tab folder.
     * 
     * @param folderIndex
     *            the index where to get the tab items from.
     * @return an array of the tab items from a folder. An empty array is
     *         returned if there are no tab items.
     */
    public TabItem[] getTabItems(int folderIndex) {
        if (tabFolderExists(folderIndex)) {
            return this.folders.get(folderIndex).getTabItems();
        }
        return new TabItem[0];
    }
    
    /**
     * Get an array of all tab items of the whole tab folder composite. Note the
     * order of the items does not correspond precisely with the order inside
     * the tab folder composite.
     *
     * @return an array of all tab items of the tab folder composite. An empty
     *         array is returned if there are no tab items.
     */
    public TabItem[] getTabItems() {
        List<TabItem> items = new ArrayList<TabItem>();
        for (TabFolder tabFolder : this.folders) {
            items.addAll(Arrays.asList(tabFolder.getTabItems()));
        }
        return items.toArray(new TabItem[0]);
    }
    
    /**
     * Checks if the tab folder exists.
     * 
     * @param folderIndex -
     *            the index of the tab folder
     * @return true if the tab folder exists. otherwise false.
     */
    public boolean tabFolderExists(int folderIndex) {
        if (folderIndex < 0 || folderIndex >= this.folders.size()) {
            return false;
        }
        return true;
    }
    
    /**
     * Gets the number of tab items in a folder
     *
     * @param folderIndex
     *            the folder where the tab items size is obtained.
     * @return the number of items in the folder. 0 is returned if the folder
     *         does not exists.
     */
    public int getTabItemCount(int folderIndex) {
        if (tabFolderExists(folderIndex)) {
            return this.folders.get(folderIndex).getItemCount();
        }
        return 0;
    }
    
    /**
     * Gets the number of tab items in this tab folder composite.
     *
     * @return the number of items in this composite class.
     */
    public int getTabItemCount() {
        int nrTabItems = 0;
        for (TabFolder folder : this.folders) {
            nrTabItems += folder.getItemCount();
        }
        return nrTabItems;
    }

    /**
     * Gets the number of folders.
     *
     * @return the number of folders.
     */
    public int getTabFolderCount() {
        return this.folders.size();
    }

    /**
     * This triggers the tab height resize policy to resize the page folders
     */
    public void resizeTabFolders() {
        // The default branch serves ResizeAllOnlyIncrease. It passes the stored height as the
        // floor, so the shared height never drops below it.
        switch (this.tabHeightResizePolicy) {
        case NoResize:
            resizeTabFoldersSetHeight();
            break;
        case ResizeAll:
            resizeAllTabFolders(SWT.DEFAULT);
            break;
        case ResizePerFolder:
            resizeTabFoldersPerFolder(false);
            break;
        case ResizePerFolderOnlyIncrease:
            resizeTabFoldersPerFolder(true);
            break;
        default:
            resizeAllTabFolders(this.tabHeight);
            break;
        }
    }

    /**
     * Moves the tab item to the folder with the specified index.
     * 
     * @param item
     *            The tab item to be moved or created.
     * @param targetFolderIndex
     *            the target folder index. If this index is equal to the tab
     *            folder count, a new folder is created.
     * @return <code>true</code> if the move was successful, otherwise
     *         <code>false</code>.
     */
    public boolean moveTabItemToFolder(TabItem item, int targetFolderIndex) {

        // A null or unknown item gives -1 here and is rejected by the check below.
        int originFolderIndex = getTabItemFolderIndex(item);
        boolean success = false;
        // The target must be non-negative and must differ from the origin. There is no upper
        // bound: any target at or past the folder count makes addTabItem create a new folder at
        // the end.
        if (item != null && targetFolderIndex >= 0 && originFolderIndex != -1 && originFolderIndex != targetFolderIndex) {
            TabFolder originFolder = this.folders.get(originFolderIndex);
            // add item to folder
            addTabItem(item, targetFolderIndex);
            // hide tab item in old folder
            originFolder.hideTabItem(item);
            // show new item again
            item.setVisible(true);
            success = true;
        }
        return success;
    }

    /**
     * Moves the tab item to the folder bellow the tab item's current folder or
     * creates a new folder bellow if it is the last folder.
     * 
     * @param item
     *            The tab item to be moved or created.
     * @return <code>true</code> if the move was successful, otherwise
     *         <code>false</code>.
     */
    public boolean moveTabItemToNextFolder(TabItem item) {
        // For the last folder the target equals the folder count, so a new folder is created.
        return moveTabItemToFolder(item, getTabItemFolderIndex(item) + 1);
    }

    /**
     * Moves the tab item to the folder before the tab item's current folder.
     * Nothing is moved if it is already in the first folder.
     * 
     * @param item
     *            The tab item to be moved.
     * @return <code>true</code> if the move was successful, otherwise
     *         <code>false</code>.
     */
    public boolean moveTabItemToAFolderBefore(TabItem item) {
        // For the first folder the target is -1, which moveTabItemToFolder rejects.
        return moveTabItemToFolder(item, getTabItemFolderIndex(item) - 1);
    }

    /**
     * Moves the tab item to a separate folder below the last folder.
     * 
     * @param item
     *            The tab item to be moved or created.
     * @return <code>true</code> if the move was successful, otherwise
     *         <code>false</code>.
     */
    public boolean moveTabItemToaSeperateFolder(TabItem item) {
        // A target equal to the folder count always asks for a new folder at the end.
        return moveTabItemToFolder(item, this.folders.size());
    }

    /**
     * Returns the position of the tab item
     *
     * @return The tab position can either be SWT.TOP or SWT.BOTTOM
     */
    public int getTabPosition() {
        return this.tabPosition;
    }

    /**
     * Sets the position of the tab item. This function must be called by the UI
     * thread and sets all tab positions of each folder.
     *
     * @param position
     *            The tab position can either be SWT.TOP or SWT.BOTTOM
     */
    public void setTabPosition(int position) {
        // Display.getCurrent() is null off the UI thread. The call is then dropped with an error
        // logged, and the stored value stays unchanged. The other setters follow the same rule.
        if (Display.getCurrent() == null) {
            this.logger.error(ERROR_COULD_NOT_SET_TAB_POSITION + EXPLANATION_WRONG_THREAD_CONTEXT);
            return;
        }

        // The stored value is also applied to folders created later by createTabFolder.
        this.tabPosition = position;
        for (TabFolder tabFolder : this.folders) {
            tabFolder.setTabPosition(position);
        }
    }

    /**
     * Returns the height of the tab items in pixels
     *
     * @return The tab height
     */
    public int getTabHeight() {
        return this.tabHeight;
    }

    /**
     * Sets the height of the tab items in pixels. This function must be called
     * by the UI thread and sets all tab heights of each folder.
     *
     * @param tabHeight
     *            The tab height
     */
    public void setTabHeight(int tabHeight) {
        if (Display.getCurrent() == null) {
            this.logger.error(ERROR_COULD_NOT_SET_TAB_HEIGHT + EXPLANATION_WRONG_THREAD_CONTEXT);
            return;
        }

        // Applied to every folder whatever the policy. The next resizeTabFolders may override it,
        // and new folders only pick it up under NoResize.
        this.tabHeight = tabHeight;
        for (TabFolder tabFolder : this.folders) {
            tabFolder.setTabHeight(tabHeight);
        }
    }

    /**
     * @return <tt>true</tt> if the tabs are simple (zero width diagonal, always
     *         display border)
     */
    public boolean isSimple() {
        return this.simple;
    }

    /**
     * This function must be called by the UI thread and sets the simple
     * property for every folder.
     * 
     * @param simple
     *            <tt>true</tt> to enable the simple shape.
     */
    public void setSimple(boolean simple) {
        if (Display.getCurrent() == null) {
            this.logger.error(ERROR_COULD_NOT_SET_SIMPLE_SHAPE + EXPLANATION_WRONG_THREAD_CONTEXT);
            return;
        }

        this.simple = simple;
        for (TabFolder tabFolder : this.folders) {
            tabFolder.setSimple(simple);
        }
    }

    /**
     * @return the minimum characters name shown on the tab item.
     */
    public int getMinimumCharacters() {
        return this.minimumCharacters;
    }

    /**
     * This function must be called by the UI thread and sets the minimum
     * characters value for every folder.
     * 
     * @param minimumCharacters
     *            the amount of minimum characters that should be visible.
     */
    public void setMinimumCharacters(int minimumCharacters) {
        if (Display.getCurrent() == null) {
            this.logger.error(ERROR_COULD_NOT_SET_MINIMUM_CHARACTERS + EXPLANATION_WRONG_THREAD_CONTEXT);
            return;
        }
        this.minimumCharacters = minimumCharacters;
        for (TabFolder tabFolder : this.folders) {
            tabFolder.setMinimumCharacters(minimumCharacters);
        }
    }

    /**
     * @return <tt>true</tt> if the displaying of the borders is enabled. See
     *         {@link #setBorderVisible(boolean)} for more information.
     */
    public boolean isBorderVisible() {
        return this.borderVisible;
    }

    /**
     * This function must be called by the UI thread and sets the border visible
     * property for every folder.
     * 
     * @param show
     *            <tt>true</tt> to enable the displaying of the borders.
     */
    public void setBorderVisible(boolean show) {
        if (Display.getCurrent() == null) {
            this.logger.error(ERROR_COULD_NOT_SET_BORDER_VISIBLE + EXPLANATION_WRONG_THREAD_CONTEXT);
            return;
        }
        this.borderVisible = show;
        for (TabFolder tabFolder : this.folders) {
            tabFolder.setBorderVisible(show);
        }
    }

    /**
     * @return The current tab height resize policy.
     */
    public ResizePolicy getTabHeightResizePolicy() {
        return this.tabHeightResizePolicy;
    }

    /**
     * Sets the tab height resize policy.
     * 
     * @param tabHeightResizePolicy
     *            The new resize policy
     */
    public void setTabHeightResizePolicy(ResizePolicy tabHeightResizePolicy) {
        if (Display.getCurrent() == null) {
            this.logger.error(ERROR_COULD_NOT_SET_TAB_RESIZE_POLICY + EXPLANATION_WRONG_THREAD_CONTEXT);
            return;
        }
        this.tabHeightResizePolicy = tabHeightResizePolicy;

        // Resizing right away makes existing folders follow the new policy. A null policy makes
        // the switch in resizeTabFolders throw.
        resizeTabFolders();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.widgets.Widget#dispose()
     */
    @Override
    public void dispose() {
        // A snapshot is taken because disposing a control fires the listener that removes the item
        // from its folder, which changes the folders while they are read.
        TabItem[] items = getTabItems();
        for (TabItem item : items) {
            // Items that were never initialized, or whose control and toolbar are already gone,
            // count as disposed and are skipped.
            if (!item.isDisposed()) {
                item.dispose();
            }
        }

        // Disposes the sash and, with it, the folders.
        super.dispose();
    }
}
