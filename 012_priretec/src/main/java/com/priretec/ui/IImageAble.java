/*
 * Supplies an ImageIcon for the implementing object.
 */
package com.priretec.ui;

import javax.swing.ImageIcon;

public interface IImageAble {
	public ImageIcon getImage();
}
