package com.priretec.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Общие ограничения GridBagLayout для форм "метка - поле": метка начинает
 * строку, поле заканчивает её и растягивается по ширине, панель-заполнитель
 * занимает оставшееся место внизу. GridBagLayout копирует ограничения при
 * добавлении, поэтому общие объекты можно передавать многократно.
 */
public class CommonConstraints {

	/** Метка в начале строки. */
	public static final GridBagConstraints labelConstraint = new GridBagConstraints(
			GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 5), 0, 0);

	/** Поле до конца строки. */
	public static final GridBagConstraints fieldConstraint = new GridBagConstraints(
			GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
			GridBagConstraints.REMAINDER, 1, 1, 0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0);

	/** Заполнитель оставшегося места. */
	public static final GridBagConstraints remainderPanel = new GridBagConstraints(
			GridBagConstraints.RELATIVE, GridBagConstraints.RELATIVE,
			GridBagConstraints.REMAINDER, GridBagConstraints.REMAINDER, 1, 1,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0);

	private CommonConstraints() {
	}

	/**
	 * Ограничения для строки-свойства: на всю ширину, без растяжения по высоте.
	 */
	public static GridBagConstraints getPropertyGridBagConstraints() {
		return (GridBagConstraints) fieldConstraint.clone();
	}

	/**
	 * Ограничения для компонента, занимающего всё оставшееся место.
	 */
	public static GridBagConstraints getReminderGridBagConstraints() {
		return (GridBagConstraints) remainderPanel.clone();
	}
}
