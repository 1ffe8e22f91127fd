package ru.priretec.clf;

/**
 * Backend adapter. Log creates one per logger name through reflection, so implementations need a
 * public no-argument constructor.
 */
public interface GenericLogger {

	// Инициализация логгера
	void initLogger(String name);

	// Возращает имя логгера
	String getName();

	// Сбрасывает кэш значения значимости
	void clearCache();

	// Устанавливает значимость
	void setImportance(Importance imp);

	// Возвращает значимость
	Importance getImportance();

	// Сообщение
	void log(Importance imp, String msg);

	// Включен ли уровень debug
	boolean isDebugEnabled();

	// Включен ли уровень info
	boolean isInfoEnabled();

	//  Включен ли запрашиваемый уровень
	boolean isEnabledFor(Importance importance);
}
