/*
 * Reads the document view tab configuration from XML and applies it to the panel factories that
 * ServiceLoader finds. getFactories copies each matching tab's visibility and index onto its
 * factory and returns every discovered factory sorted by panel index. getInstance lazily creates
 * one shared instance.
 */
package com.priretec.courier.view.docview.config;

import com.priretec.courier.app.Session;
import com.priretec.courier.view.docview.IDocViewPanelFactory;
import com.priretec.util.xml.XMLPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * <code>DocViewConfigFactory</code> - loads the Document View tab configuration and provides the panel factories
 * found by the ServiceLoader, configured and ordered by it
 */
public class DocViewConfigFactory
{

	private static DocViewConfigFactory instance;

	public static DocViewConfigFactory getInstance()
	{
		if (instance == null)
			instance = new DocViewConfigFactory();
		return instance;
	}

	private DocViewConfigFactory()
	{
	}

	public DocViewConfig getDocViewConfig()
	{
		String configFile = Session.getSession().getProperty("DocViewTabsConfig");
		// Falls back to Config/DocViewConfig.xml when the DocViewTabsConfig session property is
		// null or empty.
		configFile = (configFile != null && configFile.length() != 0) ? configFile : "Config/DocViewConfig.xml";
		DocViewConfig result;
		try
		{
			result = XMLPersistence.load(DocViewConfig.class, configFile);
		}
		catch (Exception e)
		{
			// Any load failure yields an empty configuration, which leaves every factory's own
			// settings untouched.
			result = new DocViewConfig();
		}
		return result;
	}

	public IDocViewPanelFactory[] getFactories() throws Exception
	{
		ServiceLoader<IDocViewPanelFactory> loader = ServiceLoader.load(IDocViewPanelFactory.class);

		DocViewConfig docViewConfig = getDocViewConfig();
		List<TabConfig> tabConfigs = docViewConfig.getTab();

		List<IDocViewPanelFactory> listResult = new ArrayList<IDocViewPanelFactory>();
		for (IDocViewPanelFactory factory : loader)
		{
			listResult.add(factory);
			for (TabConfig tabConfig : tabConfigs)
			{
				// Factories without a matching tab are still returned unchanged; the break means
				// only the first tab of equal type is applied.
				if (factory.getType().equals(tabConfig.getType()))
				{
					factory.setVisible(Boolean.valueOf(tabConfig.getVisible()));
					// A non-numeric index makes Integer.valueOf throw NumberFormatException out of
					// getFactories; visible becomes false unless it reads true, ignoring case.
					factory.setPanelIndex(Integer.valueOf(tabConfig.getIndex()));
					break;
				}
			}
		}

		IDocViewPanelFactory[] result = new IDocViewPanelFactory[listResult.size()];
		listResult.toArray(result);

		// The sort is stable, so factories with equal index keep the order the loader gave them.
		Arrays.sort(result, new Comparator<IDocViewPanelFactory>()
		{

			public int compare(IDocViewPanelFactory factory, IDocViewPanelFactory otherFactory)
			{
				int thisVal = factory.getPanelIndex();
				int anotherVal = otherFactory.getPanelIndex();
				return (thisVal < anotherVal ? -1 : (thisVal == anotherVal ? 0 : 1));
			}
		});

		return result;
	}

}
