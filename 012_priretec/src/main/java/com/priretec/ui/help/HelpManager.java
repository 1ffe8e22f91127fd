package com.priretec.ui.help;

import java.awt.Component;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.help.BadIDException;
import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;

/**
 * This class provide help system enter point
 * It provide mechanism for assigning ID's to each UI component
 * and creating link to HelpSets description
 * After assign HelpSet and ID to UI components helpManager can be used for form help reference key
 * help enabled attachment and for invoking help
 * HelpManager can manage multiple HelpSets
 */
public class HelpManager
{
  // this field contains all registered help topics
  private static Map<String, HelpBroker> helpBrokers = new HashMap<String, HelpBroker>();
  // this flag indicates ability of using cursor in UI
  private static boolean hasCustomCursor;

  // initialization block is invoked once when this calss loads
  static
  {
    // hasCustomCursor stays false unless this lookup succeeds; getMethod throws rather than
    // returning null, so reaching the assignment sets it to true. When it is false,
    // getContextHelpDisplayListener returns null.
    try
    {
      // check creation custome Cursors capability
      Class[] types = { Image.class, Point.class, String.class };
      hasCustomCursor = Toolkit.class.getMethod("createCustomCursor", types) != null;
    }
    catch (NoSuchMethodError ex)
    {
    }
    catch (NoSuchMethodException ex)
    {
    }
  }

  /**
   * method returns internal help system set by its name
   * @param setName name of help system set
   * @return help system set
   */
  public static HelpSet getHelpSet(final String setName)
  {
    // Throws NullPointerException for a set name that was never registered, unlike getHelpBroker,
    // which returns null.
    return(helpBrokers.get(setName).getHelpSet());
  }

  /**
   * Returns null when setName has not been registered.
   */
  public static HelpBroker getHelpBroker(final String setName)
  {
    return(helpBrokers.get(setName));
  }

  /**
   * method creating new or add exist help system set
   * @param hsName name of help system set
   * @param hsPath path to external helpset file
   * @param title not used
   * @throws Exception
   */
  public static void setHelpBroker(final String hsName, final String hsPath, final String title) throws Exception
  {
    // title is not used

    if (hsPath == null || hsPath.length() == 0) // if path to hs is not defined exit without action
      return;

    // A missing file is ignored silently, so any broker already registered under hsName stays in
    // place.
    File file = new File(hsPath);
    boolean exists = file.exists();
    if (exists) // if help system file is exists
      registerHelpBroker(file, hsName); // create or update
  }

  private static void registerHelpBroker(final File file, final String hsName) throws IOException, HelpSetException
  {
    URL url = new File(file.getCanonicalPath()).toURI().toURL();

    HelpSet hs = new HelpSet(null, url);
    HelpBroker hb = hs.createHelpBroker();
    // Registering an hsName that is already present replaces its broker.
    helpBrokers.put(hsName, hb);
  }

  /**
   * method assign HelpSet ID to any UI element
   * @param component can be any component MenuItem
   * @param idString assign string
   */
  public static void setHelpIDString(Object component, final String idString)
  {
    // Objects that are neither a Component nor a MenuItem are ignored. Any Throwable from CSH is
    // swallowed, so a failed assignment leaves no trace.
    try
    {
      if (component instanceof Component)
        CSH.setHelpIDString((Component)component, idString);
      else if (component instanceof MenuItem)
        CSH.setHelpIDString((MenuItem)component, idString);
    }
    catch (Throwable ignore)
    {
    }
  }

  /**
   * Applies the standard Swing help enabling key to the container.
   * @param setName name of helpset this component belongs to
   * @param component comonent which need to help binding to help key
   * @param id  id to enable
   * @param windowClass a string identifying where this should work
   */
  public static void enableHelpKey(final String setName, final Component component, final String id, final String windowClass)
  {
    // windowClass is not used, and an unknown setName does nothing.
    HelpBroker hb = helpBrokers.get(setName);
    if (hb != null)
      hb.enableHelpKey(component, id, hb.getHelpSet());
  }

  /**
   * Method show help page by id
   * @param setName name of HelpSet of which help page is need to show
   * @param id identifier of helped component
   */
  public static void display(final String setName, final String id)
  {
    // Unknown set names and IDs the help set rejects with BadIDException are both ignored without
    // notice.
    try
    {
      HelpBroker hb = helpBrokers.get(setName);
      if (hb != null)
      {
        hb.setCurrentID(id);
        hb.setDisplayed(true);
      }
    }
    catch (BadIDException exc)
    {
    }
  }

  /**
   * Returns null when setName is not registered, so callers must check before adding it to a
   * component.
   */
  public static ActionListener getHelpDisplayListener(final String setName)
  {
    ActionListener aListener = null;
    HelpBroker hb = helpBrokers.get(setName);
    if (hb != null)
      aListener = new CSH.DisplayHelpFromSource(hb);
    return aListener;
  }

  public static ActionListener getHelpDisplayFromFocusListener(final String setName)
  {
    ActionListener aListener = null;
    HelpBroker hb = helpBrokers.get(setName);
    if (hb != null)
      aListener = new CSH.DisplayHelpFromFocus(hb);
    return aListener;
  }

  /**
   * Also returns null when the static probe found no createCustomCursor, even if the set is
   * registered.
   */
  public static ActionListener getContextHelpDisplayListener(final String setName)
  {
    ActionListener aListener = null;
    HelpBroker hb = helpBrokers.get(setName);
    if (hb != null && hasCustomCursor)
      aListener = new CSH.DisplayHelpAfterTracking(hb);
    return aListener;
  }
}
