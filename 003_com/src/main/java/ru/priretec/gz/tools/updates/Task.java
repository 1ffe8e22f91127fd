package ru.priretec.gz.tools.updates;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.Icon;

/**
 * Задача редактора пакетов обновления: её настройки, заголовок, подсказка, значок и панель
 * редактора; загрузка, сохранение и очистка данных задачи.
 */
public abstract class Task {

	protected Properties config;

	protected String title;

	protected String tooltip;

	protected Icon icon;

	protected Component component;

	/** Задача включена пользователем; выключенная задача не сохраняет данных. */
	protected boolean enabled = true;

	protected Task(Properties config, String title, String tooltip, Icon icon, Component component) {
		this.config = config;
		this.title = title;
		this.tooltip = tooltip;
		this.icon = icon;
		this.component = component;
	}

	public abstract void load() throws Exception;

	public abstract void loadState() throws Exception;

	public abstract void save() throws Exception;

	public abstract void saveState() throws Exception;

	public abstract void clear() throws Exception;

	public Properties getConfig() {
		return config;
	}

	public String getTitle() {
		return title;
	}

	public String getTooltip() {
		return tooltip;
	}

	public Icon getIcon() {
		return icon;
	}

	public Component getComponent() {
		return component;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Форматы дат полей бина из настроек: ключ prefix + имя поля, значение - формат даты.
	 */
	public Map<String, String> getBeanFieldsDateFormatMap(String prefix) {
		Map<String, String> result = new HashMap<String, String>();
		for (String key : config.stringPropertyNames()) {
			if (key.startsWith(prefix)) {
				result.put(key.substring(prefix.length()), config.getProperty(key));
			}
		}
		return result;
	}
}
