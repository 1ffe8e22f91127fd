/*
 * A JToolBar whose action buttons can switch between showing and hiding their text and between
 * small and large icons. Two static lists of weak references track bars that still follow the
 * class-wide defaults; the static setters push a new default to each live bar in them, and a bar
 * leaves a list once its own public setter changes that setting. add(Action) records each button
 * with its action so icon size changes can re-read the action's icons. Removing buttons clears
 * their action and their map entry.
 */
package com.priretec.ui;

import com.priretec.ui.action.HideableAction;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.action.MultiActionButton;
import com.priretec.ui.help.HelpManager;
import com.priretec.ui.layout.LineLayout;

import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * 
 * An icon tool bar.
 *
 *	Accepts actions (and buttons) that change what they represent on the fly,
 *		e.g. for multiple operations performed by the same button.
 *
 *	Can show or hide button texts and switch between small and large icons. 
 *
 **/

public class IconToolBar extends JToolBar {

	private static final long serialVersionUID = 3572687692976859675L;

	private static boolean defaultShowTexts = true;
	private static boolean defaultLargeIcons = true;

	/**
	 * Weak references let a listed bar be garbage collected; cleared entries are pruned whenever a
	 * list is walked.
	 */
	private static List<WeakReference<IconToolBar>> barsWithDefaultTexts = new ArrayList<WeakReference<IconToolBar>>();
	private static List<WeakReference<IconToolBar>> barsWithDefaultIcons = new ArrayList<WeakReference<IconToolBar>>();
	

	public static boolean getDefaultShowTexts() {
		return defaultShowTexts;
	}

	public static void setDefaultShowTexts(boolean show) {
		defaultShowTexts = show;
		updateBarsTexts(show);
	}

	public static boolean getDefaultLargeIcons() {
		return defaultLargeIcons;
	}

	public static void setDefaultLargeIcons(boolean large) {
		defaultLargeIcons = large;
		updateBarsIcons(large);
	}

	/**
	 * Passes false so the bar stays registered and keeps following later default changes.
	 */
	private static void updateBarsTexts(boolean show) {
		Iterator<WeakReference<IconToolBar>> i = barsWithDefaultTexts.iterator();
		while(i.hasNext()) {
			WeakReference<IconToolBar> ref = i.next();
			IconToolBar bar = ref.get();
			if(bar == null) i.remove();
			else bar.setShowTexts(show, false);
		}
	}

	private static void updateBarsIcons(boolean large) {
		Iterator<WeakReference<IconToolBar>> i = barsWithDefaultIcons.iterator();
		while(i.hasNext()) {
			WeakReference<IconToolBar> ref = i.next();
			IconToolBar bar = ref.get();
			if(bar == null) i.remove();
			else bar.setLargeIcons(large, false);
		}
	}

	/**
	 * Walks the whole list first, pruning cleared entries and returning early if newBar is already
	 * there, so a bar is listed at most once.
	 */
	private static void registerToDefaults(List<WeakReference<IconToolBar>> list, IconToolBar newBar) {
		Iterator<WeakReference<IconToolBar>> i = list.iterator();
		while(i.hasNext()) {
			WeakReference<IconToolBar> ref = i.next();
			IconToolBar bar = ref.get();
			if(bar == null) i.remove();
			else if(bar == newBar) return;
		}
		list.add(new WeakReference<IconToolBar>(newBar));
	}

	private static void unregisterToDefaults(List<WeakReference<IconToolBar>> list, IconToolBar removeBar) {
		Iterator<WeakReference<IconToolBar>> i = list.iterator();
		while(i.hasNext()) {
			WeakReference<IconToolBar> ref = i.next();
			IconToolBar bar = ref.get();
			if(bar == null || bar == removeBar) i.remove();
		}
	}
	
	
/////////////////////////////////////////////////////////////////////

	protected boolean showTexts = true;
	protected boolean largeIcons = true;

	// Buttons added through actions, with the action each one was created for
	private Map<JButton, Action> actionButtons = new HashMap<JButton, Action>();

	public IconToolBar() {
		this(HORIZONTAL, defaultShowTexts);
		registerToDefaults(barsWithDefaultTexts, this);
	}

	public IconToolBar(int o) {
		this(o, defaultShowTexts);
		registerToDefaults(barsWithDefaultTexts, this);
	}

	public IconToolBar(boolean show) {
		this(HORIZONTAL, show);
	}

