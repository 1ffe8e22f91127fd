/*
 * Window with one tab per task, a row of checkboxes that switch tasks on and off, and Clear and
 * Save buttons. The buttons do not act on tasks; they pass their event to listeners registered
 * through addClearActionListener and addSaveActionListener. The window persists its own state
 * through its superclass. For each task it also stores the component state and an enabled flag
 * under the key prefix part + "." + title, so tasks with the same title would share keys. The
 * checkboxes array runs parallel to the task list by index.
 */
package ru.priretec.gz.tools.updates;

import com.priretec.ui.IStateable;
import com.priretec.ui.StateableJFrame;
import com.priretec.ui.action.IconAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import ru.priretec.gz.tools.util.Messages;

public class UpdatesEditorFrame extends StateableJFrame
{
	private List<Task> tasks;
	/**
	 * Filled in task order by createCheckPanel. restoreState relies on index i matching the task
	 * at the same position.
	 */
	private JCheckBox[] checkBoxes;
	private List<ActionListener> clearListeners;
	private List<ActionListener> saveListeners;

	/**
	 * The task list must be complete before construction, because the tabs and checkboxes are
	 * built from it here and are not rebuilt later.
	 */
	public UpdatesEditorFrame(List<Task> tasks) throws Exception
	{
		super(Messages.getMessage("ru.priretec.gz.tools.updates.UpdatesEditorFrame.title"));

		this.tasks = tasks;
		clearListeners = new ArrayList<ActionListener>();
		saveListeners = new ArrayList<ActionListener>();

		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		getContentPane().add(createMainPanel(), BorderLayout.CENTER);
		pack();
	}

	/**
	 * With part "P" and a task titled "T", the flag is read from "P.T.enabled". A missing key
	 * counts as "true", and any value other than "true", in any case, counts as false. setSelected
	 * does not fire the checkbox's action, which is why the task is enabled directly here as well.
	 */
	public void restoreState(Properties prop, String part)
	{
		super.restoreState(prop, part);
		int i = 0;
		Iterator<Task> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			Task task = iterator.next();
			Component c = task.getComponent();
			if (c instanceof IStateable)
				((IStateable) c).restoreState(prop, part + "." + task.getTitle());
			boolean enabled = Boolean.valueOf(prop.getProperty(part + "." + task.getTitle() + ".enabled", "true")).booleanValue();
			task.setEnabled(enabled);
			checkBoxes[i++].setSelected(enabled);
		}
	}

	/**
	 * Writes "true" or "false" for each task, matching the keys restoreState reads. The task
	 * entries are written before the superclass stores the window state.
	 */
	public void saveState(Properties prop, String part)
	{
		Iterator<Task> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			Task task = iterator.next();
			Component c = task.getComponent();
			if (c instanceof IStateable)
				((IStateable) c).saveState(prop, part + "." + task.getTitle());
			boolean enabled = task.isEnabled();
			prop.setProperty(part + "." + task.getTitle() + ".enabled", enabled ? "true" : "false");
		}
		super.saveState(prop, part);
	}

	public void addClearActionListener(ActionListener l)
	{
		clearListeners.add(l);
	}

	public void addSaveActionListener(ActionListener l)
	{
		saveListeners.add(l);
	}

	/**
	 * Lays out two rows. The tab pane fills row 0 across both columns and takes all extra space.
	 * Row 1 holds the checkboxes on the left and the buttons on the right, at their natural size.
	 */
	private JPanel createMainPanel()
	{
		JPanel mainPanel = new JPanel(new GridBagLayout());
		JPanel checkPanel = createCheckPanel();
		JPanel buttonsPanel = createButtonsPanel();
		JTabbedPane tabbedPane = createTabbedPane();

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 0; constraints.gridy = 0;
		constraints.weightx = 1; constraints.weighty = 1;

		mainPanel.add(tabbedPane, constraints);

		// The remaining constraint fields carry over from the tab pane, so only the fields that
		// change are reset.
		constraints.anchor = GridBagConstraints.WEST;

		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.gridx = 0; constraints.gridy = 1;
		constraints.weightx = 0; constraints.weighty = 0;

		mainPanel.add(checkPanel, constraints);

		constraints.anchor = GridBagConstraints.EAST;

		constraints.fill = GridBagConstraints.NONE;
		constraints.gridx = 1; constraints.gridy = 1;
		constraints.weightx = 0; constraints.weighty = 0;

		mainPanel.add(buttonsPanel, constraints);

		return mainPanel;
	}

	private JTabbedPane createTabbedPane()
	{
		JTabbedPane pane = new JTabbedPane();
		Iterator<Task> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			Task task = iterator.next();
			pane.addTab(task.getTitle(), task.getIcon(), task.getComponent(), task.getTooltip());
		}
		return pane;
	}

	private JPanel createCheckPanel()
	{
		JPanel checkPanel = new JPanel(new FlowLayout());
		checkBoxes = new JCheckBox[tasks.size()];
		int i = 0;
		Iterator<Task> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			Task task = iterator.next();
			// The checkbox takes its text, tooltip and icon from the task through the action, and
			// toggling it updates the task at once.
			JCheckBox checkBox = new JCheckBox(new CheckAction(task));
			checkPanel.add(checkBox);
			checkBoxes[i++] = checkBox;
		}
		return checkPanel;
	}

	private JPanel createButtonsPanel()
	{
		JPanel buttonsPanel = new JPanel(new FlowLayout());
		buttonsPanel.add(new JButton(new ClearAction()));
		buttonsPanel.add(new JButton(new SaveAction()));
		return buttonsPanel;
	}

	private class CheckAction extends IconAction
	{
		private Task task;

		public CheckAction(Task task)
		{
			super(task.getTitle(), task.getTooltip(), task.getIcon());
			this.task = task;
		}

		public void actionPerformed(ActionEvent e)
		{
			boolean enabled = ((JCheckBox) e.getSource()).isSelected();
			task.setEnabled(enabled);
		}
	}

	private class ClearAction extends IconAction
	{
		public ClearAction()
		{
			super(Messages.getMessage("ru.priretec.gz.tools.updates.UpdatesEditorFrame.ClearAction.title"),
					Messages.getMessage("ru.priretec.gz.tools.updates.UpdatesEditorFrame.ClearAction.tooltip"),
					"com/priretec/ui/image/", "delete.gif");
		}

		/**
		 * Passes the same event to every registered listener, in the order they were added. With
		 * none registered, the click does nothing.
		 */
		public void actionPerformed(ActionEvent event)
		{
			Iterator<ActionListener> iterator = clearListeners.iterator();
			while (iterator.hasNext())
				iterator.next().actionPerformed(event);
		}
	}

	private class SaveAction extends IconAction
	{
		public SaveAction()
		{
			super(Messages.getMessage("ru.priretec.gz.tools.updates.UpdatesEditorFrame.SaveAction.title"),
					Messages.getMessage("ru.priretec.gz.tools.updates.UpdatesEditorFrame.SaveAction.tooltip"),
					"com/priretec/ui/image/", "save.gif");
		}

		public void actionPerformed(ActionEvent event)
		{
			Iterator<ActionListener> iterator = saveListeners.iterator();
			while (iterator.hasNext())
				iterator.next().actionPerformed(event);
		}
	}
}
