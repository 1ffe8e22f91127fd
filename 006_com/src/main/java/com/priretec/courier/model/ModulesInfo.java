package com.priretec.courier.model;

import java.util.ArrayList;
import java.util.List;

/**
 * class ModulesInfo хранит набор информации о подмодулях
 *
 */
public class ModulesInfo {
	/**
	 * \~russian список подмодулей в наборе
	 */
	private final List<ModuleInfo> moduleInfoList = new ArrayList<ModuleInfo>(1);

	/**
	 * дает ссылку на список подмодулей в наборе
	 * 
	 * @return moduleInfoList список подмодулей в наборе
	 */
	public List<ModuleInfo> getModuleInfoList() {
		// Returns the internal list itself, not a copy.
		return moduleInfoList;
	}

	/**
	 * добавляет в список информацию об очередном подмодуле набора
	 * 
	 * @param info
	 *            информация об очередном подмодуле
	 */
	public void addModuleInfo(ModuleInfo info) {
		moduleInfoList.add(info);
	}

	/**
	 * дает ссылку на информацию о конкретном подмодуле по его системному имени
	 * 
	 * @param moduleSysName
	 *            системное имя модуля
	 * @return moduleInfo ссылка на модуль
	 */
	public ModuleInfo getModuleInfoBySystemName(String moduleSysName) {
		// The name is matched case-insensitively and the first match in insertion order wins, so
		// later duplicates are never returned. The result is null when there is no match.
		for (ModuleInfo moduleInfo : moduleInfoList) {
			if (moduleInfo.getModSysName().equalsIgnoreCase(moduleSysName)) return moduleInfo;
		}
		return null;
	}
}