	/**
	 * Every other constructor ends here, so every bar starts out following the icon-size default;
	 * only the no-arg and orientation-only constructors also follow the text default.
	 */
	public IconToolBar(int o, boolean show) {
		super(o);
		setBorderPainted(false);
		setRollover(true);
		showTexts = show;
		largeIcons = defaultLargeIcons;
		registerToDefaults(barsWithDefaultIcons, this);
		updateLayout(o);
	}

	/**
	 * @see JToolBar#setOrientation(int)
	 */
	public void setOrientation(int o) {
		super.setOrientation(o);
		// Rebuilds the layout after the orientation changes so buttons line up along the new axis.
		updateLayout(o);
	}

	protected void updateLayout(int o) {
		if(o == HORIZONTAL) setLayout(new LineLayout(BoxLayout.X_AXIS));
		else setLayout(new LineLayout(BoxLayout.Y_AXIS));
	}

	public boolean getShowTexts() {
		return showTexts;
	}

	public void setShowTexts(boolean show) {
		setShowTexts(show, true);
	}

	/**
	 * An equal value returns at once, so calling the public setter with the current value does not
	 * detach the bar from the default. Otherwise every JButton child is switched, whether or not
	 * it came from an action.
	 */
	private void setShowTexts(boolean show, boolean detachFromDefaults) {
		if(showTexts == show) return;
		int ncomponents = getComponentCount();
		Component[] component = getComponents();
		for (int i = 0 ; i < ncomponents ; i++) {
			Component comp = component[i];
			if (comp instanceof JButton) {
				JButton b = (JButton)comp;
				b.setHideActionText(!show);
			}
		}
		showTexts = show;
		if(detachFromDefaults) unregisterToDefaults(barsWithDefaultTexts, this);
	}

	public boolean getLargeIcons() {
		return largeIcons;
	}

	public void setLargeIcons(boolean large) {
		setLargeIcons(large, true);
	}

	/**
	 * Unlike texts, only buttons created through add(Action) are updated, since their icons are
	 * read from the recorded action.
	 */
	private void setLargeIcons(boolean large, boolean detachFromDefaults) {
		if(largeIcons == large) return;
		int ncomponents = getComponentCount();
		Component[] component = getComponents();
		for (int i = 0 ; i < ncomponents ; i++) {
			Component comp = component[i];
			if (comp instanceof JButton) {
				JButton b = (JButton)comp;
				Action a = actionButtons.get(b);
				if(a != null) {
					setIcon(large, b, a);
				}
			}
		}
		largeIcons = large;
		if(detachFromDefaults) unregisterToDefaults(barsWithDefaultIcons, this);
	}
	
	/**
	 * Uses the small icon, replaced by the large one only when large is requested and the action
	 * has one; for example large=true with no LARGE_ICON_KEY keeps the small icon. Clearing the
	 * disabled icon drops any grey copy Swing derived from the old icon so it is rebuilt from the
	 * new one.
	 */
	private void setIcon(boolean large, JButton b, Action a) {
		Icon icon = (Icon)a.getValue(Action.SMALL_ICON);
		if(large) {
			Icon largeIcon = (Icon)a.getValue(Action.LARGE_ICON_KEY);
			if(largeIcon != null) icon = largeIcon;
		}
		b.setDisabledIcon(null);
		b.setIcon(icon);
	}


//////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see javax.swing.JToolBar#add(javax.swing.Action)
	 */
	public JButton add(Action a) {
		JButton b = super.add(a);	// calls createActionComponent
		// A MultiActionButton brings a separate arrow button, added right after it; the arrow goes
		// through add(Component), so it is not in actionButtons and setLargeIcons leaves its icon
		// alone.
		if(b instanceof MultiActionButton) {
			JButton arrowButton = ((MultiActionButton) b).getArrowButton();
			arrowButton.setFocusPainted(false);
			add(arrowButton);
		}
		actionButtons.put(b, a);
		// Text is hidden only for buttons that have an icon, so an icon-less action keeps its name
		// visible.
		if(!showTexts) {
			//don't need no text
			if(b.getIcon() != null) b.setHideActionText(true);
		}
		// Applies the current icon size at once, replacing whatever icon the button took from the
		// action.
		setIcon(largeIcons, b, a);
		if(a instanceof HideableAction) b.setVisible(((HideableAction)a).isVisible());
		HelpManager.setHelpIDString(b, (String)a.getValue("HelpID"));
		b.setFocusPainted(false);
		return b;	
	}
	
