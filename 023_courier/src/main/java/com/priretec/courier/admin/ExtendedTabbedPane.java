package com.priretec.courier.admin;

import com.priretec.ui.tab.StateableTabbedPane;

import java.awt.Component;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Особенность этой закладки в том, что она навязывает свою реализацию интерфейса IActivate.
 * Компоненты, добавляемые в закладку не должны возмущаться по этому поводу. 
 *  
 */
public class ExtendedTabbedPane extends StateableTabbedPane implements IActivate
{
  /**
   * Holds the tabs that implement IActivate, in insertion order. This class only ever adds to it.
   */
  protected Vector apPanelList = new Vector();  
  
  public void insertTab(String title, Icon icon, Component component,
                        String tip, int index)
  {
    super.insertTab(title, icon, component, tip, index);
    try
    {
      // The cast acts as a type test. Components without IActivate are still shown as tabs but
      // never get activate calls.
      IActivate ap = (IActivate)component; 
      apPanelList.add(ap);
    }
    catch(ClassCastException e) 
    {
      
    }
    
  }//insertTab  
  
  
  /**
   * The flag goes to every registered tab, not just the visible one.
   */
  public void activate(boolean val)
  { 
    for(int  i = 0; i<apPanelList.size(); ++i)
      ((IActivate)(apPanelList.elementAt(i))).activate(val);
  }//activate
  
  
}//class ExtendedTabbedPane
