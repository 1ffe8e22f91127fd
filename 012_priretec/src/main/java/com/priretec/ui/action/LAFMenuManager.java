/*
 * Fills a given menu with one radio item per available Swing look and feel, and switches the
 * application's look and feel when the user picks one. The constructor merges the look and feels
 * installed in UIManager with those found through ServiceLoader, then builds the items and ties
 * them to one shared ToggleHandler. When a switch succeeds, the handler stores the class name
 * through AppFrame, applies it with UIManager and notifies listeners registered with
 * addLAFChangeListener.
 */
package com.priretec.ui.action;

import com.priretec.ui.AppFrame;
import com.priretec.ui.MsgBox;
import com.priretec.ui.event.LAFChangeListener;

import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UIManager.LookAndFeelInfo;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.EventListenerList;

public class LAFMenuManager {

	public LAFMenuManager(Frame mainFrame, JMenu lafMenu) {
		// With no menu nothing is built, but the listener list still exists because field
		// initializers run before this body.
		if (lafMenu == null)
			return;
		List<LookAndFeelInfo> serviceLafList = new ArrayList<LookAndFeelInfo>(Arrays
			.asList(UIManager.getInstalledLookAndFeels()));
		String currLAFName = UIManager.getLookAndFeel().getName();
		ButtonGroup group = new ButtonGroup();
		ToggleHandler handler = new ToggleHandler(mainFrame);

		// Providers found by ServiceLoader are appended after the installed entries unless an
		// entry with the same display name is already present.
		ServiceLoader<LookAndFeel> loader = ServiceLoader.load(LookAndFeel.class);
		for (Iterator<LookAndFeel> it = loader.iterator(); it.hasNext();) {
			LookAndFeel lookAndFeel = it.next();
			LookAndFeelInfo info = new LookAndFeelInfo(lookAndFeel.getName(), lookAndFeel
				.getClass().getName());
			if (!exist(serviceLafList, lookAndFeel.getName()))
				serviceLafList.add(info);
		}
		if (!serviceLafList.isEmpty()) {
			LookAndFeelInfo[] serviceLafs = new LookAndFeelInfo[serviceLafList.size()];
			serviceLafList.toArray(serviceLafs);
			processLafs(serviceLafs, currLAFName, group, handler, lafMenu);
		}
	}

	/**
	 * Matches by display name only, so a provider named like an installed look and feel is dropped
	 * even if its class differs.
	 */
	private boolean exist(List<LookAndFeelInfo> serviceLafList, String lookAndFeelName) {
		boolean result = false;
		for (LookAndFeelInfo lookAndFeelInfo : serviceLafList)
			if (lookAndFeelInfo.getName().equals(lookAndFeelName)) {
				result = true;
				break;
			}
		return result;
	}

	private void processLafs(LookAndFeelInfo lafs[], String currLAFName, ButtonGroup group,
		ToggleHandler handler, JMenu lafMenu) {
		for (int i = 0; i < lafs.length; i++) {
			String name = lafs[i].getName();
			JRadioButtonMenuItem item = new LAFSupportMenuItem(lafs[i]);
			// Selection is set before the listener is added, so marking the current look and feel
			// does not trigger a switch.
			item.setSelected(name.equals(currLAFName));
			item.addItemListener(handler);
			// Accelerators count from the digit 1: the first item gets Ctrl+Alt+1 and the third
			// gets Ctrl+Alt+3.
			item.setAccelerator(KeyStroke.getKeyStroke('1' + i, Event.CTRL_MASK | Event.ALT_MASK));
			group.add(item);
			lafMenu.add(item);
		}
	}

	class ToggleHandler implements ItemListener {
		private Frame mainFrame;

		public ToggleHandler(Frame mainFrame) {
			this.mainFrame = mainFrame;
		}

		public void itemStateChanged(ItemEvent e) {
			LAFSupportMenuItem rb = (LAFSupportMenuItem) e.getSource();
			// The button group deselects the previous item, which also fires this listener; only
			// the newly selected item goes on to switch.
			if (!rb.isSelected())
				return;
			mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				LookAndFeelInfo info = rb.getInfo();
				String lafClassName = info.getClassName();
				AppFrame.setDefaultLAFTheme(lafClassName);
				UIManager.setLookAndFeel(lafClassName);
				fireLAFChanged();
			}
			catch (UnsupportedLookAndFeelException ex) {
				// A look and feel that fails to load has its item disabled so it cannot be chosen
				// again.
				rb.setEnabled(false);
				JOptionPane.showMessageDialog(mainFrame,
					"Извините, но данный стиль Вашей системой не поддерживается", "Ошибка",
					JOptionPane.ERROR_MESSAGE);
			}
			catch (Throwable ex) {
				rb.setEnabled(false);
				MsgBox.showErrorMessage(mainFrame, "Ошибка при загрузке стиля:", ex);
			}
			finally {
				mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	protected transient EventListenerList listenerList = new EventListenerList();

	public void addLAFChangeListener(LAFChangeListener l) {
		listenerList.add(LAFChangeListener.class, l);
	}

	public void removeLAFChangeListener(LAFChangeListener l) {
		listenerList.remove(LAFChangeListener.class, l);
	}

	public void fireLAFChanged() {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList stores class and listener pairs, so the loop steps by two from the end
		// and notifies the most recently added listener first.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == LAFChangeListener.class) {
				((LAFChangeListener) listeners[i + 1]).lafChanged();
			}
		}
	}

	/**
	 * Keeps the LookAndFeelInfo with the item so the handler can read the class name to apply.
	 */
	class LAFSupportMenuItem extends javax.swing.JRadioButtonMenuItem {
		private static final long serialVersionUID = -5285781679910004923L;

		UIManager.LookAndFeelInfo info;

		public LAFSupportMenuItem(LookAndFeelInfo info) {
			super(info.getName());
			this.info = info;
		}
		public LookAndFeelInfo getInfo() {
			return info;
		}
	}
}
