/*
 * Month selector: a label showing the month name between a left and a right arrow button. Clicking
 * the label opens a popup with every month, and the arrows step one month, wrapping at either end.
 * Each setMonth call notifies the ActionListeners with the month name as the action command, and a
 * wrap adds a second event whose command is YEAR. ComboLayoutManager draws the arrows as squares
 * at the two ends with the label stretched between them.
 */
package com.priretec.ui.calendar;

import com.priretec.ui.calendar.model.CalendarResourses;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

public class MonthField extends JComponent {
  private static final long serialVersionUID = 1116418124860024311L;
  /**
   * Action command sent after the arrows wrap from the last month to the first or back.
   */
  public static final String YEAR = "ChangeYear";
  private static final Insets LABEL_INSETS = new Insets(0, 3, 0, 3);
  
  private String month;
  /**
   * Index into monthNames of the month shown.
   */
  private int selected;
  private JLabel comboList;
  private JButton incrButton;
  private JButton degrButton;
  private CalendarResourses resourses = new CalendarResourses();
  private String[] monthNames;
  
  public MonthField() {
    super();
    // Builds the children before updateUI.
    updateComponents();
    updateUI();
  }
  
  /**
   * The index must lie within monthNames. Listeners are notified on every call, even when the
   * month stays the same.
   */
  public void setMonth(int i) {
    selected = i;
    month = monthNames[selected];
    comboList.setText(month);
    fireMonthChange();
  }
  
  public String getMonth() {
    return month;
  }
  
  public int getMonthIndex() {
    return selected;
  }
    
  public void addActionListener(ActionListener l) {
    listenerList.add(ActionListener.class, l);
  }

  public void removeActionListener(ActionListener l) {
    listenerList.remove(ActionListener.class, l);
  }

  protected void firePropertyChange(String propertyName, Object oldproperty, Object newProperty) {
  }
    
  private void updateComponents() {
    // The month names must be loaded before createComboList, because it calls setMonth(0), which
    // reads them.
    selected = 0;
    monthNames = resourses.getMonthsName();
    createComboList();
    createButtons();
    super.setLayout(new ComboLayoutManager());
    super.add(incrButton);
    super.add(comboList);
    super.add(degrButton);
    super.setBorder(javax.swing.UIManager.getBorder("TextField.border"));
  }
  
