/*
 * Declares the logging operations Log exposes: naming, reading and setting an Importance, one
 * method per importance, a generic log and an importance check.
 */
package ru.priretec.clf;

// Интерфейс для логгеров
public interface LogSystem {
	String getName();

	void setImportance(Importance imp);

	Importance getImportance();

    void finest(String msg);

	void finer(String msg);

    void fine(String msg);

    void config(String msg);

	void info(String msg);

    void warning(String msg);

	void severe(String msg);

    void log(Importance imp, String msg);

	boolean isLoggable(Importance imp);
}
