package com.priretec.ui.helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeMap;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleState;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Helper extends JPopupMenu {

    // Protected variables
    /**
     * The list of event listeners
     */
    protected ArrayList helperListeners = new ArrayList();

    /**
     * Key mapping that shows the popup
     */
    protected MapAdapter invoke = null;
    protected ArrayList keyMap = new ArrayList();
    /**
     * Shared by all instances. It keeps no listeners, so adding or removing one has no effect.
     */
    static final ListModel EmptyListModel = new ListModel() {

        public int getSize() {
            return 0;
        }

        public Object getElementAt(int index) {
            return null;
        }

        public void addListDataListener(ListDataListener l) {
        }

        public void removeListDataListener(ListDataListener l) {
        }
    };
    /**
     * The component that invokes the popup menu
     */
    protected JComponent invoker;
    /**
     * The list used to display the matching objects
     */
    protected JList list;
    /**
     * A scroll pane that houses the list
     */
    protected JScrollPane scroller;
    /**
     * True if UI is in the process of changing the value
     * Used by event listeners
     */
    protected boolean valueIsAdjusting = false;
    /**
     * Listens for focus changes in the invoker
     */
    protected FocusListener focusListener;
    /**
     * Listens to changes in the selected item
     */
    protected ListSelectionListener listSelectionListener;
    /**
     * Listens to changes the list model
     */
    protected ListDataListener listDataListener;
    /**
     * Keyboard listener, currently without effect
     */
    protected KeyListener keyAdapter;
    /**
     * Listens for mouse events on the popup and its subcomponents
     */
    protected MouseListener mouseAdapter;
    /**
     * Listens to mouse events in the list box
     */
    protected MouseListener listMouseListener;
    /**
     * Listens to mouse-motion events in the list box
     */
    protected MouseMotionListener listMouseMotionListener;
    /**
     * Handles property changes of the popup
     */
    protected PropertyChangeListener propertyChangeListener;
    /**
     * The number of elements displayed in the popup menu
     */
    protected int visibleRowCount = 5;

    // Properties
    /**
     * The model used by the list contained in the popup
     */
    protected ListModel dataModel = EmptyListModel;
    /**
     * The renderer used to display the list elements
     */
    protected ListCellRenderer renderer = new DefaultListCellRenderer();

    // Private variables
    private boolean lightNav = false;

    private static final String LIGHTWEIGHT_KEYBOARD_NAVIGATION =
            "Helper.lightweightKeyboardNavigation";
    private static final String LIGHTWEIGHT_KEYBOARD_NAVIGATION_ON =
            "Lightweight";
    private static final String LIGHTWEIGHT_KEYBOARD_NAVIGATION_OFF =
            "Heavyweight";

    // ---- Overrides ---------------------------------------------
    // ------------------------------------------- super Overrides

    /**
     * Displays the popup menu
     */
    public void show() {
        // The popup is as wide as the invoker. Its height depends on the row count, not on the
        // invoker.
        Dimension popupSize = invoker.getSize();
        popupSize.setSize(popupSize.width,
                getPopupHeightForRowCount(getVisibleRowCount()));

        // Places the popup above the invoker with a 5-pixel gap: a 100-pixel-high popup gets y =
        // -105 relative to the invoker. computePopupBounds may still move it.
        Rectangle popupBounds = computePopupBounds(0,
                -(popupSize.height + 5),
                popupSize.width,
                popupSize.height);

        // Minimum, preferred and maximum sizes are pinned to the same value so the BoxLayout
        // cannot stretch or shrink the scroller.
        scroller.setMaximumSize(popupBounds.getSize());
        scroller.setPreferredSize(popupBounds.getSize());
        scroller.setMinimumSize(popupBounds.getSize());

        list.invalidate();

        list.ensureIndexIsVisible(list.getSelectedIndex());

        // Arrow, page, Enter and Escape bindings exist on the invoker only while the popup is
        // shown. hide removes them again.
        installKeyboardActions();

        setLightWeightPopupEnabled(isLightWeightPopupEnabled());

        show(invoker, popupBounds.x, popupBounds.y);
    }

    /**
     * Removes the key mappings from the invoker whenever the popup becomes
     * invisible, however it is dismissed
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if (!b) {
            uninstallKeyboardActions();
        }
    }

    /**
     * Hides the popup menu
     */
    public void hide() {
        MenuSelectionManager manager =
                MenuSelectionManager.defaultManager();
        MenuElement[] selection = manager.getSelectedPath();
        // Menu selection and key bindings are cleared only when this popup is on the current menu
        // path. The invoker is repainted in every case.
        for (int i = 0; i < selection.length; i++) {
            if (selection[i] == this) {
                manager.clearSelectedPath();
                uninstallKeyboardActions();
                break;
            }
        }
        invoker.repaint();
    }

    /**
     * Sets the number of items to display in the popup menu
     * @param count       an integer specifying the number of elements to
     *                    display
     */
    public void setVisibleRowCount(int count) {
        int oldCount = visibleRowCount;
        visibleRowCount = count;
        // The property change hides a visible popup, so the new count takes effect on the next
        // show.
        firePropertyChange("visibleRowCount", oldCount, visibleRowCount);
    }

    /**
     * Returns the number of rows that are displayed in the popup Helper.
     * @return An integer specifying the number of rows that are displayed when
     *         the popup appears
     */
    public int getVisibleRowCount() {
        return visibleRowCount;
    }

    /**
     * Adds a listener that is notified each time a choice is made
     * @param listener    The listener to add
     */
    public void addHelperListener(HelperListener listener) {
        helperListeners.add(listener);
    }

    /**
     * Removes a helper listener
     * @param listener    The listener to remove
     */
    public void removeHelperListener(HelperListener listener) {
        helperListeners.remove(listener);
    }

    /**
     * Notify all listeners that the choice has been maked
     */
    protected void processChoiceMaked() {
        // The list uses single selection, so the event carries an array of zero or one value.
        HelperEvent event = new HelperEvent(this, list.getSelectedValues());
        for (int i = 0; i < helperListeners.size(); i++) {
            ((HelperListener) helperListeners.get(i)).choiceMaked(event);
        }
    }

    /**
     * Delivers a comma-delimited list of the Helper properties and values
     * @return A string containing a comma-delimited list of the Helper
     *         properties and values
     */
    protected String paramString() {
        String lightWeightPopupEnabledString =
                (isLightWeightPopupEnabled()) ? "true" : "false";

        return super.paramString()
                + ",lightWeightPopupEnabled=" + lightWeightPopupEnabledString
                + ",visibleRowCount=" + visibleRowCount;
    }

    /**
     * Creates a key and registers keyboard accelerator to display the popup
     * whenever CTRL-F1 is pressed
     */
    public void installUI() {
        invoke = new MapAdapter("control F1", "showHelper",
                new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                Helper.this.show();
            }
        });

        // The Ctrl+F1 binding uses always = true, so it works whether or not the popup is visible.
        // It stays registered until uninstallingUI.
        invoke.registerAction(invoker);
        // The navigation keys are only built here and are registered on each show.
        keyMap = createKeyMap();

        propertyChangeListener = createPropertyChangeListener();

        // The list must exist before the scroller that wraps it, and the scroller before
        // configurePopup adds it.
        list = createList();
        configureList();
        scroller = createScroller();
        configureScroller();
        configurePopup();

        // Register the remaining listeners
        addPropertyChangeListener(propertyChangeListener);
        installListModelListeners(getModel());
        // Runs after configurePopup so the mouse handler also reaches the scroller, the list and
        // their children.
        installMouseListener(this);
        installInvokerListeners();
    }

    /**
     * Recursively adds the mouse handler to the component and all of its
     * subcomponents
     */
    protected void installMouseListener(Component component) {
        if (component == null) {
            return;
        }

        component.addMouseListener(mouseAdapter);

        // Only containers are descended into. Leaf components receive the handler and stop the
        // recursion.
        if (!Container.class.isInstance(component)) {
            return;
        }

        Container container = (Container) component;
        for (int i = 0; i < container.getComponentCount(); i++) {
            installMouseListener(container.getComponent(i));
        }
    }

    /**
     * Removes the listeners and key mappings attached to the invoker, the list
     * and the model, and resets the list model
     */
    public void uninstallingUI() {
        invoker.removeFocusListener(focusListener);

        invoke.unregisterAction(invoker);

        removePropertyChangeListener(propertyChangeListener);

        uninstallListModelListeners(getModel());

        uninstallKeyboardActions();
        uninstallListListeners();

        // Only the list is emptied. dataModel keeps its value, so getModel and getItemCount still
        // report the old model.
        list.setModel(EmptyListModel);
    }

    /**
     * Removes the list model from event notification
     * @param model    The model to listen to
     */
    protected void uninstallListModelListeners(ListModel model) {
        if (model != null) {
            model.removeListDataListener(listDataListener);
        }
    }

    /**
     * Removes any special key mappings; currently does nothing
     */
    protected void uninstallKeyMap() {
    }

    /**
     * Removes the helper key mappings from the invoker
     */
    protected void uninstallKeyboardActions() {
        InputMap inputMap = invoker.getInputMap();
        ActionMap actionMap = invoker.getActionMap();
        Iterator it = keyMap.iterator();
        while (it.hasNext()) {
            ((MapAdapter) it.next()).unregisterAction(inputMap,
                    actionMap);
        }
    }

    // ---- Properties ---------------------------------------------
    // ----------------------------------------------------------------
    /**
     * Sets the data model that the list should use to obtain the list items
     * @param aModel   the ListModel that provides the list items for
     *                 this Helper
     */
    public void setModel(ListModel aModel) {
        ListModel oldModel = dataModel;
        dataModel = aModel;
        firePropertyChange("model", oldModel, dataModel);

        invalidate();
    }

    /**
     * Returns the data model currently used by the list.
     * @return    The ListModel that provides the list items
     */
    public ListModel getModel() {
        // A null model is reported as the shared empty model.
        return (dataModel != null) ? dataModel : EmptyListModel;
    }

    /**
     * Returns the number of items in the list
     * @return an integer equal to the number of items in the List.
     *         Zero is returned if there are no entries in the list.
     */
    public int getItemCount() {
        return dataModel.getSize();
    }

    /**
     * Returns the item at the specified index in the list
     * @param index an integer representing the list position, where the first
     *              item starts at zero
     * @return the <code>Object</code> at that location
     */
    public Object getItemAt(int index) {
        return dataModel.getElementAt(index);
    }

    /**
     * Returns the item equal to the given string, ignoring case, or else the
     * first item that sorts after it.
     * It sets the selection to this item if there is one.
     * @param string  A string to search for the nearest item
     * @return The nearest item, or an empty string if there is none
     */
    public String findNearestElementFor(String string) {

        // Returned unchanged when the list is empty or nothing sorts after the search string. The
        // selection is then left as it was.
        String element = "";

        ListModel model = list.getModel();

        if (model.getSize() > 0) {
            // Keys are compared ignoring case, so the map iterates in case-insensitive order.
            // Items that differ only in case share one key: the first spelling stays as the key
            // and the last index becomes its value.
            TreeMap map = new TreeMap(new Comparator() {

                public int compare(Object o1, Object o2) {
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }
            });

            for (int i = 0; i < model.getSize(); i++) {
                String next = model.getElementAt(i).toString();
                map.put(next, new Integer(i));
            }

            // The lookup uses the comparator, so "APPLE" matches an item "apple". The returned
            // element is then the given string as typed, not the list's spelling, and its index
            // comes from the same lookup.
            if (map.get(string) != null) {
                // The given string matches an element of the list
                element = string;
            } else {
                // Insert the string to search as key with
                // an illegal position in the list
                map.put(string, new Integer(-1));

                // Loop through the modified map until we finds
                // the inserted string
                Iterator iterator = map.keySet().iterator();
                while (iterator.hasNext() && !iterator.next().equals(string));

                // Get the next element, if we have one
                if (iterator.hasNext()) {
                    // With items "apple", "Banana" and "cherry", searching "b" inserts "b" between
                    // "apple" and "Banana". "Banana" is the next key, so index 1 is selected. If
                    // the inserted string sorts last, there is no next key and the result stays
                    // "".
                    element = iterator.next().toString();
                }
            }

            // Set the selected element on the element position on the standard
            // map
            if (!element.equals("")) {
                // The -1 placeholder is never selected here. The element is either a matched key
                // with a real index or the key after the placeholder.
                setSelectedIndex((Integer) map.get(element));
            }
        }

        return element;
    }

    /**
     * Selects the given object in the list
     * @param anObject    The list object to select
     */
    public void setSelectedItem(Object anObject) {
        list.setSelectedValue(anObject, true);
    }

    /**
     * Returns the current selected item
     * @return    The Object currently selected
     */
    public Object getSelectedItem() {
        return dataModel.getElementAt(list.getSelectedIndex());
    }

    /**
     * Sets the item at the specified index to be selected
     * @param anIndex   An integer specifying the position of the item
     *                  to be selected
     */
    public void setSelectedIndex(int anIndex) {
        list.setSelectedIndex(anIndex);
    }

    /**
     * Returns the index of the current selected item
     * @return     The position of the current selected item
     */
    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    /**
     * Adds an item to the item list. Not implemented yet
     * @param anObject    The Object to be added
     */
    public void addItem(Object anObject) {
    }

    /**
     * Add item at an index. Not implemented yet
     * @param anObject    The Object to be added
     */
    public void insertItemAt(Object anObject, int index) {
    }

    /**
     * Remove an item from the items. Not implemented yet
     * @param anObject    The Object to be removed
     */
    public void removeItem(Object anObject) {
    }

    /**
     * Remove the item at the given index. Not implemented yet
     * @param anIndex    The index of the item to be removed
     */
    public void removeItemAt(int anIndex) {
    }

    /**
     * Remove all items from the Helper. Not implemented yet
     */
    public void removeAllItems() {
    }

    /**
     * Selects the ListCellRenderer that displays the elements in the drop down
     * portion of the Helper
     * @param aRenderer   A ListCellRenderer to display the list items
     */
    public void setRenderer(ListCellRenderer aRenderer) {
        ListCellRenderer oldRenderer = renderer;
        renderer = aRenderer;
        firePropertyChange("renderer", oldRenderer, renderer);

        invalidate();
    }

    /**
     * This method returns the ListCellRenderer that is used to display the list
     * items in this Helper
     */
    public ListCellRenderer getRenderer() {
        return renderer;
    }

    // ---- Constructor ---------------------------------------------
    // -------------------------------------------------------------
    /**
     * Constructor that creates a Helper popup for the given invoker
     */
    public Helper(JComponent invoker) {
        this.invoker = invoker;
        // The invoker's client property is read once here. Values other than the two known strings
        // leave lightweight navigation off.
        Object keyNav = invoker.getClientProperty(LIGHTWEIGHT_KEYBOARD_NAVIGATION);
        if (keyNav != null) {
            if (keyNav.equals(LIGHTWEIGHT_KEYBOARD_NAVIGATION_ON)) {
                lightNav = true;
            } else if (keyNav.equals(LIGHTWEIGHT_KEYBOARD_NAVIGATION_OFF)) {
                lightNav = false;
            }
        }

        // Listeners must exist before installUI, which registers them on the invoker, the list and
        // the model.
        focusListener = createFocusListener();
        listSelectionListener = createListSelectionListener();
        listDataListener = createListDataListener();
        listMouseListener = createListMouseListener();
        listMouseMotionListener = createListMouseMotionListener();
        mouseAdapter = createMouseHandler();
        keyAdapter = createKeyHandler();

        installUI();
    }

    protected ArrayList createKeyMap() {
        ArrayList map = new ArrayList();
        // LEFT and RIGHT are passed on to whatever action the scroller has bound to the same key,
        // with the scroller as the event source.
        map.add(new MapAdapter("LEFT", "toLeft", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Forward the key to the scroller
                scroller.getActionForKeyStroke(KeyStroke.getKeyStroke("LEFT")).actionPerformed(new ActionEvent(scroller, e.getID(), e.getActionCommand(), e.getModifiers()));
            }
        }));
        map.add(new MapAdapter("RIGHT", "toRight", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Forward the key to the scroller
                scroller.getActionForKeyStroke(KeyStroke.getKeyStroke("RIGHT")).actionPerformed(new ActionEvent(scroller, e.getID(), e.getActionCommand(), e.getModifiers()));
            }
        }));
        map.add(new MapAdapter("UP", "prevIndex", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // With no selection (-1) the index becomes -2, so UP does nothing. At the first
                // row it also stays put.
                int index = getSelectedIndex() - 1;
                if (index >= 0) {
                    setSelectedIndex(index);
                }
            }
        }));
        map.add(new MapAdapter("DOWN", "nextIndex", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // With no selection, DOWN selects row 0. At the last row it stays put.
                int index = getSelectedIndex() + 1;
                if (index < getItemCount()) {
                    setSelectedIndex(index);
                }
            }
        }));
        map.add(new MapAdapter("PAGE_UP", "PageUp", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Pages by the JList's own visible row count, not by this popup's visibleRowCount,
                // and never goes below row 0.
                setSelectedIndex(Math.max(0, getSelectedIndex() - list.getVisibleRowCount()));
            }
        }));
        map.add(new MapAdapter("PAGE_DOWN", "PageDown", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // Clamped to the last row. With an empty model this gives -1, which clears the
                // selection.
                setSelectedIndex(Math.min(getItemCount() - 1, getSelectedIndex() + list.getVisibleRowCount()));
            }
        }));
        // Enter and Escape are created with always = false, so they act only while the popup is
        // visible.
        map.add(new MapAdapter(false, "ENTER", "enterAct", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                // The choice is reported before hiding, while the selection still reflects what
                // the user saw.
                processChoiceMaked();
                hide();
            }
        }));
        map.add(new MapAdapter(false, "ESCAPE", "escAct", new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                hide();
            }
        }));
        return map;
    }

    // ---- Create Listeners ---------------------------------------------
    // ----------------------------------------------------------------------
    protected ListSelectionListener createListSelectionListener() {
        return new ListSelectionHandler();
    }

    protected FocusListener createFocusListener() {
        return new FocusHandler();
    }

    protected ListDataListener createListDataListener() {
        return new ListDataHandler();
    }

    protected MouseListener createMouseHandler() {
        return new MouseHandler();
    }

    protected KeyListener createKeyHandler() {
        return new KeyHandler();
    }

    protected MouseListener createListMouseListener() {
        return new ListMouseHandler();
    }

    protected MouseMotionListener createListMouseMotionListener() {
        return new ListMouseMotionHandler();
    }

    protected PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeHandler();
    }

    /**
     * Creates a list for the <code>list</code> instance variable
     * @return a list to display the elements in the Helper popup
     *
     * @see #configureList
     */
    protected JList createList() {
        return new JList(getModel());
    }

    /**
     * Sets up the list used in the Helper popup
     * @see #createList
     */
    protected void configureList() {
        list.setFont(invoker.getFont());
        list.setForeground(UIManager.getColor("List.foreground"));
        list.setBackground(new Color(232, 240, 248));
        list.setSelectionForeground(UIManager.getColor("List.selectionForeground"));
        list.setSelectionBackground(UIManager.getColor("List.selectionBackground"));
        list.setBorder(null);
        list.setCellRenderer(getRenderer());
        // Mouse clicks on the list do not request focus, so focus stays on the invoker that owns
        // the key bindings.
        list.setRequestFocusEnabled(false);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        installListListeners();
    }

    /**
     * Registers the focus listener with the <code>invoker</code>
     */
    protected void installInvokerListeners() {
        invoker.addFocusListener(focusListener);
    }

    protected void installListListeners() {
        list.addListSelectionListener(listSelectionListener);
        list.addMouseMotionListener(listMouseMotionListener);
        list.addMouseListener(listMouseListener);
    }

    void uninstallListListeners() {
        list.removeListSelectionListener(listSelectionListener);
        list.removeMouseMotionListener(listMouseMotionListener);
        list.removeMouseListener(listMouseListener);
    }

    /**
     * Creates a scroller for the <code>scroller</code> instance variable
     * @return a scroller to display the list in
     * @see #configureList
     */
    protected JScrollPane createScroller() {
        return new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Sets up the scroller used to house the list in the Helper popup
     * @see #createScroller
     */
    protected void configureScroller() {
        scroller.setRequestFocusEnabled(false);
        scroller.getVerticalScrollBar().setRequestFocusEnabled(false);
        scroller.getHorizontalScrollBar().setRequestFocusEnabled(false);
        scroller.setBorder(null);
    }

    /**
     * Sets up the popup portion of the Helper
     * @see #createScroller
     */
    protected void configurePopup() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorderPainted(true);
        setBorder(BorderFactory.createLineBorder(Color.black));
        setOpaque(false);
        add(scroller);
        setDoubleBuffered(true);

        setRequestFocusEnabled(false);
    }

    /**
     * Adds the list model to event notification
     * @param model       The model to listen to
     */
    protected void installListModelListeners(ListModel model) {
        if (model != null) {
            model.addListDataListener(listDataListener);
        }
    }

    /**
     * Registers the helper key mappings with the invoker
     */
    protected void installKeyboardActions() {
        InputMap inputMap = invoker.getInputMap();
        ActionMap actionMap = invoker.getActionMap();
        Iterator it = keyMap.iterator();
        while (it.hasNext()) {
            ((MapAdapter) it.next()).registerAction(inputMap, actionMap);
        }
    }

    /**
     * The ListSelectionListener for the list used in this Helper
     */
    protected class ListSelectionHandler implements ListSelectionListener {

        public void valueChanged(ListSelectionEvent e) {
            // Scrolling to the selection is done only without lightweight navigation, and never
            // while this popup is itself changing the selection. valueIsAdjusting also stops the
            // scroll from re-entering this handler.
            if (!lightNav) {
                if (!valueIsAdjusting && !e.getValueIsAdjusting()) {
                    // -1, meaning no selection, is accepted as well as any valid row.
                    if (list.getSelectedIndex() < getItemCount() && list.getSelectedIndex() >= -1) {
                        valueIsAdjusting = true;
                        list.ensureIndexIsVisible(list.getSelectedIndex());
                        valueIsAdjusting = false;
                    }
                }
            }
        }
    }

    /**
     * The ListDataListener for the dataModel used in this Helper
     */
    protected class ListDataHandler implements ListDataListener {

        public void contentsChanged(ListDataEvent e) {
            // Any change to the model, including additions and removals, resets the selection to
            // the first item. The flag keeps the selection handler from scrolling during the
            // reset.
            valueIsAdjusting = true;
            if (getItemCount() > 0) {
                setSelectedIndex(0);
            }
            valueIsAdjusting = false;

            list.invalidate();
        }

        public void intervalAdded(ListDataEvent e) {
            contentsChanged(e);
        }

        public void intervalRemoved(ListDataEvent e) {
            contentsChanged(e);
        }
    }

    /**
     * This listener reports the choice and hides the popup when the mouse is
     * released in the list
     */
    protected class ListMouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent anEvent) {
            // A release anywhere in the list reports the current selection, which mouse motion has
            // already set, and then closes the popup.
            processChoiceMaked();
            hide();
        }
    }

    /**
     * This listener changes the selected item as the mouse is moved
     * in the list
     */
    protected class ListMouseMotionHandler extends MouseMotionAdapter {

        public void mouseMoved(MouseEvent anEvent) {
            Point location = anEvent.getPoint();
            Rectangle r = new Rectangle();
            list.computeVisibleRect(r);
            // Only moves inside the visible part of the list change the selection. shouldScroll is
            // false so hovering never scrolls the list.
            if (r.contains(location)) {
                valueIsAdjusting = true;
                updateListBoxSelectionForEvent(anEvent, false);
                valueIsAdjusting = false;
            }
        }
    }

    /**
     * Listens for property changes of the popup
     */
    protected class PropertyChangeHandler implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent e) {
            String propertyName = e.getPropertyName();
            // Update the JList's model if it changed
            if (propertyName.equals("model")) {
                // The data listener moves from the old model to the new one, so only the current
                // model notifies this popup.
                uninstallListModelListeners((ListModel) e.getOldValue());
                list.setModel((ListModel) e.getNewValue());
                installListModelListeners((ListModel) e.getNewValue());

                // getItemCount reads dataModel, which setModel has already replaced with the new
                // value.
                if (getItemCount() > 0) {
                    list.setSelectedIndex(0);
                }

                // A visible popup is hidden because its size is computed only in show. The next
                // show picks up the change.
                if (isVisible()) {
                    hide();
                }
            } else if (propertyName.equals("renderer")) {
                list.setCellRenderer(getRenderer());
                if (isVisible()) {
                    hide();
                }
            } else if (propertyName.equals(LIGHTWEIGHT_KEYBOARD_NAVIGATION)) {
                Object newValue = e.getNewValue();
                if (newValue.equals(LIGHTWEIGHT_KEYBOARD_NAVIGATION_ON)) {
                    lightNav = true;
                } else if (newValue.equals(LIGHTWEIGHT_KEYBOARD_NAVIGATION_OFF)) {
                    lightNav = false;
                }
            } else if (propertyName.equals("componentOrientation")) {
                // Apply the new orientation to the list, the scroller and the popup
                ComponentOrientation o = (ComponentOrientation) e.getNewValue();
                // Each orientation is set only when it differs. Setting it on the popup fires this
                // event again, and the comparison ends that round trip.
                if (list != null && list.getComponentOrientation() != o) {
                    list.setComponentOrientation(o);
                }
                if (scroller != null && scroller.getComponentOrientation() != o) {
                    scroller.setComponentOrientation(o);
                }
                if (o != getComponentOrientation()) {
                    setComponentOrientation(o);
                }
            } else if (propertyName.equals("visibleRowCount")) {
                if (isVisible()) {
                    hide();
                }
            }
        }
    }

    // AWT method to determine if container is traversable
    public boolean isFocusTraversable() {
        // Keeps focus traversal from landing on the popup.
        return false;
    }

    /**
     * Toggles the visibility of the popup menu
     */
    protected void togglePopup() {
        if (isVisible()) {
            hide();
        } else {
            show();
        }
    }

    /**
     * Computes the height that the popup should be, based on the number of items
     * to display
     * @return an integer representing the height of the popup menu
     */
    protected int getPopupHeightForRowCount(int maxRowCount) {
        int currentElementCount = getModel().getSize();
        int rowCount = Math.min(maxRowCount, currentElementCount);
        int height = 0;
        ListCellRenderer renderer = list.getCellRenderer();
        Object value = null;

        if (rowCount > 0) {
            value = list.getModel().getElementAt(0);
            Component c = renderer.getListCellRendererComponent(list,
                    value,
                    0,
                    false,
                    false);
            // Multiplies by the requested row count, not by the number of items, so a list shorter
            // than visibleRowCount still gets the full height. Every row is assumed as tall as the
            // first item's renderer: 5 rows of 16 pixels give 80.
            height = (maxRowCount * c.getPreferredSize().height);
        }

        // Falls back to 100 pixels when the model is empty, when maxRowCount is zero or negative,
        // or when the renderer reports zero height.
        return (height == 0) ? 100 : height;
    }

    /**
     * Computes the bounds of the popup relative to the invoker, checking them
     * against the size of the screen.
     * @param px         the initial x position of the window relative to the invoker
     * @param py         the initial y position of the window relative to the invoker
     * @param pw         the initial width of the window
     * @param ph         the initial height of the window
     * @return a rectangle describing the bounds of the popup
     */
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        Rectangle absBounds = new Rectangle();
        Rectangle r = new Rectangle(px, py, pw, ph);
        Point p = new Point(0, 0);
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();

        // Converting the screen origin into invoker coordinates makes absBounds the whole screen
        // in the same coordinates as the proposed popup bounds.
        SwingUtilities.convertPointFromScreen(p, invoker);
        absBounds.x = p.x;
        absBounds.y = p.y;
        absBounds.width = scrSize.width;
        absBounds.height = scrSize.height;

        if (SwingUtilities.isRectangleContainingRectangle(absBounds, r)) {
            return r;
        } else {
            // When the proposed bounds do not fit the screen, the popup goes directly below the
            // invoker at x 0. This fallback is not checked against the screen again.
            return new Rectangle(0, invoker.getHeight(), r.width, r.height);
        }
    }

    /**
     * Make a selection in the Helper popup.
     * @param anEvent a <code>MouseEvent</code> from the list
     * @param shouldScroll whether the list scrolls to the new selection
     *
     * @see #createListMouseListener()
     * @see #createListMouseMotionListener()
     */
    protected void updateListBoxSelectionForEvent(MouseEvent anEvent, boolean shouldScroll) {
        Point location = anEvent.getPoint();

        if (list == null) {
            return;
        }

        int index = list.locationToIndex(location);
        // An index of -1 is mapped to the first row for points above the list and to the last row
        // otherwise. With an empty model the last row is -1 again.
        if (index == -1) {
            if (location.y < 0) {
                index = 0;
            } else {
                index = getModel().getSize() - 1;
            }
        }
        // Only a change of row touches the selection, so mouse moves within one row fire no
        // selection events.
        if (list.getSelectedIndex() != index) {
            list.setSelectedIndex(index);
            if (shouldScroll) {
                list.ensureIndexIsVisible(index);
            }
        }
    }

    /**
     * This listener watches for changes in the invoker's focus
     */
    protected class FocusHandler implements FocusListener {

        public void focusGained(FocusEvent e) {
            invoker.repaint();

            // Accessibility clients are told of the invoker's focus change when the invoker
            // supports it.
            if (invoker instanceof Accessible) {
                AccessibleContext ac =
                        ((Accessible) invoker).getAccessibleContext();
                if (ac != null) {
                    ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                            null,
                            AccessibleState.FOCUSED);
                }
            }
        }

        public void focusLost(FocusEvent e) {
            // Only a permanent focus loss hides the popup, and only when it is lightweight.
            if (!e.isTemporary() && isLightWeightPopupEnabled() && isVisible()) {
                hide();
            }

            invoker.repaint();

            if (invoker instanceof Accessible) {
                AccessibleContext ac =
                        ((Accessible) invoker).getAccessibleContext();
                if (ac != null) {
                    ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                            AccessibleState.FOCUSED,
                            null);
                }
            }
        }
    }

    /**
     * Key listener that ignores all key events
     */
    protected class KeyHandler implements KeyListener {

        public void keyPressed(KeyEvent e) {
        }

        public void keyReleased(KeyEvent e) {
        }

        public void keyTyped(KeyEvent e) {
        }
    }

    /**
     * Binds a key stroke to a named action in an input map and action map. It remembers any action
     * previously found for that key so it can restore it on unregistering.
     */
    protected class MapAdapter extends AbstractAction {

        boolean registered = false;
        boolean always;
        String cmdName;
        Action cmdAction, defAction;
        KeyStroke keyStroke;

        public MapAdapter(String key, String cmd, Action a) {
            this(KeyStroke.getKeyStroke(key), cmd, a);
        }

        public MapAdapter(KeyStroke ks, String cmd, Action a) {
            this(true, ks, cmd, a);
        }

        public MapAdapter(boolean b, String key, String cmd, Action a) {
            this(b, KeyStroke.getKeyStroke(key), cmd, a);
        }

        public MapAdapter(boolean b, KeyStroke ks, String cmd, Action a) {
            super(cmd);
            keyStroke = ks;
            cmdName = cmd;
            cmdAction = a;
            always = b;
        }

        public String getCommand() {
            return cmdName;
        }

        public void actionPerformed(ActionEvent ae) {
            // Actions built with always = false do nothing while the popup is hidden.
            if ((always || isVisible()) && cmdAction != null) {
                cmdAction.actionPerformed(ae);
            }
        }

        public void registerAction(JComponent component) {
            registerAction(component.getInputMap(), component.getActionMap());
        }

        public void registerAction(InputMap inputMap, ActionMap actionMap) {
            // Registering twice has no further effect. A key stroke that failed to parse is never
            // bound.
            if (registered) {
                return;
            }
            if (keyStroke == null) {
                return;
            }
            // An action stored directly under the key stroke is remembered. Otherwise the action
            // already registered under the same command name is remembered.
            Object o = inputMap.get(keyStroke);
            if (o != null && o instanceof Action) {
                defAction = (Action) o;
            } else {
                defAction = actionMap.get(cmdName);
            }
            if (keyStroke != null) {
                inputMap.put(keyStroke, cmdName);
            }
            actionMap.put(cmdName, this);
            registered = true;
        }

        public void unregisterAction(JComponent component) {
            unregisterAction(component.getInputMap(), component.getActionMap());
        }

        public void unregisterAction(InputMap inputMap, ActionMap actionMap) {
            if (!registered) {
                return;
            }
            // The key stroke binding is removed only when nothing was bound before. Otherwise the
            // name is mapped back to the earlier action.
            if (keyStroke != null && defAction == null) {
                inputMap.remove(keyStroke);
            }
            actionMap.remove(cmdName);
            if (defAction != null) {
                actionMap.put(cmdName, defAction);
            }
            defAction = null;
            registered = false;
        }
    }

    /**
     * This listener hides and shows again the window of the popup when the
     * mouse is released on it
     */
    protected class MouseHandler extends MouseAdapter {

        public void mouseReleased(MouseEvent e) {
            Window window = SwingUtilities.windowForComponent(Helper.this);
            if (window != null) {
                // Hides and re-shows the window that contains the popup. Nothing happens when the
                // popup is not in a window.
                window.hide();
                window.show();
            }
        }
    }
}