  private void createComboList() {
    // Fixed 3-pixel left and right padding whatever the look and feel gives.
    comboList = new JLabel() {
      private static final long serialVersionUID = -8615900666995635383L;

      public Insets getInsets () {
        return LABEL_INSETS;
      }
      public Insets getInsets (Insets i) {
        return getInsets();
      }
    };
    comboList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        showList();
      }
    });
    // Fires a month event, but no listener can be registered yet at this point in construction.
    setMonth(0);
  }
  
  private void createButtons() {    
    incrButton = new BasicArrowButton(
        BasicArrowButton.EAST, 
        javax.swing.UIManager.getColor("ComboBox.buttonBackground"), 
        javax.swing.UIManager.getColor("ComboBox.buttonShadow"), 
        javax.swing.UIManager.getColor("ComboBox.buttonDarkShadow"), 
        javax.swing.UIManager.getColor("ComboBox.buttonHighlight"));
    incrButton.setAction(new IncreaseAction());
    degrButton = new BasicArrowButton(
        BasicArrowButton.WEST, 
        javax.swing.UIManager.getColor("ComboBox.buttonBackground"), 
        javax.swing.UIManager.getColor("ComboBox.buttonShadow"), 
        javax.swing.UIManager.getColor("ComboBox.buttonDarkShadow"), 
        javax.swing.UIManager.getColor("ComboBox.buttonHighlight"));
    degrButton.setAction(new DegriseAction());
  }
  
  /**
   * Opens the popup just below the label, as wide as the label, and flips it above if it would run
   * past the screen bottom. Example: label at y=700, component height 20, menu 300 high, screen
   * 900: 1020 > 900, so y = 400. If reading the screen size fails, the popup stays below. The item
   * at the current index is preselected, which works because items are added in month order.
   */
  private void showList() {
    JPopupMenu menu = new JPopupMenu();
    for (int i = 0; i < monthNames.length; i++)
      menu.add(new MonthAction(monthNames[i], i));
    Point onScreen = comboList.getLocationOnScreen();
    Dimension screen = null;
    Dimension d = menu.getPreferredSize();
    int y = onScreen.y + getHeight();
    int x = onScreen.x;
    d.width = comboList.getWidth();
    try {
      screen = Toolkit.getDefaultToolkit().getScreenSize();
      menu.pack();
      if ((onScreen.y + getHeight() + d.height) > screen.height)
        y = onScreen.y - d.height;
    } catch (Exception ex) {
    }
    menu.show(this, 0, 0);
    menu.setPopupSize(d.width, d.height);
    menu.setLocation(x, y);
    Component cc = menu.getComponent(selected);
    menu.setSelected(cc);
  }

  private void fireMonthChange() {
    fireMonthChange(getMonth());
  }

  private void fireMonthChange(String month) {
    Object[] listeners = listenerList.getListenerList();
    ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, 
        month);
    // listenerList holds pairs of class and listener, so the loop steps by two from the end, and
    // listeners added last are called first.
    for (int i = listeners.length - 2 ; i >= 0; i-=2) {
      if (listeners[i] == ActionListener.class) {
        ((ActionListener) listeners[i + 1]).actionPerformed(e);
      }
    }
  }

  /**
   * Lays out decrease button on the left, increase button on the right, and the label between
   * them.
   */
  class ComboLayoutManager implements LayoutManager {

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
      // The button's preferred width is used as the side of a square: two squares plus the label
      // width, with height the larger of the square side and the label height.
      Dimension size = incrButton.getPreferredSize();
      size.height = size.width;
      size.width *= 2;
      Dimension labelSize = comboList.getPreferredSize();
      size.height = Math.max(size.height, labelSize.height);
      size.width += labelSize.width;
      return size;
    }

    public Dimension minimumLayoutSize(Container parent) {
      Dimension size = incrButton.getPreferredSize();
      size.height = size.width;
      size.width *= 2;
      return size;
    }

    public void layoutContainer(Container parent) {
      Dimension size = parent.getSize();
      int height = size.height;
      Insets insets = getInsets(parent);
      height -= insets.top + insets.bottom;
      // Example: size 120x24 with border insets 2 halved to 1 gives side 22; the left button is at
      // (1,1), the right button at x=97, and the label at x=23 with width 74.
      degrButton.setBounds(insets.left, insets.top, height, height);
      incrButton.setBounds(size.width - height - insets.right, 
          insets.top, height, height);
      comboList.setBounds(height + insets.left, insets.top, 
          size.width - height - height - insets.left - insets.right, 
          height);
    }

    /**
     * Halves the border insets, so the children reach halfway into the border.
     */
    private Insets getInsets(Container parent) {
      Insets i = parent.getInsets();
      i.top /= 2; i.bottom /= 2; i.left /= 2; i.right /= 2;
      return i;
    }
  }

  class MonthAction extends AbstractAction {
    private static final long serialVersionUID = 861999558227800424L;
    
    int month;
    
    public MonthAction(String monthName, int monthIndex) {
      super(monthName);
      month = monthIndex;
    }
    public void actionPerformed(ActionEvent e) {
      setMonth(month);
    }
  }

  class IncreaseAction extends AbstractAction {
    private static final long serialVersionUID = -292703522243817727L;

    public IncreaseAction() {
    }
    public void actionPerformed(ActionEvent e) {
      // The month count comes from the long month names. Going past the last month wraps to index
      // 0, which fires the normal month event first and then YEAR.
      int month = selected + 1;
      if (month >= resourses.getLongMonthsName().length)
        month = 0;
      setMonth(month);
      if (month == 0)
        // Year change
        fireMonthChange(YEAR);
    }
  }

  class DegriseAction extends AbstractAction {
    private static final long serialVersionUID = 6888856965630172013L;

    public DegriseAction() {
    }
    public void actionPerformed(ActionEvent e) {
      // Going back from index 0 wraps to the last month and likewise fires YEAR after the month
      // event.
      int month = selected - 1;
      if (month < 0)
        month = resourses.getLongMonthsName().length - 1;
      setMonth(month);
      if (month == resourses.getLongMonthsName().length - 1)
        // Year change
        fireMonthChange(YEAR);
    }
  }
}
