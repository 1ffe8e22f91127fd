package com.priretec.ui;

import com.priretec.util.ConfigProp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.text.DefaultEditorKit;

/**
 * The set of routines for the Swing user interface: owner windows, images,
 * confirmations, locations and the UI defaults.
 */
public class UITools {
    /**
     * Input maps of the text components that get the Windows clipboard keys.
     */
    private static final String[] TEXT_INPUT_MAPS = {
        "TextField.focusInputMap", "PasswordField.focusInputMap", //$NON-NLS-1$ //$NON-NLS-2$
        "FormattedTextField.focusInputMap", "TextArea.focusInputMap", //$NON-NLS-1$ //$NON-NLS-2$
        "TextPane.focusInputMap", "EditorPane.focusInputMap" }; //$NON-NLS-1$ //$NON-NLS-2$

    private UITools() {
    }

    /**
     * Returns the window that holds the component. A window is its own owner;
     * a component outside any window (or null) gives the active window.
     * @param c the component.
     * @return the owner window, or null when no window is active.
     */
    public static Window getComponentOwner(Component c) {
        if (c instanceof Window) {
            return (Window) c;
        }
        Window owner = c == null ? null : SwingUtilities.getWindowAncestor(c);
        return owner != null ? owner : getActiveWindow();
    }

    /**
     * Returns the active window of the application; when none is active, the
     * first visible frame.
     * @return the window, or null when the application shows none.
     */
    public static Window getActiveWindow() {
        Window w = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (w != null) {
            return w;
        }
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            if (frames[i].isShowing()) {
                return frames[i];
            }
        }
        return null;
    }

    /**
     * Loads an icon from the class path (e.g. "com/priretec/ui/image/x.gif"),
     * or else from a file of that name. The icon is a ComparableImageIcon, so
     * table columns can sort by it.
     * @param name the resource name or file name.
     * @return the icon, or null when it is not found.
     */
    public static ImageIcon loadImageIcon(String name) {
        if (name == null) {
            return null;
        }
        String res = name.startsWith("/") ? name.substring(1) : name; //$NON-NLS-1$
        URL url = UITools.class.getClassLoader().getResource(res);
        if (url != null) {
            return new ComparableImageIcon(url);
        }
        if (new File(name).isFile()) {
            return new ComparableImageIcon(name);
        }
        return null;
    }

    /**
     * Loads an image the way {@link #loadImageIcon} does.
     * @param name the resource name or file name.
     * @return the image, or null when it is not found.
     */
    public static Image loadImage(String name) {
        ImageIcon icon = loadImageIcon(name);
        return icon == null ? null : icon.getImage();
    }

    /**
     * Asks the user a yes/no question.
     * @param parent the parent component.
     * @param message the question.
     * @return true if the user answered "Да".
     */
    public static boolean showConfirmDialog(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, "Подтверждение",
            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Returns the location of the component in its window.
     * @param c the component.
     * @return the location relative to the top-level container.
     */
    public static Point getAbsoluteLocation(Component c) {
        return getAbsoluteLocation(c, null);
    }

    /**
     * Returns the location of the component relative to one of its parents.
     * @param c the component.
     * @param root the parent the location is counted from; null means the
     *            top-level container.
     * @return the location.
     */
    public static Point getAbsoluteLocation(Component c, Component root) {
        Point pos = new Point(0, 0);
        for (Component p = c; p != null && p != root && !(p instanceof Window); p = p.getParent()) {
            pos.translate(p.getX(), p.getY());
        }
        return pos;
    }

    /**
     * Sets the key bindings the users expect whatever the look and feel:
     * Ctrl+Insert, Shift+Insert and Shift+Delete in the text components and
     * Enter on a focused button. Called again after every look and feel change.
     */
    public static void setDefaultKeyBindings() {
        for (int i = 0; i < TEXT_INPUT_MAPS.length; i++) {
            Object map = UIManager.get(TEXT_INPUT_MAPS[i]);
            if (map instanceof InputMap) {
                InputMap im = (InputMap) map;
                im.put(KeyStroke.getKeyStroke("ctrl INSERT"), DefaultEditorKit.copyAction); //$NON-NLS-1$
                im.put(KeyStroke.getKeyStroke("shift INSERT"), DefaultEditorKit.pasteAction); //$NON-NLS-1$
                im.put(KeyStroke.getKeyStroke("shift DELETE"), DefaultEditorKit.cutAction); //$NON-NLS-1$
            }
        }
        Object map = UIManager.get("Button.focusInputMap"); //$NON-NLS-1$
        if (map instanceof InputMap) {
            InputMap im = (InputMap) map;
            im.put(KeyStroke.getKeyStroke("pressed ENTER"), "pressed"); //$NON-NLS-1$ //$NON-NLS-2$
            im.put(KeyStroke.getKeyStroke("released ENTER"), "released"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Puts the user's UI properties into the UI defaults. Keys ending in
     * "font" take a font ("Dialog-PLAIN-12"), keys ending in "color",
     * "foreground" or "background" a colour ("#RRGGBB" or a number), other
     * keys a number or a string.
     * @param props the properties.
     */
    public static void setUIProperties(ConfigProp props) {
        for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = props.getProperty(key);
            String lkey = key.toLowerCase();
            try {
                if (lkey.endsWith("font")) { //$NON-NLS-1$
                    UIManager.put(key, new FontUIResource(Font.decode(value)));
                } else if (lkey.endsWith("color") || lkey.endsWith("foreground") //$NON-NLS-1$ //$NON-NLS-2$
                        || lkey.endsWith("background")) { //$NON-NLS-1$
                    UIManager.put(key, new ColorUIResource(Color.decode(value)));
                } else {
                    UIManager.put(key, Integer.valueOf(value));
                }
            } catch (NumberFormatException ex) {
                UIManager.put(key, value);
            }
        }
    }

    /**
     * Puts the UI texts (button captions, titles) into the UI defaults.
     * @param texts the texts by UI key (e.g. "OptionPane.yesButtonText").
     */
    public static void setUITexts(ConfigProp texts) {
        for (Enumeration e = texts.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            UIManager.put(key, texts.getProperty(key));
        }
    }
}
