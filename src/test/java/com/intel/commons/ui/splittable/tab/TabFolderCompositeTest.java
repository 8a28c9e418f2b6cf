/*
 * Tests a TabFolderComposite inside a real SWT shell; each test gets a fresh 800 by 400 shell from
 * openShell, and closeShell disposes it. Helpers add plain tabs by folder index, pick the
 * composite's TabFolder children in child order, flush the event queue and read each folder's tabs
 * back as lists of texts, and find the CTabItem that wraps a given TabItem. The tests act through
 * the composite's public methods and through synthetic SWT events fired at folders, menus, drag
 * sources and drop targets, then compare the resulting layout.
 */
package com.intel.commons.ui.splittable.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.intel.commons.ui.IContextMenuContribution;
import com.intel.commons.ui.IToolbarContribution;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TabFolderCompositeTest {
  private Shell shell;
  private TabFolderComposite composite;
  /**
   * Names of the context menu actions that ran, in order; MenuTab is an inner class so that its
   * Refresh action can append here.
   */
  private final List<String> ran = new ArrayList<>();

  /**
   * Smallest TabItem that works: its control is a Label showing the tab text, created on the
   * parent passed in, which the tests later read back as the folder that holds the tab.
   */
  private static class Tab extends TabItem {
    Tab(String text) {
      setText(text);
    }

    @Override
    protected void createControl(Composite parent) {
      Label label = new Label(parent, SWT.NONE);
      label.setText(getText());
      setControl(label);
    }
  }

  /** A tab with a 64 pixel high toolbar. */
  private static class ToolbarTab extends Tab implements IToolbarContribution {
    /**
     * Holds the last toolbar handed out, so tests can compare it with a folder's top-right control
     * and check its parent and visibility.
     */
    Control toolbar;

    ToolbarTab(String text) {
      super(text);
    }

    public Control contributeToolbar(Composite parent) {
      return toolbar = new Composite(parent, SWT.NONE);
    }
  }

  private class MenuTab extends Tab implements IContextMenuContribution {
    MenuTab(String text) {
      super(text);
    }

    public void contributeContextMenu(MenuManager manager) {
      // The one entry this tab adds; the expected menu lists it after the three move entries and
      // an empty-text separator.
      manager.add(new Action("Refresh") {
        @Override
        public void run() {
          ran.add("Refresh");
        }
      });
    }
  }

  @Before
  public void openShell() {
    // The display is created or fetched on the test thread, which makes that thread the UI thread
    // that appearanceIsSetOnlyFromTheUiThread compares a worker thread against.
    shell = new Shell(Display.getDefault());
    shell.setLayout(new FillLayout());
    composite = new TabFolderComposite(shell);
    shell.setSize(800, 400);
    shell.open();
  }

  @After
  public void closeShell() {
    shell.dispose();
  }

  /**
   * Puts a new plain Tab into the folder at the given index and returns it.
   */
  private Tab add(String text, int folder) {
    Tab tab = new Tab(text);
    composite.addTabItem(tab, folder);
    return tab;
  }

  private TabFolder folder(int index) {
    // Only children that are TabFolders are counted, so index 0 is the first folder even if the
    // composite holds other controls; an index past the last folder throws.
    return (TabFolder) Arrays.stream(composite.getChildren()).filter(TabFolder.class::isInstance).toArray()[index];
  }

  /**
   * Lays the shell out, drains pending events so the folders size their tabs, then returns each
   * folder's tab texts in order, for example [[a, b], [c]] for two folders.
   */
  private List<List<String>> layout() {
    shell.layout(true, true);
    // readAndDispatch returns false once the queue is empty, which ends the loop.
    while (Display.getDefault().readAndDispatch()) {
      // let the folders draw their tabs
    }
    List<List<String>> folders = new ArrayList<>();
    for (int i = 0; i < composite.getTabFolderCount(); i++) {
      folders.add(Arrays.stream(composite.getTabItems(i)).map(TabItem::getText).toList());
    }
    return folders;
  }

  /**
   * Looks in the folder that getTabItemFolderIndex reports for the ContainerTabItem wrapping this
   * item; get() throws if none wraps it.
   */
  private CTabItem ctab(TabItem item) {
    return Arrays.stream(folder(composite.getTabItemFolderIndex(item)).getItems())
        .filter(tab -> ((ContainerTabItem) tab).getTabItem() == item).findFirst().get();
  }

  @Test
  public void tabsGoToFoldersByIndexAndCanBeSelected() {
    Tab a = new Tab("a");
    Tab b = new Tab("b");
    Tab c = new Tab("c");
    // With no index the tab goes to folder 0.
    composite.addTabItem(a);
    composite.addTabItem(b, 0);
    // Index 7 is past the last folder, and the expected layout shows the tab in a new second
    // folder.
    composite.addTabItem(c, 7);
    assertEquals(List.of(List.of("a", "b"), List.of("c")), layout());
    assertTrue(composite.selectTabItem(a));
    // One selected tab per folder: a in folder 0, and c as the only tab of folder 1.
    assertArrayEquals(new TabItem[] {a, c}, composite.getSelection());
    assertTrue(a.isSelected());
    assertFalse(b.isSelected());
    assertSame(folder(0), a.getControl().getParent());
    assertEquals(3, composite.getTabItemCount());
    // a tab's control is shown while its new folder has no selection yet
    List<Boolean> shown = new ArrayList<>();
    // This tab logs its selection state each time its control is shown; the expected [false] means
    // it was shown once, before it became selected in the new third folder.
    Tab d = new Tab("d") {
      @Override
      protected void createControl(Composite parent) {
        super.createControl(parent);
        getControl().addListener(SWT.Show, event -> shown.add(isSelected()));
      }
    };
    composite.addTabItem(d, 2);
    assertEquals(List.of(false), shown);
  }

  @Test
  public void tabsMoveToTheFolderBeforeTheNextOrASeparateOne() {
    Tab a = add("a", 0);
    Tab b = add("b", 0);
    add("c", 1);
    // b leaves folder 0 and is appended to folder 1 after c.
    assertTrue(composite.moveTabItemToNextFolder(b));
    assertEquals(List.of(List.of("a"), List.of("c", "b")), layout());
    assertTrue(composite.moveTabItemToAFolderBefore(b));
    // a is in the first folder, so there is no folder before it and the call returns false.
    assertFalse(composite.moveTabItemToAFolderBefore(a));
    assertTrue(composite.moveTabItemToaSeperateFolder(b));
    assertEquals(List.of(List.of("a"), List.of("c"), List.of("b")), layout());
    // the last tab of the first folder goes to the third; its empty folder goes away
    assertTrue(composite.moveTabItemToFolder(a, 2));
    assertEquals(List.of(List.of("c"), List.of("b", "a")), layout());
    assertFalse(a.isDisposed());
    assertSame(folder(1), a.getControl().getParent());
  }

  /**
   * Fires MenuDetect at the centre of the tab, converted to display coordinates, so the composite
   * builds the menu for that tab, then sends Show so the listeners that fill the entries run
   * without the menu opening.
   */
  private Menu openContextMenu(TabItem item) {
    Rectangle bounds = ctab(item).getBounds();
    TabFolder folder = (TabFolder) ctab(item).getParent();
    Point point = folder.toDisplay(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2);
    Event event = new Event();
    event.x = point.x;
    event.y = point.y;
    folder.notifyListeners(SWT.MenuDetect, event);
    Menu menu = folder.getMenu();
    menu.setVisible(false);
    menu.notifyListeners(SWT.Show, new Event());
    return menu;
  }

  /**
   * Lists each entry's text, with " (off)" added to disabled ones; the separator shows as an empty
   * string.
   */
  private List<String> entries(Menu menu) {
    List<String> entries = new ArrayList<>();
    for (MenuItem entry : menu.getItems()) {
      entries.add(entry.getText() + (entry.isEnabled() ? "" : " (off)"));
    }
    return entries;
  }

  /**
   * Sends Selection to the first entry with that text, as a click would; get() throws if none
   * matches.
   */
  private static void choose(Menu menu, String text) {
    Arrays.stream(menu.getItems()).filter(entry -> entry.getText().equals(text)).findFirst().get()
        .notifyListeners(SWT.Selection, new Event());
  }

  @Test
  public void aTabsContextMenuMovesItAndAddsItsOwnEntries() {
    Tab a = add("a", 0);
    MenuTab b = new MenuTab("b");
    composite.addTabItem(b);
    layout();
    Menu menu = openContextMenu(b);
    // b shares the only folder with a, so there is neither a folder before nor a next folder, and
    // only the separate-folder move is enabled.
    assertEquals(List.of("Move to a folder before (off)", "Move to next folder (off)", "Move to a seperate folder", "",
        "Refresh"), entries(menu));
    choose(menu, "Refresh");
    assertEquals(List.of("Refresh"), ran);
    choose(menu, "Move to a seperate folder");
    assertEquals(List.of(List.of("a"), List.of("b")), layout());
    // Now that a second folder exists, a's move to the next folder is enabled.
    assertEquals("Move to next folder", entries(openContextMenu(a)).get(1));

    menu = openContextMenu(b);
    // b is alone in the last folder, so it can move before but not to a next or separate folder.
    assertEquals(List.of("Move to a folder before", "Move to next folder (off)", "Move to a seperate folder (off)", "",
        "Refresh"), entries(menu));
    choose(menu, "Move to a folder before");
    assertEquals(List.of(List.of("a", "b")), layout());
  }

  /**
   * SWT's DND listeners cast incoming events to the package-private DNDEvent class, so a plain
   * Event would fail; reflection builds one with only x and y set.
   */
  private static Event dndEvent(int x, int y) throws Exception {
    Constructor<?> constructor = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
    constructor.setAccessible(true);
    Event event = (Event) constructor.newInstance();
    event.x = x;
    event.y = y;
    return event;
  }

  @Test
  public void draggingATabOverAnotherFolderMovesItThere() throws Exception {
    add("a", 0);
    Tab b = add("b", 0);
    add("c", 1);
    // The layout pass gives b's CTabItem real bounds, which the drag start point is taken from.
    layout();
    Rectangle bounds = ctab(b).getBounds();
    ((DragSource) folder(0).getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart,
        dndEvent(bounds.x + 2, bounds.y + 2));
    ((DropTarget) folder(1).getData(DND.DROP_TARGET_KEY)).notifyListeners(DND.DragOver, dndEvent(0, 0));
    // DragStart at a point 2 pixels inside b's tab picked b, and DragOver on folder 1's drop
    // target appended it there.
    assertEquals(List.of(List.of("a"), List.of("c", "b")), layout());
    // a drag started below the tabs is cancelled, so no earlier tab moves with it
    Event empty = dndEvent(bounds.x + 2, bounds.y + bounds.height + 20);
    ((DragSource) folder(1).getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragStart, empty);
    assertFalse(empty.doit);
  }

  @Test
  public void theCloseButtonDisposesATabHidingKeepsIt() throws Exception {
    Tab a = add("a", 0);
    Tab d = add("d", 0);
    Tab b = add("b", 1);
    b.setCloseAble(true);
    layout();
    // closeRect is a private CTabItem field holding the close button's bounds; reading it lets the
    // test click its centre.
    Field closeRect = CTabItem.class.getDeclaredField("closeRect");
    closeRect.setAccessible(true);
    Rectangle close = (Rectangle) closeRect.get(ctab(b));
    // A left-button press and release on folder 1 make one click on b's close button.
    for (int type : new int[] {SWT.MouseDown, SWT.MouseUp}) {
      Event event = new Event();
      event.button = 1;
      event.x = close.x + close.width / 2;
      event.y = close.y + close.height / 2;
      folder(1).notifyListeners(type, event);
    }
    assertTrue(b.isDisposed());
    // b was folder 1's only tab, so that folder is removed along with it.
    assertEquals(List.of(List.of("a", "d")), layout());

    // Hiding takes d out of its folder but does not dispose it, so it can be added again, here to
    // a new folder 1.
    assertTrue(folder(0).hideTabItem(d));
    assertFalse(d.isDisposed());
    composite.addTabItem(d, 1);
    assertEquals(List.of(List.of("a"), List.of("d")), layout());
    assertTrue(composite.removeTabItem(a));
    assertTrue(a.isDisposed());
    assertEquals(List.of(List.of("d")), layout());
    // a is already gone, so a second removal returns false.
    assertFalse(composite.removeTabItem(a));
  }

  @Test
  public void theSelectedTabsToolbarStandsAtTheTopRightAndFollowsTheTab() {
    ToolbarTab a = new ToolbarTab("a");
    composite.addTabItem(a);
    // With a as the only tab, its toolbar becomes the folder's top-right control.
    assertSame(a.toolbar, folder(0).getTopRight());
    add("b", 0);
    // Adding b, which has no toolbar, leaves no top-right control and hides a's toolbar.
    assertNull(folder(0).getTopRight());
    assertFalse(a.toolbar.getVisible());
    composite.moveTabItemToNextFolder(a);
    assertSame(a.toolbar, folder(1).getTopRight());
    // Moving the tab moves its toolbar with it: it is reparented to folder 1 and shown there.
    assertSame(folder(1), a.toolbar.getParent());
    assertTrue(a.toolbar.getVisible());
    composite.moveTabItemToAFolderBefore(a);
    // Moving a back empties folder 1, which is removed.
    assertEquals(1, composite.getTabFolderCount());
    assertSame(a.toolbar, folder(0).getTopRight());
  }

  private List<Integer> heights() {
    return List.of(folder(0).getTabHeight(), folder(1).getTabHeight());
  }

  @Test
  public void theResizePoliciesSetTheTabHeights() {
    composite.setTabHeightResizePolicy(TabFolderComposite.ResizePolicy.ResizePerFolder);
    composite.addTabItem(new ToolbarTab("a"));
    add("b", 1);
    // Per folder, only the folder with the 64 pixel toolbar gets 64; the other keeps a smaller
    // height.
    assertEquals(64, heights().get(0).intValue());
    assertTrue(heights().get(1) < 64);
    composite.setTabHeightResizePolicy(TabFolderComposite.ResizePolicy.ResizeAll);
    // ResizeAll gives every folder the largest height, 64.
    assertEquals(List.of(64, 64), heights());
    composite.setTabHeight(30);
    composite.setTabHeightResizePolicy(TabFolderComposite.ResizePolicy.NoResize);
    assertEquals(List.of(30, 30), heights());
    add("c", 2);
    // Folders made later take the fixed height of 30 as well.
    assertEquals(30, folder(2).getTabHeight());
  }

  @Test
  public void appearanceIsSetOnlyFromTheUiThread() throws InterruptedException {
    add("a", 0);
    Thread worker = new Thread(() -> {
      composite.setTabPosition(SWT.BOTTOM);
      composite.setSimple(false);
      composite.setBorderVisible(false);
      composite.setMinimumCharacters(3);
      composite.setTabHeight(50);
      composite.setTabHeightResizePolicy(TabFolderComposite.ResizePolicy.NoResize);
    });
    // join waits until every setter has been called from the worker thread.
    worker.start();
    worker.join();
    // None of the worker's calls took effect; the getters still return TOP, simple, border
    // visible, 20 characters and ResizeAllOnlyIncrease.
    assertEquals(SWT.TOP, composite.getTabPosition());
    assertTrue(composite.isSimple() && composite.isBorderVisible());
    assertEquals(20, composite.getMinimumCharacters());
    assertEquals(TabFolderComposite.ResizePolicy.ResizeAllOnlyIncrease, composite.getTabHeightResizePolicy());

    composite.setTabPosition(SWT.BOTTOM);
    composite.setSimple(false);
    composite.setMinimumCharacters(3);
    // Folder 1 is created after the settings change, and the loop checks that it got them too.
    add("b", 1);
    for (int i = 0; i < 2; i++) {
      assertEquals(SWT.BOTTOM, folder(i).getTabPosition());
      assertFalse(folder(i).getSimple());
      assertEquals(3, folder(i).getMinimumCharacters());
    }
  }
}
