/*
 * Reads the service's module configuration from an XML file on first use and answers which
 * modules, names, icons, filters, document types and exchange systems apply to an organization, by
 * matching the org's system name as a regex against each module's org-name pattern. A static
 * initializer copies module and component version rows from the system database into the shared
 * modulesInfo when the class loads. getModules and getData group the given orgs into holders,
 * either one per org or, in multi-org mode, one per module, with an "All" holder placed first when
 * the show-all property is true. Every config-reading method calls init first, and the class also
 * stores the currently selected holder.
 */
package com.priretec.courier.model;

import com.priretec.courier.app.IOrgDataManageService;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.filter.AbstractFilter;
import com.priretec.courier.filter.AdmitAllFilter;
import com.priretec.courier.model.config.ModuleConfig;
import com.priretec.courier.model.config.ServiceConfig;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.courier.view.docview.treetable.config.Filter;
import com.priretec.courier.view.docview.treetable.config.Filters;
import com.priretec.courier.view.docview.treetable.config.Model;
import com.priretec.courier.view.model.ILocalOrgHolder;
import com.priretec.courier.view.model.IModuleHolder;
import com.priretec.ui.UITools;
import com.priretec.util.ConfigFactory;
import com.priretec.util.DBMS;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ImageIcon;

import ru.priretec.core.Log;

public class OrgLoaderService implements IOrgDataManageService {

	/**
	 * Only stored and returned here; nothing else in the class reads it.
	 */
	private ILocalOrgHolder selectedOrgsData;

	/**
	 * Filled once by the static initializer and read by getVersionModuleBySystemName; it is not
	 * refreshed afterwards.
	 */
	public final static ModulesInfo modulesInfo = new ModulesInfo();

	private static final String ATTR_QUERY_VERSION_MODULES = "SELECT ModuleSystemName, ModuleName, Version, Build, BuildDate FROM VersioningModules";
	/**
	 * Run once per loaded module, with that module's system name bound to the parameter.
	 */
	private static final String ATTR_QUERY_COMPONENT_MODULES = "SELECT Name, Version, Build, BuildDate FROM ComponentsModules WHERE SystemName=?";

	private final static String FILTER_KEY = "TreeTableFilters";
	private static final String DEFAULT_FILTERS_FILE = "Config/treetablefilters.xml";

	/**
	 * Cached after the first successful load in getFiltersFor, so later edits to the filters file
	 * are not picked up while the class stays loaded.
	 */
	private static Filters filters = null;

	private final boolean isShowAllOrg;
	{
		// Read once per instance; any value other than "true", ignoring case, leaves this false.
		isShowAllOrg = (ConfigFactory.getDefaultConfig().getProperty("Comon.isShowAllOrg", "false")).equalsIgnoreCase("true");
	}

	private final boolean isMultiOrg;
	{
		// Either of the two keys set to "true" turns on multi-org grouping.
		isMultiOrg = (ConfigFactory.getDefaultConfig().getProperty("Comon.isMultiOrgg", "false")).equalsIgnoreCase("true")
		||
		(ConfigFactory.getDefaultConfig().getProperty("Comon.isMultiOrg", "false")).equalsIgnoreCase("true");
	}

	private ServiceConfig config;

	private static OrgLoaderService instance = null;
	static {
		// Only SQLException is caught and logged, so modulesInfo may be left empty or partly
		// filled; the class still loads.
		try {
			loadModulesInfo();
		} catch (SQLException ex) {
			Log.error("Ошибка при загрузке информации о модулях", ex);
		}
	}

	public static OrgLoaderService getInstance(){
		// Lazily creates the single instance on first call and hands back the same one afterwards.
		if(instance == null){
			instance = new OrgLoaderService();				
		}
		return instance;
	}

	private void init(){
		// Returns early once config is set; a failed load also sets it, so the file is never read
		// again by this instance.
		if(config != null)
			return;

		File configFile = ConfigHelper.getInstance().getConfigFile(CONFIG_FILE_NAME_KEY, CONFIG_FILE_NAME_DEFAULT); 
		try{
			config = XMLPersistence.load(ServiceConfig.class,configFile.getAbsolutePath());		
		}catch (Exception e) {
			Log.error("Ошибка чтения настроек сервиса", e);
			config = new ServiceConfig();
		}
	}

	private static String getValue(String val) {
		// Keeps ModuleInfo and ComponentModuleInfo fields non-null by turning SQL NULL into an
		// empty string.
		return val != null ? val : "";
	}

