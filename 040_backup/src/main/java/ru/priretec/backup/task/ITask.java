package ru.priretec.backup.task;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Map;

import ru.priretec.backup.utils.CheckFailedException;

/**
 * Contract for tasks that are configured through a panel, validated, then executed with progress
 * reporting.
 */
public interface ITask {
/**
 * Package prefix that AbstractTask.getInstance puts before task class names.
 */
public static String BACKUP_PACKAGE =
		"ru.priretec.backup.task.backup";
public static String RESTORE_PACKAGE =
		"ru.priretec.backup.task.restore";

/**
 * Выполняет задачу.
 *
 * @param indicator индикатор выполнения.
 * @return результат выполнения задачи.
 * @throws java.lang.Exception при ошибке выполнения.
 */
boolean execute(
		IProgressIndicator indicator) throws Exception;

/**
 * Возвращает текстовую информацию о результатах выполнения работы.
 *
 * @return текстовая информация о результатах выполнения работы.
 */
String getResultsDescription();

/**
 * Возвращает панель настройки параметров задачи.
 *
 * @return панель настройки параметров задачи.
 * @throws java.lang.Exception при ошибке создания панели.
 */
Component getConfigurationPanel() throws Exception;

void applyChanges() throws Exception;

boolean isActive();

void setActive(boolean value);

/**
 * May throw when validation fails; returns the current parameters keyed by name.
 */
Map<String, Object> getParams() throws Exception;

void setParams(Map<String, Object> params);

void checkParams() throws CheckFailedException;

void addPropertyChangeListener(
		PropertyChangeListener l);

void removePropertyChangeListener(
		PropertyChangeListener l);
}
