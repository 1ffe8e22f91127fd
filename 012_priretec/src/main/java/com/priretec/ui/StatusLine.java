package com.priretec.ui;

import java.awt.Component;
import java.awt.Dimension;

/**
 * StatusLine - класс, расширяющий StatusBox. Он на весь размер отображаемого
 * окна (или компоненты контейнера). Для этого размеры компоненты при вызовах
 * getMinimumSize() и getPreferredSize() полученные от родительского класса,
 * устанавливаются заново: ширина изменяется на ширину родительской компоненты, а
 * высота- не меняется. Такой подход используется, чтобы данная компонента всегда
 * оставалась частью строки статуса и не могла расползтись. Так же для изоляции в
 * строке статуса, здесь переопределяется конструктор.
 * 
 * @see StatusBox
 */
public class StatusLine extends StatusBox {
	/**
	 * Конструктор.
	 */
	public StatusLine() {
		// An empty title rather than null, so the shown text is a space followed by the value.
		super("");
	}

	/**
	 * Конструктор.
	 * 
	 * @param parent строка состояния.
	 */
	public StatusLine(StatusBar parent) {
		super("");
	}

	/**
	 * Получить минимально допустимый размер компоненты.
	 * 
	 * @return минимально допустимые размеры.
	 */
	@Override
	public Dimension getMinimumSize() {
		// Only the width follows the parent and the height stays the StatusBox minimum.
		// StatusBox.getPreferredSize and setBounds both go through this method, so the line is
		// sized to the full parent width.
		Dimension d = super.getMinimumSize();
		Component parent = getParent();

		if (parent != null) {
			d.width = parent.getWidth();
		}

		return d;
	}
}
