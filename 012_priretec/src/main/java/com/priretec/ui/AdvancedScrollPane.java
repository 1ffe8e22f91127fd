package com.priretec.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JScrollPane;

/**
 * Замена JScrollPane - если компонент - представитель просматриваемой таблицы,
 * простой запрос размеров компонента будет выдавать размеры 
 * с учётом всей области таблицы и скроллбары будут НЕ нужны.
 * 
 * @see JScrollPane
 */
public class AdvancedScrollPane extends JScrollPane {
	IScrollable scrollable;

	/**
	 * Only the view passed here is checked for IScrollable. Setting a new view later does not
	 * change the size source.
	 */
	public AdvancedScrollPane(Component view) {
		super(view);
		scrollable = null;
		if (view instanceof IScrollable)
			scrollable = (IScrollable) view;
	}

	public Dimension getPreferredSize() {
		if (scrollable != null)
			return scrollable.getViewSize();
		else
			return super.getPreferredSize();
	}
}
