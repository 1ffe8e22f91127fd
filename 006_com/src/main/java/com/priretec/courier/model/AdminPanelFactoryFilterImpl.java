/*
 * Reads the list of filter names for the admin panel tree from an XML file. The file's location is
 * resolved from the given properties under AdminPanelFilter.ConfigFileName, with
 * adminPanelFilters.xml as the default.
 */
package com.priretec.courier.model;

import com.priretec.courier.admin.IAdminPanelFactoryFilter;
import com.priretec.courier.model.config.AdminPanelConfig;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * \~russian Класс, возвращающий список фильтров, по которым строится дерево адм.панель
 *
 */
public class AdminPanelFactoryFilterImpl implements IAdminPanelFactoryFilter {
	public static final String CONFIG_FILE_NAME_KEY = "AdminPanelFilter.ConfigFileName";
	public static final String CONFIG_FILE_NAME_DEFAULT = "adminPanelFilters.xml";

	public List<String> getFilterList(Properties prop) throws Exception {
		// The file is read anew on every call, and load errors go to the caller.
		File configFile = ConfigHelper.getInstance().getConfigFile(prop, CONFIG_FILE_NAME_KEY, CONFIG_FILE_NAME_DEFAULT);
		AdminPanelConfig config = XMLPersistence.load(AdminPanelConfig.class, configFile.getAbsolutePath());
		return config.getFilterList();
	}
}
