package com.intel.commons.ui.splittable.tab;

import com.intel.commons.ui.IContextMenuContribution;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;

/**
 * Folder whose tabs are ContainerTabItems, each wrapping one TabItem. It handles its own tab
 * closing, context menu and drag-and-drop moves between folders of the parent TabFolderComposite.
 */
class TabFolder extends CTabFolder implements MenuDetectListener, CTabFolder2Listener {

    /** The used logger */
    private final Logger logger = LogManager.getLogger("com.intel.iss.mcu.commons");

    /**
     * @param parent
     *            The {@link TabFolderComposite} that owns this folder.
     */
    TabFolder(final TabFolderComposite parent) {
        super(parent, SWT.BORDER);
        addMenuDetectListener(this);
        addCTabFolder2Listener(this);
        addDragAndDropSupport();
    }

    /**
     * Check whether the item is valid.
     * <p>
     * It is valid if it is not null and if the instance is the regular {@link ContainerTabItem}.
     *
     * @param item
     *            An item to test.
     * @return If this item is valid.
     */
    private boolean checkItem(final CTabItem item) {
        // The null selection of an empty folder also comes through here, so it is logged as an
        // error.
        if (item == null) {
            logger.error("Item check failed. Item is null");
            return false;
        } else if (!(item instanceof ContainerTabItem)) {
            logger.error("Item check failed. Item is not instance of the correct type.");
            return false;
        }
        return true;
    }

    /**
     * Compares the containing tabItem of the {@link ContainerTabItem} to the tabItem. If the CTabItem is not valid, false is returned.
     *
     * @param item
     * @param ctabitem
     * @return If the used items are equal.
     */
    private boolean equalsItem(final TabItem item, final CTabItem ctabitem) {
        if (!checkItem(ctabitem)) {
            return false;
        }

        final TabItem otherItem = ((ContainerTabItem) ctabitem).getTabItem();
        // A null item never matches.
        return otherItem.equals(item);
    }

