package com.priretec.ui.awt;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 * Класс ProgressBar служит для отображения
 * процесса выполнения некоторой операции.
 * Экземпляр класса должен обновлятся программно,
 * путем вызова методов класса.
 */
public class ProgressBar extends Canvas {

    private int maxValue;
    private int currentValue = 0;

    /**
     * Создает объект для отображения процесса выполнения.
     * @param max максимальное значение индикатора
     */
    public ProgressBar(int max) {
        // max must not be zero, because paint divides by it.
        maxValue = max;
    }

    /**
     * Устанавливает максимальное значение индикатора
     * @param value максимальное значение
     */
    public void setMaxValue(int value) {
        maxValue = value;
        repaint();
    }

    /**
     * Устанавливает текущее значение индикатора
     * @param value текущее значение
     */
    public void setCurrentValue(int value) {
        currentValue = value;
        repaint();
    }

    /**
     * Определяет размеры, в которых предпочтительно
     * выводить данный компонент.
     * @return размеры, в которых будет выведен компонент
     */
    public Dimension getPreferredSize() {
        // Fixed 100 by 5 pixels; the layout may stretch it.
        return new Dimension(100, 5);
    }

    /**
     * Вызывается для прорисовки компонента по его событиям.
     * @param g контекст отрисовки
     */
    public void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();

        // Filled width in proportion: 64 of max 128 on a 100 px bar gives 50 px. Integer division
        // rounds down.
        int v = (currentValue * w) / maxValue;

        g.setColor(getForeground());
        g.fillRect(0, 0, v, h);

        g.setColor(getBackground());
        // Fills from v rightward; anything past the component's width is clipped.
        g.fillRect(v, 0, w, h);
    }

}
