/*
 * Button that carries a hot-key character and shows a lightened copy of its icon while it has
 * keyboard focus. setIcon builds the light copy once through LightFilter, and getIcon chooses
 * between the two icons by focus each time it is asked.
 */
package com.priretec.courier.view.docview.comp;

import com.priretec.ui.IFocusable;
import com.priretec.ui.IHotFocusComponent;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class FocusableButton extends JButton implements IFocusable, IHotFocusComponent {

	private char hotKey = 0;
	private Icon lightIcon;

	public FocusableButton() {
		super();
	}

	public FocusableButton(Icon icon) {
		super(icon);
	}

	public FocusableButton(String text) {
		super(text);
	}

	public FocusableButton(String text, Icon icon) {
		super(text, icon);
	}

	@Override
	public void setHotKey(char c) {
		hotKey = c;
	}

	@Override
	public char getHotKey() {
		return hotKey;
	}

	@Override
	public void setIcon(Icon defIcon) {
		// The icon must be an ImageIcon because it is cast here, and a null icon clears both the
		// normal and the light copy.
		lightIcon = (defIcon == null) ? null : new ImageIcon(
			LightFilter.createLightImage(((ImageIcon)defIcon).getImage()));
		super.setIcon(defIcon);
	}

	@Override
	public Icon getIcon() {
		// Falls back to the normal icon when the button is unfocused or when no light copy exists.
		if (hasFocus() && (lightIcon != null))
			return lightIcon;
		else
			return super.getIcon();
	}

	@Override
	public void setEnabled(boolean b) {
		super.setEnabled(b);
	}

	@Override
	public boolean canGoAway(int direction) {
		return true;
	}

	@Override
	public String toString() {
		return new StringBuffer().append(getClass()).append(" ").append(getText()).toString();
	}

    static class LightFilter extends RGBImageFilter {

        public static Image createLightImage(Image image) {
            LightFilter filter = new LightFilter();
            ImageProducer prod = new FilteredImageSource(image.getSource(), filter);
            return Toolkit.getDefaultToolkit().createImage(prod);
        }

		@Override
        public int filterRGB(int x, int y, int rgb) {
            // Each colour channel is averaged with white, so 0 becomes 127, 100 becomes 177 and
            // 255 stays 255. The top byte, the alpha, is kept unchanged.
            int r = (((rgb >> 16) & 0xff) + 255) / 2;
            int g = (((rgb >> 8) & 0xff) + 255) / 2;
            int b = (((rgb >> 0) & 0xff) + 255) / 2;
            return (rgb & 0xFF000000) | (r << 16) | (g << 8) | (b << 0);
        }
	}
}
