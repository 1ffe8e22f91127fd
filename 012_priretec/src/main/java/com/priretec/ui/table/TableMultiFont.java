package com.priretec.ui.table;

import java.awt.Color;
import java.awt.Font;

/**
 * Может обеспечить таблицу индивидуальным шрифтом и цветом
 * для каждой ячейки.
 * Чтобы правильно отработало отображение таблицы нужно использовать рендерер, который учитывает шрифт при
 * отрисовке, например, реализующий {@link TableMultiRow}.
 *
 */
public interface TableMultiFont
{
    /**
     * Per-cell color and font take effect only through a renderer that applies them.
     */
    Color getColor(int row, int col);
    Font getDefaultFont();
    void setDefaultFont(Font defaultFont);
    Font getFont(int row, int column);
}
