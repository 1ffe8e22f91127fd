/*
 * Builds a menu with one radio item for each installed look and feel, with the current one
 * preselected. Choosing an item finds its look and feel by display name, stores its class name as
 * the application default, switches UIManager to it and notifies every registered
 * LAFChangeListener, with the main frame showing a wait cursor meanwhile. A look and feel that
 * fails to load has its item disabled and an error message shown.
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
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.EventListenerList;

/**
 * "Менюшка" для переключения стиля приложения.
 */
@SuppressWarnings("serial")
public class ToggleLAFMenu extends JMenu
{
	private UIManager.LookAndFeelInfo lafs[];
	private Frame mainFrame;

	/**
	 * @param f родительское окно, нужно для того чтобы правильно
	 * устанавливать курсор для окна при использовании wait-курсора
	 */
	public ToggleLAFMenu(Frame f)
	{
		super("Стиль внешнего вида");

		mainFrame = f;
		lafs = UIManager.getInstalledLookAndFeels();
		String currLAFName = UIManager.getLookAndFeel().getName();
		ButtonGroup group = new ButtonGroup();
		ToggleHandler handler = new ToggleHandler();
		for (int i = 0; i < lafs.length; i++)
		{
			String name = lafs[i].getName();
			JRadioButtonMenuItem m = new JRadioButtonMenuItem(name);
			// Items are matched by display name, so only the item whose name equals the active
			// look and feel starts selected; if none match, none is.
			m.setSelected(name.equals(currLAFName));
			m.addItemListener(handler);
			// Shortcuts follow menu order: the first entry gets Ctrl+Alt+1, the third Ctrl+Alt+3,
			// and so on.
			m.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1 + i, Event.ALT_MASK | Event.CTRL_MASK));
			group.add(m);
			add(m);
		}
	}

	private class ToggleHandler implements ItemListener
	{
		public void itemStateChanged(ItemEvent e)
		{
			/**
			 * selected
			 */
			JRadioButtonMenuItem r = (JRadioButtonMenuItem) e.getSource();
			// The ButtonGroup also fires a deselect event for the previously chosen item; only the
			// newly selected item triggers a switch.
			if (!r.isSelected())
				return;

			mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				for (int i = 0; i < lafs.length; i++)
				{
					String name = lafs[i].getName();
					if (r.getText().equals(name))
					{
						String c = lafs[i].getClassName();
						AppFrame.setDefaultLAFTheme(c);
						UIManager.setLookAndFeel(c);
						fireLAFChanged();
						return;
					}
				}
			}
			catch (UnsupportedLookAndFeelException ex)
			{
				// Disabling the item stops the unsupported look and feel from being chosen again.
				r.setEnabled(false);
				JOptionPane.showMessageDialog(mainFrame, "Извините, но данный стиль Вашей системой не поддерживается",
					"Ошибка", JOptionPane.ERROR_MESSAGE);
			}
			catch (Throwable ex)
			{
				r.setEnabled(false);
				MsgBox.showErrorMessage(mainFrame, "Ошибка при загрузке стиля:", ex);
			}
			finally
			{
				mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	protected transient EventListenerList listenerList	= new EventListenerList();

	public void addLAFChangeListener(LAFChangeListener l)
	{
		listenerList.add(LAFChangeListener.class, l);
	}

	public void removeLAFChangeListener(LAFChangeListener l)
	{
		listenerList.remove(LAFChangeListener.class, l);
	}

	public void fireLAFChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == LAFChangeListener.class)
			{
				LAFChangeListener listener = (LAFChangeListener) listeners[i + 1];
				listener.lafChanged();
			}
		}
	}
}
