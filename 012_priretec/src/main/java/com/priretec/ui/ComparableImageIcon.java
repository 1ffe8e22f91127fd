package com.priretec.ui;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Иконка, которую можно сортировать: порядок задаётся цепочкой
 * {@link #setGreatherThen}, каждая иконка больше той, что ей назначена.
 * Такие иконки выдаёт {@link UITools#loadImageIcon}.
 */
public class ComparableImageIcon extends ImageIcon implements Comparable {

	private static final long serialVersionUID = 1L;

	private ComparableImageIcon lesser;

	public ComparableImageIcon(URL location) {
		super(location);
	}

	public ComparableImageIcon(String filename) {
		super(filename);
	}

	/**
	 * Эта иконка становится больше заданной (и всех меньших её).
	 * @param icon меньшая иконка; null - эта иконка наименьшая.
	 */
	public void setGreatherThen(ComparableImageIcon icon) {
		lesser = icon;
	}

	/**
	 * Место иконки в цепочке: 0 - наименьшая.
	 */
	private int getRank() {
		int rank = 0;
		for (ComparableImageIcon i = lesser; i != null && i != this && rank < 1000; i = i.lesser) {
			rank++;
		}
		return rank;
	}

	public int compareTo(Object o) {
		if (!(o instanceof ComparableImageIcon)) {
			return o == null ? 1 : 0;
		}
		return getRank() - ((ComparableImageIcon) o).getRank();
	}
}
