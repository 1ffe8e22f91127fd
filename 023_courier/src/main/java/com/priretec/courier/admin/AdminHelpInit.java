/*
 * A startup step with a single stage that registers the administration help set with the help
 * manager. It reads the help set location from the given properties under the AdminHelpSet key.
 */
package com.priretec.courier.admin;

import com.priretec.ui.help.HelpManager;
import com.priretec.util.startup.AbstractStint;

import java.util.Properties;

/**
 * Инициализация справочной системы интерфейса администрирования.
 */
public class AdminHelpInit extends AbstractStint
{
	private static final int TOTAL_STAGES = 1;

	private Properties prop;

	public AdminHelpInit(Properties prop)
	{
		this.prop = prop;
	}

	public int totalStages()
	{
		return TOTAL_STAGES;
	}

	public void execute() throws Exception
	{
		nextStage("Инициализация системы помощи...", 0);
		String name = AdminSystemProperties.AdminHelpSet.name();
		// Registration is skipped when a broker with that name exists, so a repeated run keeps the
		// first one. A failed registration is ignored, and startup goes on.
		if (HelpManager.getHelpBroker(name) == null)
		{
			try
			{
				HelpManager.setHelpBroker(name, prop.getProperty(name), "Main administrator window");
			}
			catch (Exception skip)
			{
			}
		}
	}
}
