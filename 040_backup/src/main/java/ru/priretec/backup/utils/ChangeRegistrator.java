package ru.priretec.backup.utils;

import java.beans.PropertyChangeSupport;

/**
 * Регистратор изменений задачи или проекта: рассылает события об изменении свойств
 * подписанным слушателям.
 */
public class ChangeRegistrator extends PropertyChangeSupport {

	public ChangeRegistrator() {
		super(ChangeRegistrator.class);
	}
}