	/**
	 * @see JToolBar#createActionComponent(Action)
	 */
	public JButton createActionComponent(Action a) {
		JButton b;
		// A MultiAction gets this toolbar's MultiButton, whose property listener is this toolbar's
		// ActionChangedListener; other actions use JToolBar's button.
		if(a instanceof MultiAction) {
			b = new MultiButton();
		}
		else {
			b = super.createActionComponent(a);
		}
		b.putClientProperty("hideActionText", Boolean.FALSE);
		b.setMargin(new Insets(0,0,0,0));
		return b;
	}

	
	class MultiButton extends MultiActionButton {
		private static final long serialVersionUID = -4208329786338470036L;

		// Uses the tool bar's own listener, falling back to the default one
		protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
			PropertyChangeListener listener = createActionChangeListener(this);
			// createActionChangeListener here never returns null, so the fallback is reached only
			// if a subclass override returns null.
			if (listener == null) {
				listener = super.createActionPropertyChangeListener(a);
			}
			return listener;
		}

	}

///////////////////////////////////////////

	/* (non-Javadoc)
	 * @see java.awt.Container#removeAll()
	 */
	public void removeAll() {
		// Detaches every action button from its action first, so the actions stop updating removed
		// buttons, then empties the map before removing all children.
		Iterator<JButton> i = actionButtons.keySet().iterator();
		while(i.hasNext()) {
			i.next().setAction(null);
		}
		actionButtons.clear();
		super.removeAll();
	}

	/* (non-Javadoc)
	 * @see java.awt.Container#remove(java.awt.Component)
	 */
	public void remove(Component comp) {
		// Non-button components need nothing more; a button has its action cleared to unhook it,
		// and its map entry is dropped even if it was not an action button.
		super.remove(comp);
		if(comp instanceof JButton) {
			JButton b = (JButton)comp;
			b.setAction(null);
			actionButtons.remove(b);
		}
	}

	/* 
	 * @see javax.swing.JToolBar#createActionChangeListener(javax.swing.JButton)
	 * 
	 * The returned listener applies the action's name only while texts are shown
	 * (or the button has no icon), and follows the small or large icon
	 * depending on the current icon size.
	 */
	protected PropertyChangeListener createActionChangeListener(JButton b) {
		return new ActionChangedListener(b);
	}

        /**
         * Reads showTexts and largeIcons at event time, so it follows the bar's current modes;
         * property names it does not handle are ignored.
         */
        private class ActionChangedListener implements PropertyChangeListener {
            
			JButton button;

			ActionChangedListener(JButton b) {
				super();
				setTarget(b);
			}

			public void propertyChange(PropertyChangeEvent e) {
			    String propertyName = e.getPropertyName();
			    if (propertyName.equals("Name")) {
					// A name change is shown only while texts are on or the button has no icon,
					// matching add(Action).
					if((button.getIcon() == null) || showTexts) {
						String text = (String) e.getNewValue();
						button.setText(text);
						button.repaint();
					}
			    }
			    else if (propertyName.equals("enabled")) {
					Boolean enabledState = (Boolean) e.getNewValue();
					button.setEnabled(enabledState.booleanValue());
					button.repaint();
			    }
			    else if (propertyName.equals("visible")) {
					Boolean visibleState = (Boolean) e.getNewValue();
					button.setVisible(visibleState.booleanValue());
					button.invalidate();
			    }
			    else if (propertyName.equals(Action.SMALL_ICON)) {
					// Only the icon for the current size mode is applied; a change to the other
					// size is ignored until setLargeIcons re-reads both from the action.
					if(!largeIcons) {
						Icon icon = (Icon) e.getNewValue();
						button.setIcon(icon);
						button.invalidate();
						button.repaint();
					}
			    }
			    else if (propertyName.equals(Action.LARGE_ICON_KEY)) {
					if(largeIcons) {
						Icon icon = (Icon) e.getNewValue();
						button.setIcon(icon);
						button.invalidate();
						button.repaint();
					}
			    }
			    else if (propertyName.equals(Action.SHORT_DESCRIPTION)) {
					button.setToolTipText((String)e.getNewValue());
			    }
		}

		public void setTarget(JButton b) {
			button = b;
		}
	}

}
