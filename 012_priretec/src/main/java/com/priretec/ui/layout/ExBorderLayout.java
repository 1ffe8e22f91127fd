package com.priretec.ui.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;

public class ExBorderLayout extends BorderLayout 
{
  /**
   * Maps each component to the constraint name it was added with. An entry is removed together
   * with its component.
   */
  private final HashMap map = new HashMap();

  /**
   * Returns null for a component that was not added through addLayoutComponent(String, Component).
   */
  public String getComponentConstraints(Component _comp) 
  {
    return (String) map.get(_comp);
  }

  /** Adds the specified component to the layout and remembers its constraint name.
   * @param name the constraint name, Center when null.
   * @param comp the component to be added.
   */
  public void addLayoutComponent (String name, Component comp) 
  {
    super.addLayoutComponent (name, comp);
    // The null-to-CENTER default is applied after super is called, so only the stored name
    // changes, matching BorderLayout's own default for null.
    if (name == null) name = BorderLayout.CENTER;
    map.put (comp, name);
  }

  /** Removes the specified component from the layout.
   * @param comp the component to be removed.
   */
  public void removeLayoutComponent(Component comp) 
  {
    super.removeLayoutComponent(comp);
    map.remove(comp);
  }
}
