/*
 * Controls one shared editor window that hosts the update tasks switched on in the configuration.
 * start builds the task list and the window on its first call. Later calls only bring the window
 * forward. The window's Clear and Save buttons and its closing event call clear, save and exit.
 * Each of these loops over the tasks and shows an error box for every failing task without
 * stopping the others. Errors appear over the window once it exists, otherwise over the parent
 * component.
 */
package ru.priretec.gz.tools.updates;

import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigProp;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import ru.priretec.gz.tools.updates.regioncertexport.RegionCertExportTask;
import ru.priretec.gz.tools.updates.regionorgcreator.RegionOrgCreatorTask;
import ru.priretec.gz.tools.updates.routingorgcreator.RoutingTask;

public class UpdatesEditor
{
	public static final String UPDATES_EDITOR_FRAME_STATE_NAME = "ru.priretec.gz.tools.updates.UpdatesEditorFrame";
	public static final String DEFAULT_ABONENT_GROUP_NAME = "DEFAULT";
	public static final String LOCALORG_ABONENT_GROUP_NAME = "LOCALORG";
	public static final String UPGRADE_DOCUMENT_TYPE = "upgrade";

	/**
	 * Static, so every instance shares one window. exit resets it to null, which lets the next
	 * start rebuild the tasks and the window.
	 */
	private static UpdatesEditorFrame frame;
	private List<Task> tasks;
	private Component parentComponent;
	private Properties stateHolder;
	private Properties config;

	public UpdatesEditor(Component parentComponent, Properties stateHolder, String configFile) throws IOException
	{
		this.parentComponent = parentComponent;
		this.stateHolder = stateHolder;
		config = new ConfigProp(configFile);
	}

	/**
	 * If building fails after the frame was created but before it became visible, the frame is
	 * disposed and reset, so the next start tries again from scratch.
	 */
	public void start()
	{
		try
		{
			if (frame == null)
			{
				loadTasks();
				frame = new UpdatesEditorFrame(tasks);
				frame.addWindowListener(new UpdatesEditorFrameListener());
				frame.addClearActionListener(new ClearActionListener());
				frame.addSaveActionListener(new SaveActionListener());

				frame.restoreState(stateHolder, UPDATES_EDITOR_FRAME_STATE_NAME);
				frame.setVisible(true);
			}
			else
			{
				frame.setState(Frame.NORMAL);
				frame.toFront();
			}
		}
		catch (Exception e)
		{
			if (frame != null && !frame.isVisible())
			{
				frame.dispose();
				frame = null;
			}
			if (frame == null)
				MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
			else
				MsgBox.showErrorMessage(frame, e.getMessage(), e);
		}
	}

	/**
	 * Requires start to have run, since it reads tasks and frame. The state of each task is saved
	 * before the window's own state, and then the window is released.
	 */
	public void exit()
	{
		try
		{
			Iterator<Task> iterator = tasks.iterator();
			while (iterator.hasNext())
			{
				Task task = iterator.next();
				try
				{
					task.saveState();
				}
				catch (Exception e)
				{
					if (frame == null)
						MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
					else
						MsgBox.showErrorMessage(frame, e.getMessage(), e);
				}
			}

			frame.saveState(stateHolder, UPDATES_EDITOR_FRAME_STATE_NAME);
			frame.dispose();
			frame = null;
			System.gc();
		}
		catch (Exception e)
		{
			if (frame == null)
				MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
			else
				MsgBox.showErrorMessage(frame, e.getMessage(), e);
		}
	}

	/**
	 * A task's view state is saved only after its save succeeded. Each failure is shown on its
	 * own.
	 */
	public void save()
	{
		Iterator<Task> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			Task task = iterator.next();
			try
			{
				task.save();
				try
				{
					task.saveState();
				}
				catch (Exception e)
				{
					if (frame == null)
						MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
					else
						MsgBox.showErrorMessage(frame, e.getMessage(), e);
				}
			}
			catch (Exception e)
			{
				if (frame == null)
					MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
				else
					MsgBox.showErrorMessage(frame, e.getMessage(), e);
			}
		}
	}

	public void clear()
	{
		Iterator<Task> iterator = tasks.iterator();
		while (iterator.hasNext())
		{
			Task task = iterator.next();
			try
			{
				task.clear();
			}
			catch (Exception e)
			{
				if (frame == null)
					MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
				else
					MsgBox.showErrorMessage(frame, e.getMessage(), e);
			}
		}
	}

	/**
	 * Each flag is true only for the text "true" in any case, and defaults to false. The order of
	 * the checks sets the order of the tabs.
	 */
	private void loadTasks() throws Exception
	{
		boolean routing = Boolean.valueOf(config.getProperty("routingorgcreator", "false"));
		boolean regionorgcreator = Boolean.valueOf(config.getProperty("regionorgcreator", "false"));
		boolean regioncertexport = Boolean.valueOf(config.getProperty("regioncertexport", "false"));

		tasks = new ArrayList<Task>();
		if (routing)
			addTask(new RoutingTask(config));
		if (regionorgcreator)
			addTask(new RegionOrgCreatorTask(config));
		if (regioncertexport)
			addTask(new RegionCertExportTask(config));
	}

	/**
	 * A task is kept only if load succeeds. A failing loadState is reported, but the task is still
	 * added with its loaded data.
	 */
	private void addTask(Task task)
	{
		try
		{
			task.load();
			try
			{
				task.loadState();
			}
			catch (Exception e)
			{
				if (frame == null)
					MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
				else
					MsgBox.showErrorMessage(frame, e.getMessage(), e);
			}
			tasks.add(task);
		}
		catch (Exception e)
		{
			if (frame == null)
				MsgBox.showErrorMessage(parentComponent, e.getMessage(), e);
			else
				MsgBox.showErrorMessage(frame, e.getMessage(), e);
		}
	}

	private class UpdatesEditorFrameListener extends WindowAdapter
	{
		public void windowClosing(WindowEvent e)
		{
			exit();
		}
	}

	private class ClearActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			clear();
		}
	}

	private class SaveActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			save();
		}
	}
}
