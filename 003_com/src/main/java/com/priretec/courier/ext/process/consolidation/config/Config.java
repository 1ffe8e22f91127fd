/*
 * Holds the loaded consolidation configuration: folder aliases, either shared defaults or grouped
 * by organization system name, and processes keyed by name. loadConfig hands the stream to
 * ReaderConfig, whose parser calls addFolderAliase and addProcess to fill the maps.
 * findFolderAliase resolves an alias for an organization and falls back to the shared defaults.
 */
package com.priretec.courier.ext.process.consolidation.config;

import com.priretec.courier.ext.process.consolidation.config.impl.ReaderConfig;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class Config {
	private Map<String, IFolderAliase> mapFolderAliaseDefault = new HashMap<String, IFolderAliase>();
	private Map<String, Map<String, IFolderAliase>> mapFolderAliaseByOrg = new HashMap<String, Map<String, IFolderAliase>>();
	private Map<String, IProcess> mapProcess = new HashMap<String, IProcess>();
	
	public Config() {
	}

	/**
	 * Can be called more than once on the same object; new entries go into the existing maps, and
	 * an entry with a key already present replaces the old one.
	 */
	public void loadConfig(InputStream inputStream) throws Exception {
		ReaderConfig reader = new ReaderConfig();
		reader.readConfig(inputStream, this);
	}
	
	public void addFolderAliase(IFolderAliase folderAliase){
		mapFolderAliaseDefault.put(folderAliase.getAliase(), folderAliase);
	}
	
	public void addFolderAliase(IFolderAliase folderAliase, String orgSystemName){
		Map<String, IFolderAliase> mapFolderAliaseLocal = mapFolderAliaseByOrg.get(orgSystemName);
		if ( mapFolderAliaseLocal == null ){
			mapFolderAliaseLocal = new HashMap<String, IFolderAliase>();
			mapFolderAliaseByOrg.put(orgSystemName, mapFolderAliaseLocal);
		}
		mapFolderAliaseLocal.put(folderAliase.getAliase(), folderAliase);
	}	

	/**
	 * Идентиффицировать алиас папки
	 * @param aliase - алиас для поиска
	 * @param orgSystemName - наименование организации пользователя
	 * @return - алиас папки или null, если такого алиаса нет
	 */
	public IFolderAliase findFolderAliase (String aliase, String orgSystemName) {
		IFolderAliase result = null;
		Map<String, IFolderAliase> mapFolderAliaseLocal = mapFolderAliaseByOrg.get(orgSystemName);
		if ( mapFolderAliaseLocal != null ){
			result = mapFolderAliaseLocal.get(aliase);
		}
		// Example: if alias "x" is defined in the defaults and also for organization "A", then "A"
		// gets its own "x" and every other organization gets the default one.
		if (result == null){
			result = mapFolderAliaseDefault.get(aliase);
		}
		return result;
	}
	
	public IProcess getProcessByName( String processName){
		return mapProcess.get(processName);
	}
	
	public void addProcess( IProcess process ){
		mapProcess.put(process.getName(), process);
	}

}
