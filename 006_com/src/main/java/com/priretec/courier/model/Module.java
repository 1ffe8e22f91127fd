package com.priretec.courier.model;

/**
 * '\~finish Модель содержащая информацию о модуле в версии сборки
 */
public class Module {

	/**
	 * There are no setters, so the fields are set only by the constructor.
	 */
	private String id;
	private String name;
	private String version;
	private String build;
	private String buildDate;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getBuild() {
		return build;
	}

	public String getBuildDate() {
		return buildDate;
	}

	/**
	 * \~finish конструктор
	 * <p>
	 * <i>Настоятельно рекомендуется использовать конструктор для инициализации
	 * всех полей</i>
	 *
	 * @param id
	 * @param name
	 * @param version
	 * @param build
	 * @param buildDate
	 */
	public Module(String id, String name, String version, String build, String buildDate) {
		// Values are stored as given, with no null checks.
		this.id = id;
		this.name = name;
		this.version = version;
		this.build = build;
		this.buildDate = buildDate;
	}
}
