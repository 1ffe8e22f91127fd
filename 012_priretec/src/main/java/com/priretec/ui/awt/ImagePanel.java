package com.priretec.ui.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Класс ImagePanel выводит изображение (например, на заставке) в
 * его натуральную величину, по центру компонента.
 */
public class ImagePanel extends Canvas {

    private Image image;

    /**
     * @param image изображение; null - пустая панель
     */
    public ImagePanel(Image image) {
        this.image = image;
        if (image != null) {
            // The size is known only when the image has loaded.
            MediaTracker tracker = new MediaTracker(this);
            tracker.addImage(image, 0);
            try {
                tracker.waitForID(0);
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * @param imageName имя ресурса изображения
     */
    public ImagePanel(String imageName) {
        this(imageName, null);
    }

    /**
     * @param imageName имя ресурса изображения
     * @param loader загрузчик, в ресурсах которого оно лежит
     */
    public ImagePanel(String imageName, ClassLoader loader) {
        this(loadImage(imageName, loader));
    }

    private static Image loadImage(String imageName, ClassLoader loader) {
        URL url = (loader != null ? loader : ImagePanel.class.getClassLoader()).getResource(imageName);
        return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
    }

    /**
     * @return размер изображения (0x0 без изображения)
     */
    public Dimension getPreferredSize() {
        if (image == null) {
            return new Dimension(0, 0);
        }
        return new Dimension(Math.max(image.getWidth(this), 0), Math.max(image.getHeight(this), 0));
    }

    public void paint(Graphics g) {
        if (image != null) {
            Dimension d = getPreferredSize();
            g.drawImage(image, (getWidth() - d.width) / 2, (getHeight() - d.height) / 2, this);
        }
    }
}
