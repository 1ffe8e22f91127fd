/*
 * Replaces the current Swing focus manager with one that works out keyboard focus neighbours from
 * where components sit on screen inside one root container. On each resize of that container it
 * collects visible, enabled, focus-traversable tables, combo boxes, buttons and text components
 * into a chain sorted row by row. It gives each one a FocusInfo holding its left, right, up, down,
 * forward and back neighbours, and focuses the top-left enabled one once per container.
 * processKeyEvent then sends Tab along the chain, arrows and Ctrl+Enter through the FocusInfo
 * links, Alt+letter through the hot-key map and Enter through a re-post-then-advance sequence, and
 * passes every other key to DefaultFocusManager. setContainer has to run, normally through
 * updateFocusManager, before a resize can build any of this.
 */
package com.priretec.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.DefaultFocusManager;
import javax.swing.FocusManager;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class NewFocusManager
extends DefaultFocusManager
implements ComponentListener {
  /**
   * Values 1 to 6 index FocusInfo.requestTo; processKeyEvent uses 0 to mean that no direction
   * applies.
   */
  public final static int FOCUS_UP = 1, FOCUS_DN = 2;
  public final static int FOCUS_LT = 3, FOCUS_RT = 4;
  public final static int FOCUS_FD = 5, FOCUS_BD = 6;

  // map of all components in form (component -> array of bindings)
  protected Map<Component, FocusInfo> components;

  // map of hotKeys (hotKey -> component)
  protected Map<Character, Component> keyMap;

  // root component
  protected Container parent = null;

  // component that gets the focus by default
  protected Component defFocusComponent = null;

  /**
   * Reuses the installed manager when it is already a NewFocusManager and otherwise installs a new
   * one, then binds it to the container.
   */
  public static void updateFocusManager(Container container) {
    FocusManager fm = FocusManager.getCurrentManager();
    if(!(fm instanceof NewFocusManager)) {
      fm = new NewFocusManager();
      FocusManager.setCurrentManager(fm);
    }
    ((NewFocusManager)fm).setContainer(container);
  }

  public NewFocusManager() {
    components = new HashMap<Component, FocusInfo>();
    keyMap = new HashMap<Character, Component>();
  }

  /**
   * A text component counts as enabled only when it is also editable, so read-only fields are left
   * out of the chain and are never given focus.
   */
  public static boolean enabled(Component component) {
    boolean b = component.isEnabled();
    if(component instanceof JTextComponent) {
      b &= ((JTextComponent)component).isEditable();
    }
    return b;
  }

  /**
   * Moves the resize listener from the old root to the new one; even when the same container is
   * passed again, the map and default focus are reset below.
   */
  public void setContainer(Container container) {
    if(parent != container) {
      if(parent != null) {
        parent.removeComponentListener(this);
      }

      parent = container;

      if(parent != null) {
        parent.addComponentListener(this);
      }
    }

    // Clearing both fields makes the next resize rebuild the chain from scratch and pick and focus
    // the top-left component again.
    defFocusComponent = null;

    map = null;
  }

  /**
   * Components in chain order (row by row, left to right), used for Tab; null until the first
   * resize after setContainer.
   */
  private List<PosComponent> map;

  private void createMap() {
    map = new ArrayList<PosComponent>();

    // Fills map in tree order; the sort that follows turns it into chain order.
    addComponents(parent);

    ChainComparator cmp = new ChainComparator();
    Collections.sort(map, cmp);
  }

  /**
   * Builds a fresh FocusInfo for every chain entry; it works on the copy in sortedList because
   * setFocusComponents re-sorts the list it is given, and map has to stay in chain order for
   * getNext.
   */
  private void updateMap() {
    sortedList = new ArrayList<PosComponent>();
    components.clear();

    if(parent != null) {
      createList();
      setFocusComponents(sortedList);

      // The default component is chosen and focused only once per setContainer, not on every
      // resize.
      if(defFocusComponent == null) {
        defFocusComponent = getLeftUpComponent(sortedList);
        setFocusTo(defFocusComponent);
      }

    }
    sortedList = null;
  }

// aux
  private void selectAllText(JTextComponent text) {
    // Putting the caret at the end and then moving it to 0 selects the whole text and leaves the
    // caret at the start.
    text.setCaretPosition(text.getDocument().getLength());
    text.moveCaretPosition(0);
  }

  /**
   * Null, disabled and read-only targets are ignored, so a failed lookup never moves focus.
   */
  private void setFocusTo(Component component) {
    if(component == null || !enabled(component)) return;

    if(component instanceof JComponent) {
      ((JComponent)component).grabFocus();

      JComponent scroll = (JComponent)component;
      Rectangle scrollRect = component.getBounds();
      scroll.scrollRectToVisible(scrollRect);

      if(component instanceof JTextComponent) {
        scroll = (JComponent)component.getParent();
        Rectangle loc = scroll.getBounds();

        scrollRect.x += loc.x + scrollRect.width+ loc.width;
        scrollRect.y += loc.y + scrollRect.height+ loc.height;
        if(scroll instanceof JViewport) {
          scroll = (JComponent)scroll.getParent();
          loc = scroll.getBounds();
          scrollRect.x += loc.x;
          scrollRect.y += loc.y;
        }

        // For a text component, getRect adds the offsets of any enclosing viewport or scroll pane,
        // and the parent scrolls to show the field before all of its text is selected.
        scroll.scrollRectToVisible(getRect(component));
        selectAllText((JTextComponent)component);
      }
    } else {
      component.requestFocus();
    }
  }

  /**
   * Adds the x and y of each enclosing JViewport or JScrollPane to the component's own bounds and
   * stops at the first ancestor of any other kind.
   */
  private Rectangle getRect(Component c) {
    Container cnt = c.getParent();
    Rectangle loc = c.getBounds();
    Rectangle r = new Rectangle();
    while(cnt instanceof JViewport  ||  cnt instanceof JScrollPane) {
      r = cnt.getBounds();
      loc.x += r.x;
      loc.y += r.y;
      cnt = cnt.getParent();
    }
    r = cnt.getBounds();
    return loc;
  }

  /**
   * Scratch copy of map that exists only while updateMap runs.
   */
  private List<PosComponent> sortedList;

  private Component getLeftUpComponent(List<PosComponent> list) {
    // YComparator orders entries by middle y, then left x, so the first enabled entry is the
    // top-left one; when none is enabled, the loop leaves c at the last entry, and setFocusTo then
    // ignores it.
    Collections.sort(list, new YComparator());

    if(list.size() == 0) return null;

    Component c = null;
    for(PosComponent posComponent: list) {
      c = posComponent.getComponent();
      if(enabled(c)) break;
    }
    return c;
  }

  public void processKeyEvent(Component focusedComponent, KeyEvent evt) {
    // Only KEY_PRESSED events are handled here; typed and released events go straight to the
    // default manager.
    if(evt.getID() == evt.KEY_TYPED  ||  evt.getID() == evt.KEY_RELEASED) {
      super.processKeyEvent(focusedComponent, evt);
      return;
    }

    FocusInfo fi = components.get(focusedComponent);

    Component next = null;
    int directIndex = FOCUS_FD;
    int defDirect = FOCUS_FD;

    // Ctrl+Enter in a text area leaves the area for its forward neighbour, because Enter on its
    // own inserts a line break there.
    if(evt.getModifiers() == KeyEvent.CTRL_MASK  &&
      evt.getKeyCode() == KeyEvent.VK_ENTER  &&  evt.getComponent() instanceof JTextArea
    ) {
      if(fi != null) {
        next = fi.getComponent(directIndex, FOCUS_FD);
      }

    } else if(evt.getKeyChar() == KeyEvent.VK_TAB  &&
      evt.getID() == KeyEvent.KEY_PRESSED)
    {
      // Tab and Shift+Tab move along the chain without a direction, so mayLostFocus is not
      // consulted.
      directIndex = 0; defDirect = 0;
      next = getNext(evt.getComponent(), evt.getModifiers());

    } else if(evt.getModifiers() == KeyEvent.ALT_MASK) {
      // Alt+letter looks up the lower-cased hot key; when the target binds this keystroke in its
      // own input map, next is cleared so the component keeps the key.
      next = keyMap.get(new Character(Character.toLowerCase(evt.getKeyChar())));

      if(next instanceof JComponent) {
        if(((JComponent)next).getInputMap().get(KeyStroke.getKeyStrokeForEvent(evt)) != null) {
          next = null;

        } else if(next instanceof AbstractButton) {
          ((AbstractButton)next).getModel().setArmed(true);
          ((AbstractButton)next).getModel().setPressed(true);
          ((AbstractButton)next).getModel().setPressed(false);
          ((AbstractButton)next).getModel().setArmed(false);

          return;
        }
      }

    } else if(
      fi != null  &&
      evt.getModifiers() == 0  &&
      evt.getID() == KeyEvent.KEY_PRESSED
    ) {
      // Each arrow picks a direction and a fallback for when that direction has no neighbour:
      // right falls back to forward, left and up to back, and down keeps forward.
      switch(evt.getKeyCode()) {
        case KeyEvent.VK_RIGHT:
        {
          directIndex = FOCUS_RT; defDirect = FOCUS_FD;
        }
        break;
        case KeyEvent.VK_LEFT:
        {
          directIndex = FOCUS_LT; defDirect = FOCUS_BD;
        }
        break;
        case KeyEvent.VK_DOWN:
        {
          directIndex = FOCUS_DN;
        }
        break;
        case KeyEvent.VK_UP:
        {
          directIndex = FOCUS_UP; defDirect = FOCUS_BD;
        }
        break;
        case KeyEvent.VK_ENTER:
        {
          // Enter has no direction; focus moves through getNext further down.
          directIndex = 0;
          JTable table = null;
          if (evt.getComponent() instanceof JTable) {
            table = (JTable) evt.getComponent();
          } else if (evt.getComponent().getParent() instanceof JTable) {
            table = (JTable) evt.getComponent().getParent();
          }
          if (table != null) {
            int row = table.getSelectedRow();
            int column = table.getSelectedColumn();
            boolean change = false;
            // With a selected cell that is not the last one (for example column 1 of 3, or the
            // last column of a row above the last row), the method returns and leaves Enter to the
            // table; only at the last cell, or with no selection, does Enter move on.
            if (row >= 0 && column >= 0) {
              if (column + 1 < table.getColumnCount()) {
                column += 1;
                change = true;
              } else if (row + 1 < table.getRowCount()) {
                row += 1;
                column = 0;
                change = true;
              }
              if (change) return;
            }
          }

          // enterComponent marks a component whose Enter has already been re-posted; on that
          // event's second arrival, focus advances along the chain, while a text area always keeps
          // Enter for itself.
          if (evt.getComponent() instanceof JTextArea || enterComponent == evt.getComponent()) {
            enterComponent = null;
            if (evt.getComponent() instanceof JTextArea) {
              super.processKeyEvent(focusedComponent, evt);
              return;
            } else {
              directIndex = 0;
              next = getNext(focusedComponent, 0);
            }
          } else {
            // re-post the key so the component itself handles Enter first
            KeyEvent tmpevt = new KeyEvent ( evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiers(),
                    evt.getKeyCode(), evt.getKeyChar());
            // The first Enter is posted again to the event queue and handed to the default
            // manager, so the component handles Enter itself before a later pass moves focus.
            enterComponent = evt.getComponent();
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(tmpevt);
            super.processKeyEvent(focusedComponent, tmpevt);
            return;
          }
        }
        break;
        default:
          super.processKeyEvent(focusedComponent, evt);
          return;
      }

      // Arrow keys read the neighbour, or its fallback, from the focused component's FocusInfo.
      if(directIndex != 0) {
        next = fi.getComponent(directIndex, defDirect);
      }
    }

    // Enter, Tab and Alt moves always go ahead; an arrow move goes ahead only when the focused
    // component implements IFocusable and agrees to leave in that direction, since mayLostFocus
    // returns false for everything else.
    if(next != null  &&  (
      evt.getKeyCode() == KeyEvent.VK_ENTER  ||
      evt.getKeyCode() == KeyEvent.VK_TAB  ||
      evt.getModifiers() == KeyEvent.ALT_MASK  ||
      (fi != null  &&
        fi.mayLostFocus(
          focusedComponent,
          directIndex
        )
      )
    )) {

      setFocusTo(next);
      evt.consume();

    } else {
      super.processKeyEvent(focusedComponent, evt);
    }
  }

  /**
   * Finds the component by identity in the chain and returns the next entry with no modifier or
   * the previous one with Shift, wrapping at both ends; with other modifiers it returns the same
   * component, and it returns null when the component is not in the chain.
   */
  private Component getNext(Component c, int mdf) {
    if(map == null) return null;

    int i = 0;
    for(PosComponent posComponent: map) {
      if(posComponent.getComponent() == c) break;
      i++;
    }

    if(i < map.size()) {
      if(mdf == KeyEvent.SHIFT_MASK) {
        i--;
        if(i < 0) i = map.size() - 1;

      } else if(mdf == 0) {
        // Example: with 3 entries, Tab from index 2 gives 3, which wraps to 0; Shift+Tab from
        // index 0 wraps to 2.
        i++;
        if(i == map.size()) i = 0;
      }

      return (map.get(i)).getComponent();
    }

    return null;
  }

  /**
   * Uses the back link that setHFocus stored and falls back to the default order when there is
   * none.
   */
  public java.awt.Component getComponentBefore(java.awt.Container container, java.awt.Component component) {
    FocusInfo fi = components.get(component);
    if(fi != null) {
      Component next = fi.prevComponent();
      if(next != null) return next;
    }

    return super.getComponentBefore(container, component);
  }

  /**
   * Uses the forward link that setHFocus stored and falls back to the default order when there is
   * none.
   */
  public java.awt.Component getComponentAfter(java.awt.Container container, java.awt.Component component) {
    FocusInfo fi = components.get(component);
    if(fi != null) {
      Component next = fi.nextComponent();
      if(next != null) return next;
    }

    return super.getComponentAfter(container, component);
  }

  private void addComponents(Container container) {
    Component[] c = container.getComponents();
    for(int i = 0; i < c.length; i++) {
      // Only the four kinds listed below join the chain, and only when they are visible,
      // focus-traversable and enabled.
      if(c[i].isVisible() && c[i].isFocusTraversable() && enabled(c[i])) {
        if(c[i] instanceof JTable  ||
           c[i] instanceof JComboBox  ||
           c[i] instanceof AbstractButton  ||
           c[i] instanceof JTextComponent
        ) {
          PosComponent pcomp = new PosComponent(c[i]);
          map.add(pcomp);

          if(c[i] instanceof IHotFocusComponent) {
            char ch = ((IHotFocusComponent)c[i]).getHotKey();
            if(ch != 0) {
              // A component is registered under one hot key at most; a later component with the
              // same letter replaces the earlier one under that key.
              if(!keyMap.values().contains(c[i])) {
                keyMap.put(new Character(Character.toLowerCase(ch)), c[i]);
              }
            }
          }
        }
      }
      // Recursion also goes into children that were not added, so fields nested in panels and
      // other containers are found.
      if(c[i] instanceof Container) {
        addComponents((Container)c[i]);
      }
    }
  }

// Interior classes

  /**
   * Component with its location relative to the root container.
   */
  class PosComponent {
    public String toString() {
      return component.getName() + " " + pos.x + ":" + pos.y;
    }

    /**
     * Location relative to parent, taken once when the object is built; later resizes reuse the
     * same objects, so it is refreshed only after setContainer clears the map.
     */
    private Point pos;

    private Component component;

    public PosComponent(Component c) {
      component = c;
      pos = UITools.getAbsoluteLocation(c, parent);
    }

    public boolean enabled() {
      return NewFocusManager.enabled(component);
    }

    public Component getComponent() {
      return component;
    }

    public int getWidth() {
      int w = component.getWidth();
      // A component that has not been laid out yet reports width 0, so its preferred width is
      // used.
      if(w == 0) w = component.getPreferredSize().width;
      return w;
    }

    public int getHeight() {
      int h = component.getHeight();
      // Falls back to the preferred height in the same way when the component reports height 0.
      if(h == 0) h = component.getPreferredSize().height;
      return h;
    }

    public int getMidX() {
      return pos.x + getWidth()/2;
    }

    public int getMidY() {
      return pos.y + getHeight()/2;
    }

    public Point getMidPos() {
      return new Point(getMidX(), getMidY());
    }

    /**
     * Left x paired with middle y; the comparators sort on this point.
     */
    public Point getPos() {
      return new Point(pos.x, getMidY());
    }

    public Point getLoc() {
      return pos;
    }

  /**
   * Two entries are equal when they wrap equal components, which setHFocus (through indexOf) and
   * setFocusComponents rely on to find the current entry.
   */
  public boolean equals(Object o) {
      if(o instanceof PosComponent) {
        return component.equals(((PosComponent)o).getComponent());
      }

      return o == this;
    }
  }

  /**
   * Orders the component chain by Y coordinate, and by X coordinate
   * for components lying on the same row.
   */
  class ChainComparator implements Comparator<PosComponent> {
    public ChainComparator() {
    }

    public boolean equals(Object o) {
      return o == this;
    }

    /**
     * Compares middle y, but when one entry's middle lies strictly between the other's middle and
     * that middle plus its height, both are treated as one row and ordered by left x; for example,
     * middles 10 and 15 with height 20 compare by x, while middles 10 and 40 compare by y and give
     * -30.
     */
    public int compare(PosComponent o1, PosComponent o2) {
      int d = -1;
      Point pos1 = o1.getPos();
      Point pos2 = o2.getPos();

      int y1 = o1.getMidY();
      int h1 = o1.getHeight();
      int y2 = o2.getMidY();
      int h2 = o2.getHeight();

      d = pos1.y - pos2.y;
      if( (y1 > pos2.y  &&  y1 < pos2.y+h2)  ||
          (y2 > pos1.y  &&  y2 < pos1.y+h1)
      ) {
        d = pos1.x - pos2.x;
      }
      return d;
    }
  }

  /**
   * Neighbour table for one component, indexed by the FOCUS_ constants; index 0 is never filled.
   */
  class FocusInfo {
    Component [] requestTo;

    public FocusInfo() {
      requestTo = new Component[7];
      for(int i = 0; i < requestTo.length; i++) {
        requestTo[i] = null;
      }
    }

    /**
     * Returns the neighbour in the requested direction, or the fallback direction when that slot
     * is empty.
     */
    public Component getComponent(int directIndex, int defDirect) {
      Component c = requestTo[directIndex];
      if(c == null) c = requestTo[defDirect];
      return c;
    }

    /**
     * cs holds every entry sorted by YComparator and num is this entry's index in it; focus is
     * this entry's row sorted left to right and i is its position in the row.
     */
    public void setHFocus(Object [] cs, List<PosComponent> focus, int i, int num) {
      if(cs.length == 0) return;

      // Left and back both point to the previous entry in the row; at the row start, left wraps to
      // the row's last entry and back goes to the previous entry in the whole list, or wraps to
      // the last one.
      if(i > 0) {
        requestTo[FOCUS_LT] = focus.get(i - 1).getComponent();
        requestTo[FOCUS_BD] = requestTo[FOCUS_LT];
      } else {
        if(i < focus.size() - 1  &&  focus.size() > 1) {
          requestTo[FOCUS_LT] = focus.get(focus.size() - 1).getComponent();
        }

        if(num > 0) {
          requestTo[FOCUS_BD] = ((PosComponent)cs[num - 1]).getComponent();
        } else {
          requestTo[FOCUS_BD] = ((PosComponent)cs[cs.length - 1]).getComponent();
        }
      }
      // Right and forward both point to the next entry in the row; at the row end, right wraps to
      // the row start and forward goes to the next entry in the whole list, or wraps to the first
      // one.
      if(i < focus.size() - 1  &&  focus.size() > 1) {
        requestTo[FOCUS_RT] = focus.get(i + 1).getComponent();
        requestTo[FOCUS_FD] = requestTo[FOCUS_RT];
      } else {
        if(i > 0) {
          requestTo[FOCUS_RT] = focus.get(0).getComponent();
        }
        if(num < cs.length - 1  &&  cs.length > 0) {
          requestTo[FOCUS_FD] = ((PosComponent)cs[num + 1]).getComponent();
        } else {
          requestTo[FOCUS_FD] = ((PosComponent)cs[0]).getComponent();
        }
      }
    }

    /**
     * focus is the column sorted top to bottom and i is this entry's index in it; a column with a
     * single entry gets no vertical links.
     */
    public void setVFocus(Object [] focus, int i) {
      int size = focus.length;
      if(size < 2  &&  i >= 0) return;

      int xmin = 0;
      if(i > 0) {
        // Up is the entry above, and from the top entry it wraps to the bottom one.
        requestTo[FOCUS_UP] = ((PosComponent)focus[i - 1]).getComponent();

      } else if(i < size - 1  &&  size > 1) {
        requestTo[FOCUS_UP] = ((PosComponent)focus[size - 1]).getComponent();
      }
      if(i < size - 1  &&  size > 1) {
        requestTo[FOCUS_DN] = ((PosComponent)focus[i + 1]).getComponent();

      } else if(i > 0) {
        // At the bottom of the column, down walks from the top entry while each next entry lies
        // further left and picks the last of that run; for example, left x values 30, 20, 25 above
        // the current entry give the entry at 20.
        xmin = (((PosComponent)focus[0]).getPos()).x;
        int n;
        for(n = 1; n < i; n++) {
          int x = (((PosComponent)focus[n]).getPos()).x;
          if(xmin <= x) break;
          xmin = x;
        }
        requestTo[FOCUS_DN] = ((PosComponent)focus[n - 1]).getComponent();
        return;
      }
    }

    public Component nextComponent() {
      return requestTo[FOCUS_FD];
    }

    public Component prevComponent() {
      return requestTo[FOCUS_BD];
    }

    /**
     * Maps the FOCUS_ direction to the IFocusable one; forward, back and non-IFocusable components
     * all give false.
     */
    public boolean mayLostFocus(Component c, int to) {
      if(c instanceof IFocusable) {
            switch(to) {
        case FOCUS_UP:
          return ((IFocusable)c).canGoAway(IFocusable.UP);
        case FOCUS_DN:
          return ((IFocusable)c).canGoAway(IFocusable.DOWN);
        case FOCUS_LT:
          return ((IFocusable)c).canGoAway(IFocusable.LEFT);
        case FOCUS_RT:
          return ((IFocusable)c).canGoAway(IFocusable.RIGHT);
      }
    }
    return false;
  }
}

  /**
   * Without a base point, sorts by left x ascending and then by middle y ascending; getRes turns a
   * positive difference into -1 so that o1 comes first.
   */
  class XComparator implements Comparator<PosComponent> {
    Point basePoint = null;

    public void setBasePoint(Point pt) { basePoint = pt; }

    public int compare(PosComponent o1, PosComponent o2) {
      Point pos1 = o1.getPos();
      Point pos2 = o2.getPos();

      int d = 0;

      if(basePoint != null) {
        d = Math.abs(basePoint.x - pos2.x) - Math.abs(basePoint.x - pos2.x);
      } else {
        d = pos2.x - pos1.x;
      }
      if(d == 0) {
        if(basePoint != null) {
          d = Math.abs(basePoint.y - pos2.y) - Math.abs(basePoint.y - pos2.y);
        } else {
          d = pos2.y - pos1.y;
        }
        return getRes(d);
      }
      return getRes(d);
    }

    public boolean equals(Object o) {
      return o == this;
    }

    protected int getRes(int r) {
      if(r > 0) return -1;
      if(r < 0) return 1;
      return 0;
    }
  }

  /**
   * Sorts by top y ascending and, for equal tops, by left x descending; setFocusComponents applies
   * it to the column entries above the current one.
   */
  class _YComparator extends YComparator {

    public int compare(PosComponent o1, PosComponent o2) {
      Point pos1 = o1.getLoc();
      Point pos2 = o2.getLoc();

      int d = -1;

      if(basePoint != null) {
        d = Math.abs(basePoint.y - pos2.y) - Math.abs(basePoint.y - pos1.y);
      } else {
        d = pos2.y - pos1.y;
      }
      if(d == 0) {
        if(basePoint != null) {
          d = Math.abs(basePoint.x - pos2.x) - Math.abs(basePoint.x - pos1.x);
        } else {
          d = pos2.x - pos1.x;
        }
        return getRes(-d);
      }
      return getRes(d);
    }
  }

  /**
   * Reverses whatever order XComparator gives.
   */
  class _XComparator extends XComparator {

    protected int getRes(int r) {
      return - super.getRes(r);
    }
  }

  class YComparator implements Comparator<PosComponent> {

    Point basePoint = null;

    public void setBasePoint(Point pt) { basePoint = pt; }

    /** object is sorted from top to bottom & left to right*/
    public int compare(PosComponent o1, PosComponent o2) {
      // Without a base point, ties in middle y go to the smaller x; with one, they go to the entry
      // whose x is closer to the base.
      Point pos1 = o1.getPos();
      Point pos2 = o2.getPos();

      int d = pos2.y - pos1.y;

      if(d == 0) {
        if(basePoint != null) {
          d = Math.abs(basePoint.x - pos2.x) - Math.abs(basePoint.x - pos1.x);
        } else {
          d = pos2.x - pos1.x;
        }
        return getRes(d);
      }
      return getRes(d);
    }

    public boolean equals(Object o) {
      return o == this;
    }

    protected int getRes(int r) {
      if(r > 0) return -1;
      if(r < 0) return 1;
      return 0;
    }
  }

  /**
   * Copies map into sortedList and gives each component an empty FocusInfo for setFocusComponents
   * to fill.
   */
  private void createList() {
    for(PosComponent c: map) {
      sortedList.add(c);

      FocusInfo fi = new FocusInfo();
      components.put(c.getComponent(), fi);
    }
  }

  /**
   * The first pass sorts top to bottom and links each entry to its row neighbours; the second pass
   * sorts left to right and links each entry to its column neighbours.
   */
  private void setFocusComponents(List<PosComponent> list) {
    XComparator  xComparator  = new XComparator();
    YComparator  yComparator  = new YComparator();
    _YComparator _yComparator = new _YComparator();

    Collections.sort(list, yComparator);

    PosComponent [] comps = new PosComponent[list.size()];
    list.toArray(comps);

    for(int i = 0; i < comps.length; i++) {
      PosComponent pc = comps[i];
      FocusInfo fi = components.get(pc.getComponent());

      if(fi != null) {
        List<PosComponent> v = getHComponentsFor(i, comps);

        Collections.sort(v, xComparator);

        fi.setHFocus(comps, v, v.indexOf(pc), i);
      }
    }

    Collections.sort(list, xComparator);
    list.toArray(comps);

    for(int i = 0; i < comps.length; i++) {
      PosComponent pc = comps[i];
      FocusInfo fi = components.get(pc.getComponent());
      // The base point makes entries with the same middle y order by closeness to this entry's
      // left edge.
      yComparator.setBasePoint(pc.getLoc());

      if(fi != null) {
        List<PosComponent> v = getVComponentsFor(i, comps);
        PosComponent [] elems = new PosComponent[v.size()];
        v.toArray(elems);
        Arrays.sort(elems, yComparator);

        int no;
        for(no = 0; no < elems.length; no++) {
          // The current entry is always in v, because getVComponentsFor adds it first, so no ends
          // at its index.
          if(elems[no].equals(pc)) break;
        }

        if(no > 0) {
          // Re-sorts only the entries above the current one, by top edge, before the vertical
          // links are set.
          Arrays.sort(elems, 0, no, _yComparator);
        }

        fi.setVFocus(elems, no);
      }
    }
  }

  /**
   * Returns the current entry first, followed by the enabled entries whose middle y is within half
   * its height of its own; for example, middle 50 and height 20 accept middles from 40 to 60; the
   * caller sorts the result.
   */
  private List<PosComponent> getHComponentsFor(
    int i,
    PosComponent [] comps
  ) {
    List<PosComponent> v = new ArrayList<PosComponent>();

    PosComponent c = comps[i];
    v.add(c);

    int indx = i;
    int yMid = c.getMidY();
    int h = c.getHeight()/2;

    while(--indx >= 0) {
      PosComponent pc = comps[indx];
      if(!pc.enabled()) continue;

      int mid = pc.getMidY();
      if(Math.abs(yMid - mid) <= h) v.add(pc);
    }

    indx = i;
    while(++indx < comps.length) {
      PosComponent pc = comps[indx];
      if(!pc.enabled()) continue;

      int mid = pc.getMidY();
      if(Math.abs(mid - yMid) <= h) v.add(pc);
    }

    return v;
  }

  /**
   * Accepts an entry when the distance between the middle x values is at most half the width of
   * either entry; for example, middle 100 with width 40 accepts middle 115 with width 10, since 15
   * is at most 20; unlike the row search, disabled entries are not skipped.
   */
  private List<PosComponent> getVComponentsFor(
    int i,
    Object [] comps
  ) {
    List<PosComponent> v = new ArrayList<PosComponent>();

    PosComponent c = (PosComponent)comps[i];
    v.add(c);

    int indx = i;
    int xMid = c.getMidX();
    int cw = c.getWidth()/2;

    while(--indx >= 0) {
      PosComponent pc = (PosComponent)comps[indx];
      int mid = pc.getMidX();
      int w = pc.getWidth()/2;
      int midW = Math.abs(xMid - mid);
      if(midW <= w  ||  midW <= cw) {
        v.add(pc);
      }
    }

    indx = i;
    while(++indx < comps.length) {
      PosComponent pc = (PosComponent)comps[indx];
      int mid = pc.getMidX();
      int w = pc.getWidth()/2;
      int midW = Math.abs(xMid - mid);
      if(midW <= w  ||  midW <= cw) {
        v.add(pc);
      }
    }

    return v;
  }


// Listener
  public void componentHidden(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }

  /**
   * A resize builds the chain only if setContainer has cleared it, then recomputes every neighbour
   * link.
   */
  public void componentResized(ComponentEvent e) {
    if(parent != null) {
      if(map == null) createMap();
      updateMap();
    }
  }

  public void componentShown(ComponentEvent e) {
  }

  /**
   * Component whose Enter event has been re-posted and is waiting to arrive a second time.
   */
  private Component enterComponent = null;
}
