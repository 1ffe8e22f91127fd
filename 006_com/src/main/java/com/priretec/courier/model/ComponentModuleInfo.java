package com.priretec.courier.model;

/**
 * class ComponentModuleInfo хранит
 * <ul>
 * <li>наименование компонента задействованного в подмодуле</li>
 * <li>версию компонента задействованного в подмодуле</li>
 * <li>Номер Build компонента задействованного в подмодуле</li>
 * <li>дату Build компонента задействованного в подмодуле</li>
 * </ul>
 *
 */
public class ComponentModuleInfo {
	/**
	 * \~russian Наименование компонента подмодуля
	 */
	private String compName;
	/**
	 * \~russian Версия компонента подмодуля
	 */
	private String compVersion;
	/**
	 * \~russian Номер Build компонента подмодуля
	 */
	private String compBuild;
	/**
	 * \~russian Дата Build компонента подмодуля
	 */
	private String compBuildDate;

	/**
	 * Dможно создать объект ComponentModuleInfo с указанием
	 * 
	 * @param compName
	 *            наименование компонента подмодуля
	 * @param compVersion
	 *            версию компонента подмодуля
	 * @param compBuild
	 *            номер Build компонента подмодуля
	 * @param compBuildDate
	 *            дату Build компонента подмодуля
	 */
	public ComponentModuleInfo(String compName, String compVersion, String compBuild, String compBuildDate) {
		// Values are stored exactly as given, with no null or format checks. The build date is
		// kept as a string and never parsed.
		super();
		this.compName = compName;
		this.compVersion = compVersion;
		this.compBuild = compBuild;
		this.compBuildDate = compBuildDate;
	}

	public String getCompName() {
		return compName;
	}

	/**
	 * All fields can be changed after construction through these setters.
	 */
	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getCompVersion() {
		return compVersion;
	}

	public void setCompVersion(String compVersion) {
		this.compVersion = compVersion;
	}

	public String getCompBuild() {
		return compBuild;
	}

	public void setCompBuild(String compBuild) {
		this.compBuild = compBuild;
	}

	public String getCompBuildDate() {
		return compBuildDate;
	}

	public void setCompBuildDate(String compBuildDate) {
		this.compBuildDate = compBuildDate;
	}
}