    /**
     * Register all used handlers to allow drag and drop of the folder items.
     */
    private void addDragAndDropSupport() {

        final LocalSelectionTransfer transfer = LocalSelectionTransfer.getTransfer();

        // Setup dragging
        final DragSource dragSource = new DragSource(this, DND.DROP_MOVE);
        dragSource.setTransfer(new Transfer[] { transfer });

        dragSource.addDragListener(new DragSourceAdapter() {

            @Override
            public void dragStart(final DragSourceEvent event) {
                final TabItem item = getTabItem(new Point(event.x, event.y));
                // A drag started outside any tab is cancelled, so no earlier tab in the transfer
                // selection moves with it.
                if (item == null) {
                    event.doit = false;
                    return;
                }
                transfer.setSelection(new StructuredSelection(item));
            }
        });

        // Setup handing of dropping
        final DropTarget dropTarget = new DropTarget(this, DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[] { transfer });

        dropTarget.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(final DropTargetEvent event) {
                TabItem item = null;
                // The move happens in dragOver, not on drop, so a tab changes folder as soon as
                // the pointer passes over another folder.
                if (transfer.getSelection() instanceof StructuredSelection) {
                    final StructuredSelection structured = (StructuredSelection) transfer.getSelection();
                    if (structured.getFirstElement() instanceof TabItem) {
                        item = (TabItem) structured.getFirstElement();
                    }
                }
                if (item != null) {
                    final int index = getComposite().getTabFolderIndex(TabFolder.this);
                    getComposite().moveTabItemToFolder(item, index);
                }
            }
        });
    }

    /**
     * @return The parent {@link TabFolderComposite}.
     */
    private TabFolderComposite getComposite() {
        return (TabFolderComposite) getParent();
    }

    /**
     * Removes the CTabItem. If it is the last item of this folder, the folder is removed from the composite.
     *
     * @param ctabitem
     *            The item to remove. Most likely, it is created by {@link #addTabItem(TabItem)}.
     * @param deleteContent
     *            If the content of the item should also be deleted. If the content is not deleted, the {@link TabItem} stays undisposed.
     */
    private void removeCTabItem(final CTabItem ctabitem, final boolean deleteContent) {
        // This must be marked before dispose, because ContainerTabItem.dispose reads the flag to
        // decide whether the TabItem is disposed too.
        if (!deleteContent) {
            if (checkItem(ctabitem)) {
                /* keep the tabItem alive when the CTabItem is disposed */
                ((ContainerTabItem) ctabitem).notLongerResponsible();
            }
        }

        // This is checked before disposing, while the count still includes this item, so 1 means
        // it is the last tab. The empty folder is then removed from the composite.
        if (getItemCount() == 1) {
            getComposite().removeTabFolder(this);
        }

        ctabitem.dispose();
    }

    /**
     * Update the toolbar shown at the top right of this folder for the given tabItem. The previous toolbar is hidden. If the toolbar currently belongs
     * to another {@link TabFolder}, it is moved to this folder.
     *
     * @param item
     *            Used to check which toolbar is to be used.
     */
    private void updateToolbar(TabItem item) {
        // Only one control can sit at the top right, so the selected item's toolbar replaces the
        // previous one. A disposed toolbar counts as none.
        Control current = getTopRight();
        Control toolbar = null;

        if (item != null) {
            toolbar = item.getToolbar(this);
            if ((toolbar != null) && (toolbar.isDisposed())) {
                toolbar = null;
            }
        }

        /* hide the previous top right if it is replaced */
        if ((current != null) && (!current.isDisposed()) && (!current.equals(toolbar))) {
            current.setVisible(false);
        }

        if (toolbar != null) {
            final Composite parent = toolbar.getParent();

            /* if the toolbar belongs to another TabFolder, it is moved to this one */
            if ((parent instanceof TabFolder) && (parent != this)) {
                ((TabFolder) parent).setTopRight(null, SWT.RIGHT);
                toolbar.setParent(this);
            }

            toolbar.setVisible(true);
        }

        setTopRight(toolbar, SWT.RIGHT);
        // Changing the top-right control changes the space a folder needs.
        getComposite().resizeTabFolders();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.custom.CTabFolder#setSelection(int)
     */
    @Override
    public void setSelection(final int index) {
        super.setSelection(index);

        // The toolbar is updated before the item is told it is selected. An empty selection does
        // neither.
        final TabItem item = getSelectedItem();

        if (item != null) {
            updateToolbar(item);
            item.selected();
        }
    }

    /**
     * Sets the selection to the given tabItem.
     *
     * @param item
     *            The item that shall become selected.
     * @return If the item was found and selected.
     */
    public boolean setSelection(final TabItem item) {
        // Only the first matching tab is selected.
        for (final CTabItem ctabitem : getItems()) {
            if (checkItem(ctabitem)) {
                if (((ContainerTabItem) ctabitem).getTabItem().equals(item)) {
                    setSelection(ctabitem);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return The currently selected item. This item can be null if this {@link TabFolder} does not contain any items.
     */
    public TabItem getSelectedItem() {
        final CTabItem item = getSelection();
        if (checkItem(item)) {
            return ((ContainerTabItem) item).getTabItem();
        } else {
            return null;
        }
    }

    /**
     * Returns the tabItem shown at the given point, or null if there is none.
     *
     * @param point
     *            the point at which the tab is shown
     * @return the item at the given point or null
     */
    public TabItem getTabItem(final Point point) {
        final CTabItem item = getItem(point);
        if (checkItem(item)) {
            return ((ContainerTabItem) item).getTabItem();
        } else {
            return null;
        }
    }

    /**
     * Returns all tabItems contained in this folder.
     *
     * <p>
     * This method returns a new array; changing its content doesn't modify this folder.
     * </p>
     *
     * @return an array populated with all items contained in this folder.
     */
    public TabItem[] getTabItems() {
        final List<TabItem> tabItems = new ArrayList<>();
        for (final CTabItem item : getItems()) {
            if (checkItem(item)) {
                tabItems.add(((ContainerTabItem) item).getTabItem());
            }
        }
        return tabItems.toArray(new TabItem[0]);
    }

    /**
     * @param item
     *            Add a new item to this folder.
     */
    public void addTabItem(final TabItem item) {
        final ContainerTabItem ctabItem = new ContainerTabItem(this, item);
        checkItem(ctabItem);
        // The item keeps a reference to its current wrapper, which is replaced when it moves to
        // another folder.
        item.setCurrentItem(ctabItem);
        item.getControl().setVisible(true);
        setSelection(ctabItem);
    }

    /**
     * @param item
     *            A TabItem to test.
     * @return If the given tabItem is contained in this TabFolder.
     */
    public boolean containsTabItem(final TabItem item) {
        for (final CTabItem ctabitem : getItems()) {
            if (equalsItem(item, ctabitem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hide a tab item. This disassociates the {@link CTabItem} from the given item, so the given item is not disposed. The {@link CTabItem} is
     * disposed.
     *
     * @param item
     *            the tabItem to be hidden
     */
    public boolean hideTabItem(final TabItem item) {
        // Only the first matching tab is hidden. The TabItem stays alive so it can be added to a
        // folder again.
        for (final CTabItem ctabitem : getItems()) {
            if (equalsItem(item, ctabitem)) {
                removeCTabItem(ctabitem, false);
                return true;
            }
        }
        return false;
    }

    /**
     * Remove a tabItem. This disposes both the {@link CTabItem} and the {@link TabItem}.
     *
     * @param item
     *            the tabItem to be removed
     */
    public boolean removeTabItem(final TabItem item) {
        // Only the first matching tab is removed, and its TabItem is disposed with it.
        for (final CTabItem ctabitem : getItems()) {
            if (equalsItem(item, ctabitem)) {
                removeCTabItem(ctabitem, true);
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.custom.CTabFolder2Listener#close(org.eclipse.swt.custom.CTabFolderEvent)
     */
    @Override
    public void close(final CTabFolderEvent event) {
        if (!(event.item instanceof CTabItem)) {
            return;
        }

        final CTabItem ctabitem = (CTabItem) event.item;
        // Closing from the tab's close button disposes the wrapped TabItem as well.
        removeCTabItem(ctabitem, true);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.custom.CTabFolder2Listener#maximize(org.eclipse.swt.custom.CTabFolderEvent)
     */
    @Override
    public void maximize(final CTabFolderEvent event) {

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.custom.CTabFolder2Listener#minimize(org.eclipse.swt.custom.CTabFolderEvent)
     */
    @Override
    public void minimize(final CTabFolderEvent event) {

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.custom.CTabFolder2Listener#restore(org.eclipse.swt.custom.CTabFolderEvent)
     */
    @Override
    public void restore(final CTabFolderEvent event) {

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.custom.CTabFolder2Listener#showList(org.eclipse.swt.custom.CTabFolderEvent)
     */
    @Override
    public void showList(final CTabFolderEvent event) {

    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.swt.events.MenuDetectListener#menuDetected(org.eclipse.swt.events.MenuDetectEvent)
     */
    @Override
    public void menuDetected(final MenuDetectEvent event) {
        // The menu of the previous right-click is replaced below, so it is disposed here.
        if (getMenu() != null) {
            getMenu().dispose();
        }
        final MenuManager manager = new MenuManager();

        final Display display = getDisplay();
        // Menu events use display coordinates. getItem needs coordinates relative to this folder.
        final Point point = display.map(null, this, event.x, event.y);

        final TabItem selection = getTabItem(point);
        if (selection == null) {
            // The menu is cleared so a menu built for an earlier tab does not show over empty
            // space.
            setMenu(null);
            return;
        }

        final Action actionMoveBefore = new Action("Move to a folder before") {
            @Override
            public void run() {
                getComposite().moveTabItemToAFolderBefore(selection);
            }
        };
        actionMoveBefore.setEnabled(getComposite().hasBefore(this));
        manager.add(actionMoveBefore);

        final Action actionMoveNext = new Action("Move to next folder") {
            @Override
            public void run() {
                getComposite().moveTabItemToNextFolder(selection);
            }
        };
        actionMoveNext.setEnabled(getComposite().hasNext(this));
        manager.add(actionMoveNext);

        final Action actionMakeSeperate = new Action("Move to a seperate folder") {
            @Override
            public void run() {
                getComposite().moveTabItemToaSeperateFolder(selection);
            }
        };
        // A separate folder is only offered while another tab would stay in this one.
        actionMakeSeperate.setEnabled(getItemCount() > 1);
        manager.add(actionMakeSeperate);

        if (selection instanceof IContextMenuContribution) {
            manager.add(new Separator());
            ((IContextMenuContribution) selection).contributeContextMenu(manager);
        }

        final Menu menu = manager.createContextMenu(this);
        menu.setVisible(true);
        // The menu is shown here directly, and doit is cleared so the platform's default menu
        // handling is suppressed.
        event.doit = false;
        setMenu(menu);
    }
}
