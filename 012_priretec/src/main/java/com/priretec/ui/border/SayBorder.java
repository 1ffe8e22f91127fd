package com.priretec.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.border.AbstractBorder;

/**
 * Класс рисует границу компонента в виде
 * речевого пузыря.
 */
public class SayBorder extends AbstractBorder {

    private Component source;
    private Color color;

    /**
     * Создает рамку речевого пузыря
     * для компонента src.
     * @param src компонент, на который
     * указывает хвост пузыря
     */
    public SayBorder(Component src) {
        source = src;
        color = Color.blue;
    }

    /**
     * Рисует рамку в виде речевого пузыря.
     */
    public void paintBorder(Component c, Graphics g, int x, int y,
                            int width, int height) {

        g.setColor(color);
        // The bubble sits 5 px inside the top and sides and ends 10 px above the bottom, leaving
        // room for the tail.
        g.drawRoundRect(x + 5, y + 5, width - 10, height - 15, 10, 10);

        try {
            // getLocationOnScreen throws when a component is not showing; the exception is
            // swallowed and only the bubble is drawn.
            Point pt1 = c.getLocationOnScreen(),
                    pt2 = source.getLocationOnScreen();

            // Offset of the source's center from c, less 5; the tail tip at d+3 thus lies 2 px
            // left of that center.
            final int d = pt2.x - pt1.x
                            + source.getWidth() / 2 - 5;

            // Erases the bubble's bottom edge under the tail base so the tail opens into the
            // bubble.
            g.setColor(c.getBackground());
            g.fillRect(x + d, y + height - 10, 6, 5);

            g.setColor(color);
            g.drawLine(x + d, y + height - 10, x + d + 3, y + height);
            g.drawLine(x + d + 6, y + height - 10, x + d + 3, y + height);
        }
        catch (Exception ex) {
        }
    }

    /**
     * Возвращает размер рамки.
     */
    public Insets getBorderInsets(Component c) {
        return getBorderInsets(c, new Insets(0, 0, 0, 0));
    }

    /**
     * Возвращает размер рамки.
     */
    public Insets getBorderInsets(Component c, Insets insets) {
        // Space reserved for the bubble, with 15 px at the bottom for the tail.
        insets.left = 10;
        insets.top = 5;
        insets.right = 10;
        insets.bottom = 15;

        return insets;
    }

}
