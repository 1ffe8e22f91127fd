package com.priretec.ui.help;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.Map;
import javax.swing.UIManager;

/**
 * Switches the frame to the look-and-feel "HelpOnItemCursor", waits for the user to click an item,
 * then shows the item's topic in the help broker's window if its help ID is found in this help set.
 */
public class ContextHelpListener implements ActionListener
{
  private HelpBroker hb;
  private HelpSet hs;
  private Frame frame;

  public ContextHelpListener(Frame frame, String setName)
  {
    // setName must already be registered with HelpManager; otherwise getHelpBroker returns null
    // and the next line throws NullPointerException.
    hb = HelpManager.getHelpBroker(setName);
    hs = hb.getHelpSet();
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent e)
  {
    //This is the Cursor used in the UI to give a visual clue to the user.
    Cursor onItemCursor = (Cursor)UIManager.get("HelpOnItemCursor");

    if (onItemCursor == null)
    {
      System.out.println("Cursor not found");
      return;
    }
    // The previous cursor is kept so that every exit path below can put it back.
    Cursor oldCursor = setCursor(frame, onItemCursor);

    //In a moment, the application waits until a component is clicked.
    //  trackCSEvents returns the component clicked, or null
    //  if the user cancels.
    Object obj = CSH.trackCSEvents();

    if (obj == null)
    {
      setCursor(frame, oldCursor);
      return;
    }

    String helpID = null;

    //The following casts are safe because they can't fail.
    //  The only things returned by trackCSEvents are
    //  Components, and MenuItems.
    if (obj instanceof Component)
      helpID = CSH.getHelpIDString((Component)obj);
    else if (obj instanceof MenuItem)
      helpID = CSH.getHelpIDString((MenuItem)obj);
    //The helpID may be null if an unhelpful component is clicked.
    try
    {
      Map.ID id = Map.ID.create(helpID, hs);
      // A null result means no dialog opens; the cursor is still restored before returning.
      if (id == null)
      {
        setCursor(frame, oldCursor);
        return;
      }
      hb.setCurrentID(id);
      hb.setDisplayed(true);
    }
    catch (Exception e2)
    {
      // Any failure in the ID lookup or the help window is only printed, and control falls through so
      // the cursor is restored.
      System.out.println("Error... id = " + helpID);
    }
    setCursor(frame, oldCursor);
  }

  private Cursor setCursor(Component comp, Cursor newCursor)
  {
    Cursor oldCursor = comp.getCursor();
    comp.setCursor(newCursor);
    return oldCursor;
  }
}
