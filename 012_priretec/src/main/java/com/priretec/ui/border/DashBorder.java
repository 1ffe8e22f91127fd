/*
 * Draws a one-pixel dashed rectangle in the border's line color by painting 3-pixel dashes every 5
 * pixels along each edge, then puts back the graphics color it found.
 */
package com.priretec.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

/**
 * Обрамляющий компонент пунктиром.
 */
public class DashBorder extends LineBorder {

    /**
     * Создает пунктирную рамку с черной пунктирной окантовкой.
     */
    public DashBorder() {
        this(Color.black);
    }

    /**
     * Создает пунктирную рамку с пунктирной
     * окантовкой заданного цвета толщиной 1 пиксел.
     *
     * @param color цвет, которым нужно рисовать
     */
    public DashBorder(Color color) {
        super(color, 1);
    }

    /**
     * Рисует пунктирную границу.
     */
    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height) {

            Color oldColor = g.getColor();

            g.setColor(lineColor);

            int i;

            // Top and bottom edges: each step of 5 draws a 3-pixel dash, and a dash that would
            // reach or pass the right end is cut off at width - 1, so with width 12 the dashes
            // cover 0-2, 5-7 and 10-11.
            for (i = 0; i < width; i += 5)
                if (i + 2 >= width) {
                    g.drawLine(x + i, y, x + width - 1, y);
                    g.drawLine(x + i, y + height - 1, x + width - 1, y + height - 1);
                }
                else {
                    g.drawLine(x + i, y, x + i + 2, y);
                    g.drawLine(x + i, y + height - 1, x + i + 2, y + height - 1);
                }

            // Left and right edges repeat the same dash pattern down the height, with the last
            // dash cut off at height - 1.
            for (i = 0; i < height; i += 5)
                if (i + 2 >= height) {
                    g.drawLine(x, y + i, x, y + height - 1);
                    g.drawLine(x + width - 1, y + i, x + width - 1, y + height - 1);
                }
                else {
                    g.drawLine(x, y + i, x, y + i + 2);
                    g.drawLine(x + width - 1, y + i, x + width - 1, y + i + 2);
                }

            g.setColor(oldColor);

    }

}
