/*
 * Combo box tuned for keyboard use: Enter opens a closed popup, typed characters open the popup
 * and select by a growing prefix, and focus may leave only in directions 1 and 2. init swaps the
 * Enter binding for EnterAction and installs a renderer that ignores the disabled text colour. The
 * typed prefix is kept in pattern, which PatternKeySelectionManager extends and showPopup resets.
 * When the box is an unfocused table cell editor, key bindings first take focus and then repost
 * the key event.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.FocusKeyListener;
import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class FocusableComboBox extends JComboBox implements IFocusable, IHotFocusComponent {

	private EnterAction enterAction;
	/**
	 * The prefix typed so far is reset to empty by init and by each showPopup, and a search
	 * replaces it only when it finds a match.
	 */
	private String pattern;
	
	public FocusableComboBox() {
        super();
        init();
    }

    public FocusableComboBox(ComboBoxModel aModel) {
        super(aModel);
        init();
    }

    public FocusableComboBox(final Object[] items) {
        super(items);
        init();
    }

    public FocusableComboBox (Vector<?> items) {
        super(items);
        init();
    }

    private char hotKey = 0;

	public void setHotKey(char c) {
		hotKey = c;
	}

    public char getHotKey() {
    	return hotKey;
    }

    /**
     * Works only if init found an action map. The given action then runs on Enter after the
     * default Enter handling, and it is also registered as an ordinary action listener.
     */
    public void addEnterAction(Action add) {
    	if (enterAction != null) {
    		enterAction.setAddAction(add);
    		addActionListener(add);
    	}
    }

    class ColoredRenderer extends BasicComboBoxRenderer {
		public void setForeground(Color c) {
			// The colours are compared by reference; calls that pass the look-and-feel disabled
			// colour are ignored, so the renderer keeps its earlier foreground.
			if (c != UIManager.getColor("ComboBox.disabledForeground")) {
				super.setForeground(c);
			}
		}
	}
    
	protected void init() {
		setRenderer(new ColoredRenderer());
		pattern = "";
		// нужно для возможности применять Enter для открытия
		ActionMap map = getActionMap();
		if (map != null) {
			// Both default actions are captured inside EnterAction before the binding is replaced,
			// and either may be null if the look and feel does not define it.
			Action def = map.get("enterPressed");
			Action open = map.get("spacePopup");
			enterAction = new EnterAction(def, open);
			map.remove("enterPressed");
			map.put("enterPressed", enterAction);
		}
    }

	public void showPopup() {
		pattern = "";
		super.showPopup();
	}

	@Override
	public boolean selectWithKeyChar(char keyChar) {
		// Control characters are not used for selection and do not open the popup.
		if (Character.isISOControl(keyChar)) {
	        return false;
	    }
		if (!isPopupVisible()) {
			showPopup();
		}
		return super.selectWithKeyChar(keyChar);
	}

	@Override
	public void setEditable(boolean b) {
		super.setEditable(b);
		// Editable and enabled states are tied together, so a box that is not editable is also
		// disabled.
		super.setEnabled(b);
	}

	@Override
	public boolean isFocusTraversable() {
		// Only a box that is not editable reports itself as focus traversable.
		return !isEditable();
	}

	@Override
	public void addKeyListener(KeyListener k) {
		// When the box is editable, a FocusKeyListener goes to the editor component so it sees
		// keys typed into the text field. The editable state at the time of this call decides the
		// target, and a later change does not move the listener.
		if (k instanceof FocusKeyListener) {
			if (isEditable()) {
				editor.getEditorComponent().addKeyListener(k);
			} else {
				super.addKeyListener(k);
			}
		} else {
			super.addKeyListener(k);
		}
	}

	@Override
	public boolean canGoAway(int direction) {
		switch (direction) {
		case 1:
		case 2:
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(getClass()).append(" ").append(getSelectedItem()).toString();
	}

	@Override
	protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
			int condition, boolean pressed) {
		boolean result;
		// As an unfocused table cell editor, the box takes focus, handles the binding, and then
		// posts a copy of the event with key code 0 and the same character, which reaches the
		// queue as a later event.
		if (isTableEditor(this) && !hasFocus()) {
			requestFocus();
			KeyEvent newEvent = new KeyEvent(
				e.getComponent(), e.getID(), 
				e.getWhen(), e.getModifiers(), 0, e.getKeyChar());
			result = super.processKeyBinding(ks, e, condition, pressed);
			Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(newEvent);
		} else {
			result = super.processKeyBinding(ks, e, condition, pressed);
		}
		return result;
	}

	@Override protected KeySelectionManager createDefaultKeySelectionManager () {
		return new PatternKeySelectionManager ();
	}

	class PatternKeySelectionManager implements KeySelectionManager {

	    public int selectionForKey(char key, ComboBoxModel aModel) {
	        if (Character.isISOControl(key)) {
	            return -1;
	        }
	        int currentSelection = -1;
	        Object selectedItem = aModel.getSelectedItem();
	        char aKey = Character.toLowerCase(key);
	        if (selectedItem != null) {
                selectedItem = selectedItem.toString();
	            // Finds the index of the current selection by comparing toString values; the index
	            // stays -1 if no item matches.
	            for (int i = 0, c = aModel.getSize(); i < c; i++) {
	                if (!selectedItem.equals(aModel.getElementAt(i).toString())) {
	                    continue;
	                }
                    currentSelection = i;
                    break;
	            }
	        }
            int i = -1;
            // Строим возможный паттерн из префикса текущего паттерна и ключа, v - текущий паттерн, l - длина префикса
            String v = pattern;
            // Tries the longest prefix of the pattern plus the key first, then shorter ones, so
            // pattern "ab" with key 'c' searches "abc", then "ac", then falls back to "c". The
            // pattern changes only on a match, so a key that matches nothing leaves it as it was
            // and returns -1.
            for (int l = v.length(); l > 0; l--) {
            	i = getIndex(currentSelection, v.substring(0, l) + aKey, aModel);
            	if (i != -1) {
            		pattern = v.substring(0, l) + aKey;
            		break;
            	}
            }
            // если ничего не нашлось - ищем только по ключу
            if (i == -1) {
            	i = getIndex(currentSelection, "" + aKey, aModel);
	        	if (i != -1) {
                    pattern = "" + aKey;
	        	}
            }
	        return i;
		}

		private int getIndex(int currentSelection, String pattern, ComboBoxModel aModel) {
            // The search includes the current item itself, so a key that still matches keeps the
            // selection, and an unknown selection starts the search from 0.
            if (currentSelection < 0) {
                currentSelection = 0;
            }
			int i = currentSelection;
            // Search for item starting with pattern starting at current selection
            for (int c = aModel.getSize(); i < c; i++) {
                if (aModel.getElementAt(i) != null) {
                    String v = aModel.getElementAt(i).toString().toLowerCase();
                    // Items are lowercased as the key is, and empty items and null elements never
                    // match.
                    if (v.length() > 0 && v.startsWith(pattern)) {
                        return i;
                    }
                }
            }
            // Search for item starting with pattern from first item to current selection
            for (i = 0; i < currentSelection; i++) {
                if (aModel.getElementAt(i) != null) {
                    String v = aModel.getElementAt(i).toString().toLowerCase();
                    if (v.length() > 0 && v.startsWith(pattern)) {
                        return i;
                    }
                }
            }
            return -1;
		}
	}

	/**
	 * An absent or false client property means the box is not a table editor.
	 */
	protected static boolean isTableEditor(JComboBox combo) {
		Boolean isTableEditor = (Boolean)combo.getClientProperty("JComboBox.isTableCellEditor");
		if (isTableEditor != null && isTableEditor) {
			return true;
		}
		return false;
	}

	static class EnterAction extends AbstractAction {
		Action defAction;
		Action openAction;
		Action addAction;
		EnterAction(Action def, Action open) {
			defAction = def;
			openAction = open;
		}
		public void setAddAction(Action add) {
			addAction = add;
		}
		@Override
		public void actionPerformed(ActionEvent e) {
			// If the box is enabled, its popup is closed and an open action exists, Enter only
			// opens the popup. Otherwise the popup is hidden in table mode, and then the default
			// Enter action and any added action run in that order.
			JComboBox comboBox = (JComboBox)e.getSource();
			if (comboBox.isEnabled() &&
				!comboBox.isPopupVisible() && 
				openAction != null) {
				openAction.actionPerformed(e);
			} else {
				if (isTableEditor(comboBox) && comboBox.isPopupVisible()) {
					comboBox.hidePopup();
				}
				if (defAction != null) {
					defAction.actionPerformed(e);
				}
				if (addAction != null) {
					addAction.actionPerformed(e);
				}
			}
		}
	}

}
