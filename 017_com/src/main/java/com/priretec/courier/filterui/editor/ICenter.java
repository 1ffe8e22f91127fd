package com.priretec.courier.filterui.editor;

/*
 * Работа с пеанелями FilterUI
 */
public interface ICenter {

	/**
	 * Offset from the panel's left edge, in pixels.
	 */
	public int getCenter();

}
