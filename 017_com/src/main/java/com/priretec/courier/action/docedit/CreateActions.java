/*
 * Builds a menu bar, menus and a tool bar from nested arrays of names, taking each Action by name
 * from a Hashtable. In a menu array the first entry names the menu, and later entries are action
 * names, empty strings for separators, or nested arrays for submenus. Names not mapped to an
 * Action are skipped. createMenuBar turns each nested array of its top-level array into a menu,
 * and createToolBar maps a flat string array the same way.
 */
package com.priretec.courier.action.docedit;

import com.priretec.ui.AdvancedMenu;
import com.priretec.ui.AdvancedToolBar;

import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class CreateActions
{
    /**
     * Only Object[] entries become menus, and null results from createMenu are left out.
     */
    public static JMenuBar createMenuBar(Object[] dim, Hashtable h)
    {
        JMenuBar mainMenu = new JMenuBar();
        JMenu menu = null;
        for (int i = 0; i < dim.length; i++)
        {
            Object obj = dim[i];
            if (obj instanceof Object[])
            {
                AdvancedMenu subMenu = createMenu((Object[])obj, h);
                if (subMenu != null)
                    mainMenu.add(subMenu);
            }
            else if (obj instanceof String)
            {
                String name = (String)obj;
            }
        }
        return mainMenu;
    }

    /**
     * dim[0] gives the title. A "--" prefix makes a plain titled menu, and any other string builds
     * the menu from the Action under that key. Example: {"--&File", "open", "", {"--Recent",
     * "r1"}} gives a File menu with mnemonic F, the open action, a separator and a Recent submenu.
     * Returns null for null or empty input, a missing table, or a title that does not resolve.
     */
    public static AdvancedMenu createMenu(Object[] dim, Hashtable h)
    {
        AdvancedMenu menu = null;
        Action action = null;

        if (dim != null && dim.length != 0 && h != null)
        {
            if (dim[0] instanceof String)
                menu = createNewMenu((String)dim[0], h);

            if (menu != null)
                for (int i = 1; i < dim.length; i++)
                {
                    Object obj = dim[i];
                    if (obj instanceof String)
                    {
                        String  name = (String)obj;
                        if (name.length() == 0)
                            menu.addSeparator();
                        else if ((action = getAction((String)obj, h)) != null)
                            menu.add(action);
                    }
                    else if (obj instanceof Object[])
                    {
                        AdvancedMenu addMenu = createMenu((Object[])obj, h);
                        if (addMenu  != null)  menu.add(addMenu);
                    }
                }
            return menu;
        }
        return null;
    }

    /**
     * Entries must be non-null; an empty name adds a separator.
     */
    public static JToolBar createToolBar(String[] dim, Hashtable h)
    {
        JToolBar toolBar = new AdvancedToolBar();
        for (int i = 0; i < dim.length; i++)
        {
            String name = dim[i];
            if (name.length() != 0)
            {
                Action action = getAction(name, h);
                if (action != null)
                        toolBar.add(action);
            }
            else
                toolBar.addSeparator();
        }
        return toolBar;
    }

    private static Action getAction(String name, Hashtable h)
    {
        Object obj = h.get(name);
        // Returns null both for an absent key and for a value that is not an Action.
        return (obj != null && obj instanceof Action) ? (Action)obj : null;
    }

    private static AdvancedMenu createNewMenu(String name, Hashtable h)
    {
        AdvancedMenu menu = null;
        if (name != null && name.length() != 0)
        {
            if (name.startsWith("--"))
            {
                name = name.substring(2);

                // The '&' is removed, and the character that moves into its position becomes the
                // mnemonic. Example: "--Sa&ve" becomes "Save" with mnemonic v, and "--&File"
                // becomes "File" with mnemonic F.
                int position = name.indexOf('&');
                char mnemonic =0;

                if (position >= 0)
                {
                    if (position == 0)
                        name = name.substring(1);
                    else
                        name = name.substring(0, position) + name.substring(position+1);

                    mnemonic = name.charAt(position);
                }

                menu = new AdvancedMenu(name);
                if (position >= 0)
                    menu.setMnemonic(mnemonic);
            }
            else
            {
                Action action = getAction(name, h);
                if (action != null)
                    menu = new AdvancedMenu(action);
            }
            return menu;
        }
        return null;
    }
}
