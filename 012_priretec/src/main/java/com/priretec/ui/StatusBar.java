package com.priretec.ui;

import com.priretec.ui.layout.StatusBarLayout;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * StatusBar - класс, который аналогичен JPanel с установленным StatusBarLayout
 * по умолчанию. Используется для изоляции всех компонентов строки статуса, но
 * может использоваться как JPanel.
 *
 * @see JPanel
 * @see StatusBarLayout
 */
public class StatusBar extends JPanel {
	/**
	 * Конструктор StatusBar. Устанавливает StatusBarLayout в качестве
	 * менеджера размещения по умолчанию.
	 */
	public StatusBar() {
		this(new StatusBarLayout());
	}

	/**
	 * Конструктор StatusBar. В качестве аргумента получает менеджер размещения.
	 *
	 * @param _layout установить менеджер размещения вместо StatusBarLayout.
	 */
	public StatusBar(LayoutManager _layout) {
		super(_layout);

		// Two pixels above and one on the other sides. Both constructors get it, because the
		// default constructor delegates here.
		setBorder(new EmptyBorder(2, 1, 1, 1));
	}

	/**
	 * The status bar is never a stop during keyboard focus traversal.
	 */
	@Override
	public boolean isFocusTraversable() {
		return false;
	}
}
