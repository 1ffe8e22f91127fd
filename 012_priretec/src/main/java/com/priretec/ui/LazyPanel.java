package com.priretec.ui;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Панель, содержимое которой строится при первом показе (например, на
 * закладке, которую пользователь открыл): подкласс строит его в
 * {@link #lazyConstructor}.
 */
public abstract class LazyPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private boolean constructed = false;

	/**
	 * Строит содержимое панели; вызывается один раз, перед первой отрисовкой.
	 */
	protected abstract void lazyConstructor();

	public void paint(Graphics g) {
		if (!constructed) {
			constructed = true;
			lazyConstructor();
			validate();
		}
		super.paint(g);
	}
}