	private static void loadModulesInfo() throws SQLException {
		DBMS db = DBMS.getSystemDBMS();

		// Clears earlier entries so a repeated load does not duplicate modules.
		modulesInfo.getModuleInfoList().clear();

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

		// The connection is locked for both passes and released in the outer finally even when a
		// query throws; each inner try/finally closes its result set before its statement.
		db.lockConnection();
		try {
			PreparedStatement stmt = db.prepareStatement(ATTR_QUERY_VERSION_MODULES);
			try {
				ResultSet rs = stmt.executeQuery();
				try {

					while (rs.next()) {

						String modSysName   = getValue(rs.getString("ModuleSystemName"));
						String modName      = getValue(rs.getString("ModuleName"));
						String modVersion   = getValue(rs.getString("Version"));
						String modBuild     = getValue(rs.getString("Build"));
						java.sql.Date date  = rs.getDate("BuildDate");
						String modBuildDate = date != null ? dateFormat.format(date) : "";

						ModuleInfo moduleInfo = new ModuleInfo(modSysName, modName, modVersion, modBuild, modBuildDate);
						modulesInfo.addModuleInfo(moduleInfo);

					}

				
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}

			// Second pass runs after the first result set is closed, preparing and closing one
			// statement per module to attach its component rows.
			for (ModuleInfo moduleInfo : modulesInfo.getModuleInfoList()) {

				PreparedStatement stmtIn = db.prepareStatement(ATTR_QUERY_COMPONENT_MODULES);
				try {
					stmtIn.setString(1, moduleInfo.getModSysName());
					ResultSet rsIn = stmtIn.executeQuery();
					try {

						while (rsIn.next()) {

							String compName		 = getValue(rsIn.getString("Name"));
							String compVersion      = getValue(rsIn.getString("Version"));
							String compBuild        = getValue(rsIn.getString("Build"));
							java.sql.Date date	    = rsIn.getDate("BuildDate");
							String compBuildDate    = date != null ? dateFormat.format(date) : "";

							moduleInfo.addComponentModuleInfo(new ComponentModuleInfo(compName, compVersion, compBuild, compBuildDate));
						}

					
					}finally {
						rsIn.close();
					}
				} finally {
					stmtIn.close();
				}
			}
		} finally {
			db.releaseConnection();
		}
	}

	/**
	 * Builds the top-level module entries. Example: with modules A (pattern "a.*") and B (".*")
	 * and orgs "a1" and "b1", single-org mode gives A holding one OrgData for a1 and B holding
	 * two, one per org; multi-org mode gives A holding one OrgData with [a1] and B one with [a1,
	 * b1]. Modules matching no org are left out.
	 */
	public List<IModuleHolder> getModules(List <LocalOrg> orgs){
		init();
		List<IModuleHolder> result = new ArrayList<IModuleHolder>(1);
		// The "Все" ("All") entry wraps every given org, regardless of patterns, and is always
		// first.
		if (isShowAllOrg) {			
			List<ILocalOrgHolder> localOrgHolders = new ArrayList<ILocalOrgHolder>(1);
			localOrgHolders.add(new AllOrgData(orgs));
			result.add(new ModuleHolder("Все", null, localOrgHolders));
		}
		if(config == null){
			return  result;
		}
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();

		//модуль не поддерживает multi orgs
		if (!isMultiOrg) {
			for(ModuleConfig moduleConfig:moduleConfigList){
				List<ILocalOrgHolder> localOrgHolders = new ArrayList<ILocalOrgHolder>(1);
				for(LocalOrg org:orgs){
					// String.matches needs the whole system name to match the pattern, not just a
					// part of it.
					if(org.getSystemName().matches(moduleConfig.getOrgNamePattern()))
						localOrgHolders.add(new OrgData(org, org.toString()));
				}
				if(!localOrgHolders.isEmpty())
					result.add(new ModuleHolder(moduleConfig.getName(), moduleConfig.getIconName(), localOrgHolders));
			}
		}
		//модуль поддерживает multi orgs
		else {
			if(config == null)
				return result;
			// Keyed by the module's display name; the list is created on the first match and
			// extended on later ones.
			Map<String,List<LocalOrg>> orgDataMap = new HashMap<String, List<LocalOrg>>(1);
			for(ModuleConfig moduleConfig:moduleConfigList){
				String moduleName = moduleConfig.getName();
				for(LocalOrg org:orgs){
					if(org.getSystemName().matches(moduleConfig.getOrgNamePattern())){
						List<LocalOrg> localOrgList;
						if(!orgDataMap.containsKey(moduleName))
							localOrgList = new ArrayList<LocalOrg>(1); 
						else
							localOrgList = orgDataMap.get(moduleName);
						localOrgList.add(org);
						orgDataMap.put(moduleName, localOrgList);
					}
				}
			}
			// A second pass over the config list keeps the result in config order rather than
			// HashMap order.
			for(ModuleConfig moduleConfig:moduleConfigList){
				String moduleName = moduleConfig.getName();
				List<ILocalOrgHolder> localOrgHolders = new ArrayList<ILocalOrgHolder>(1);
				List<LocalOrg> moduleOrgs = orgDataMap.get(moduleName);
				if(moduleOrgs != null)
					localOrgHolders.add(new OrgData(moduleOrgs,moduleName));
				if(!localOrgHolders.isEmpty())
					result.add(new ModuleHolder(moduleName,moduleConfig.getIconName(), localOrgHolders));
			}
		}
		return result;
	}

	/**
	 * Returns a flat list of holders without module grouping. In single-org mode an org matching
	 * several module patterns is added once per matching module, as equal OrgData entries.
	 */
	public List<ILocalOrgHolder> getData(List <LocalOrg> orgs){
		init();
		List<ILocalOrgHolder> newList = new ArrayList<ILocalOrgHolder>(1);
		if(isShowAllOrg){
			newList.add(new AllOrgData(orgs));
		}
		
		if(config == null){
			return newList;
		}
		
		//если модуль не поддерживает multi org
		if(!isMultiOrg){
			for(LocalOrg org:orgs){
				for(ModuleConfig moduleConfig:config.getModuleConfigList()){
					if(org.getSystemName().matches(moduleConfig.getOrgNamePattern()))
						newList.add(new OrgData(org,org.toString()));
				}
			}
		}
		//модуль поддерживает multi org
		else {
			Map<String,List<LocalOrg>> orgDataList = new HashMap<String,List<LocalOrg>>(1);
			for(LocalOrg org:orgs){
				List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
				for(ModuleConfig moduleConfig:moduleConfigList){
					if(org.getSystemName().matches(moduleConfig.getOrgNamePattern())){
						String moduleName = moduleConfig.getName();
						List<LocalOrg> localOrgList;
						if(!orgDataList.containsKey(moduleName)){
							localOrgList = new ArrayList<LocalOrg>(1);
						}else{
							localOrgList=orgDataList.get(moduleName);
						}
						localOrgList.add(org);
						orgDataList.put(moduleName, localOrgList);
					}	
				}
			}
			// HashMap key order is unspecified, so unlike getModules the module holders here need
			// not follow config order.
			Set<String> keySet = orgDataList.keySet();
			for(String moduleName:keySet){
				newList.add(new OrgData(orgDataList.get(moduleName),moduleName));
			}
		}
		return newList;
	}

	
	public String getModuleName(){
		// Uses the organization currently set in the session.
		return getModuleName(Session.getSession().getCurrentOrg());
	}

	/**
	 * The first module whose pattern matches decides; returns that module's getModuleName, not the
	 * getName used as the holder title in getModules, and null when no pattern matches.
	 */
	public String getModuleName(LocalOrg localOrg) {
		init();
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		for(ModuleConfig moduleConfig:moduleConfigList){
			if(localOrg.getSystemName().matches(moduleConfig.getOrgNamePattern())){
				return moduleConfig.getModuleName();
			}
		}
		return null;
	}

	/**
	 * One entry per module config in config order; repeated names are kept.
	 */
	public List<String> getModuleNameList() {
		init();
		List<String> moduleList = new ArrayList<String>(1);
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		for(ModuleConfig moduleConfig:moduleConfigList){
			moduleList.add(moduleConfig.getModuleName());
		}
		return moduleList;
	}

	@Override
	public Map<ImageIcon, String> getIconModuls() {
		init();
		// Keyed by the loaded icon with the module name as the value.
		Map<ImageIcon, String> icons = new HashMap<ImageIcon, String>(1);
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		for(ModuleConfig moduleConfig:moduleConfigList){
			icons.put(UITools.loadImageIcon(moduleConfig.getIconName()), moduleConfig.getModuleName());
		}
		return icons;
	}

	public ILocalOrgHolder getSelectedLocalOrgHolder() {
		return selectedOrgsData;
	}

	public void setSelectedLocalOrgHolder(ILocalOrgHolder selectedOrgsData) {
		this.selectedOrgsData = selectedOrgsData;
	}


	/**
	 * An empty module list makes everything applicable; otherwise the first module whose pattern
	 * matches decides, and an org that matches no module gets false.
	 */
	@Override
	public boolean isAplicableFor(LocalOrg localOrg, String exchangeSystemName) {
		init();
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		if(moduleConfigList.isEmpty())
			return true;

		for(ModuleConfig moduleConfig:moduleConfigList){
			if(localOrg.getSystemName().matches(moduleConfig.getOrgNamePattern())){
				return moduleConfig.contains(exchangeSystemName);
			}
		}
		return false;
	}

	/**
	 * Same rule as the exchange-system check, applied to a document type.
	 */
	public boolean isAplicableFor(LocalOrg localOrg,DocType docType){
		init();
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		if(moduleConfigList.isEmpty())
			return true;

		for(ModuleConfig moduleConfig:moduleConfigList){
			if(localOrg.getSystemName().matches(moduleConfig.getOrgNamePattern())){
				return moduleConfig.contains(docType);
			}
		}
		return false;
	}

	/**
	 * The admit-all filter always comes first, followed by one filter per file listed under the
	 * filters model whose name equals the org's module name. When getModuleName returns null, no
	 * model name equals it, so only the admit-all filter is returned.
	 */
	public List<AbstractFilter> getFiltersFor(LocalOrg localOrg){
		List<AbstractFilter> filterList = new ArrayList<AbstractFilter>(0);
		String moduleName = getModuleName(localOrg);

		filterList.add(AdmitAllFilter.getInstance());
		String fName = ConfigFactory.getDefaultConfig().getProperty(FILTER_KEY, DEFAULT_FILTERS_FILE);
		// The filters file is checked relative to the working directory; if it is absent, only the
		// admit-all filter is returned.
		if(fName!=null && (new File(fName)).getAbsoluteFile().exists()) {
			try {

				if(filters == null) {
					filters = XMLPersistence.load(Filters.class, fName);
				}
				for(Model model : filters.getModel()) {
					if(!model.getName().equals(moduleName)) continue;
					for(Filter filter : model.getFilter()) {
						filterList.add(new com.priretec.courier.filter.Filter(new File(filter.getFileName())));
					}
				}
			} catch (Exception ex) {
				Log.error("Ошибка при чтении фильтров!", ex);
			}
		}
		return filterList;
	}

	/**
	 * Same rule as the per-org check, applied to the session's current org.
	 */
	@Override
	public boolean isAplicableFor(String exchangeSystemName) {
		init();
		Org org=Session.getSession().getCurrentOrg();

		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		if(moduleConfigList.isEmpty())
			return true;

		for(ModuleConfig moduleConfig:moduleConfigList){
			if(org.getSystemName().matches(moduleConfig.getOrgNamePattern())){
				return moduleConfig.contains(exchangeSystemName);
			}
		}
		return false;
	}

	@Override
	public boolean isAplicableFor(DocType docType) {
		init();
		Org org=Session.getSession().getCurrentOrg();

		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		if(moduleConfigList.isEmpty())
			return true;

		for(ModuleConfig moduleConfig:moduleConfigList){
			if(org.getSystemName().matches(moduleConfig.getOrgNamePattern())){
				return moduleConfig.contains(docType);
			}
		}
		return false;
	}

	/**
	 * True when no modules are configured or when any module's getModuleName equals the argument;
	 * moduleName must not be null.
	 */
	public boolean isAddModule(String moduleName) {
		init();
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();
		if (moduleConfigList.isEmpty())
			return true;
		for (ModuleConfig moduleConfig : moduleConfigList) {
			if (moduleName.equals(moduleConfig.getModuleName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getModuleNameStr(String moduleName) {
		init();
		List<ModuleConfig> moduleConfigList = config.getModuleConfigList();

		for (ModuleConfig moduleConfig : moduleConfigList) {
			if (moduleName.equals(moduleConfig.getModuleName())){
				return moduleConfig.getName();
			}
		}
		return null;
	}

	public static ModuleInfo getVersionModuleBySystemName(String moduleName){
		return modulesInfo.getModuleInfoBySystemName(moduleName);
	}

	/**
	 * Property key and default file name that init passes to ConfigHelper to find the service
	 * config.
	 */
	public static final String CONFIG_FILE_NAME_KEY = "OrgLoaderService.ConfigFileName";
	public static final String CONFIG_FILE_NAME_DEFAULT = "serviceConfig.xml";
}
