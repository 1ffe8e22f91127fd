package com.priretec.courier.model;

import java.util.ArrayList;
import java.util.List;

/**
 * class ModuleInfo хранит
 * <ul>
 * <li>системное имя подмодуля</li>
 * <li>наименование подмодуля</li>
 * <li>версию, номер и дату Build подмодуля</li>
 * <li>список компонентов задействованных в подмодуле</li>
 * </ul>
 *
 */
public class ModuleInfo {
	public String getModSysName() {
		return modSysName;
	}

	/**
	 * This must be non-null for any ModuleInfo placed in a ModulesInfo, because lookup calls
	 * equalsIgnoreCase on it.
	 */
	public void setModSysName(String modSysName) {
		this.modSysName = modSysName;
	}

	/**
	 * \~russian Системное имя подмодуля
	 */
	private String modSysName;
	/**
	 * \~finish Наименование подмодуля
	 */
	private String modName;
	/**
	 * \~finish Версия подмодуля
	 */
	private String modVersion;
	/**
	 * \~finish Номер Build подмодуля
	 */
	private String modBuild;
	/**
	 * \~russian Дата Build подмодуля
	 */
	private String modBuildDate;
	/**
	 * \~finish Список компонентов задействованных в подмодуле
	 */
	private final List<ComponentModuleInfo> componentModuleInfoList;

	/**
	 * Returns the internal list itself, so changes made through it change this object.
	 */
	public List<ComponentModuleInfo> getComponentModuleInfoList() {
		return componentModuleInfoList;
	}

	/**
	 * \~russian Конструктор по умолчанию
	 */
	public ModuleInfo() {
		// Both constructors create the list, so it is never null. It is final, so it can be
		// changed but never replaced.
		this.componentModuleInfoList = new ArrayList<ComponentModuleInfo>(1);
	}

	/**
	 * Можно создать объект ModuleInfo с указанием
	 * 
	 * @param modSysName
	 *            системное имя модуля
	 * @param modName
	 *            наименование подмодуля
	 * @param modVersion
	 *            версию подмодуля
	 * @param modBuild
	 *            номер Build подмодуля
	 * @param modBuildDate
	 *            дату Build подмодуля
	 */
	public ModuleInfo(String modSysName, String modName, String modVersion, String modBuild, String modBuildDate) {
		super();
		this.modSysName = modSysName;
		this.modName = modName;
		this.modVersion = modVersion;
		this.modBuild = modBuild;
		this.modBuildDate = modBuildDate;
		this.componentModuleInfoList = new ArrayList<ComponentModuleInfo>(1);
	}

	public String getModName() {
		return modName;
	}

	public void setModName(String modName) {
		this.modName = modName;
	}

	public String getModVersion() {
		return modVersion;
	}

	public void setModVersion(String modVersion) {
		this.modVersion = modVersion;
	}

	public String getModBuild() {
		return modBuild;
	}

	public void setModBuild(String modBuild) {
		this.modBuild = modBuild;
	}

	public String getModBuildDate() {
		return modBuildDate;
	}

	public void setModBuildDate(String modBuildDate) {
		this.modBuildDate = modBuildDate;
	}

	/**
	 * No null or duplicate checks are made, and insertion order is kept.
	 */
	public void addComponentModuleInfo(ComponentModuleInfo info) {
		this.componentModuleInfoList.add(info);
	}
}
