/*
 * Text field for decimal numbers that normalises its content with a DecimalFormat once at
 * construction and again whenever focus is lost. format reads the text, passes it through
 * formatText and writes the result back. When parsing stops early, or a negative value is not
 * allowed, the text is painted red instead. All the constructors end in the four-argument one,
 * filling in no pattern, length 0 and negatives allowed.
 */
package com.priretec.courier.view.docview.comp;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.ParsePosition;

public class FocusableFloatField
extends FocusableTextField
{
    /**
     * Разрешить отрицательные значения
     */
    protected boolean allowNeg = true;

    /**
     * Форматтер
     */
    protected DecimalFormat formatter;

    /*
     * При созданоии цвет основной фонт
     */
    private Color correctColor;

    /*
     * Цвет для сообщений об ошибке
     */
    private Color incorrectColor = Color.red;

    public FocusableFloatField()
    {
        this("", 0, true, null);
    }

    public FocusableFloatField(int length)
    {
        this("", length, true, null);
    }

    public FocusableFloatField(boolean allowNeg)
    {
        this("", 0, allowNeg, null);
    }

    public FocusableFloatField(int length, boolean allowneg)
    {
        this("", length, allowneg, null);
    }

    public FocusableFloatField(boolean allowNeg, String pattern)
    {
        this("", 0, allowNeg, pattern);
    }

    public FocusableFloatField(int length, String pattern)
    {
        this("", length, true, pattern);
    }

    public FocusableFloatField(int length, boolean allowNeg, String pattern)
    {
        this("", length, allowNeg, pattern);
    }

    public FocusableFloatField(String text)
    {
        this(text, 0, true, null);
    }

    public FocusableFloatField(String text, int length)
    {
        this(text, length, true, null);
    }

    public FocusableFloatField(String text, boolean allowNeg)
    {
        this(text, 0, allowNeg, null);
    }

    public FocusableFloatField(String text, String pattern)
    {
        this(text, 0, true, pattern);
    }

    public FocusableFloatField(String text, int length, boolean allowNeg)
    {
        this(text, length, allowNeg, null);
    }

    public FocusableFloatField(String text, int length, String pattern)
    {
        this(text, length, true, pattern);
    }

    public FocusableFloatField(String text, boolean allowNeg, String pattern)
    {
        this(text, 0, allowNeg, pattern);
    }

    public FocusableFloatField(String text, int length, boolean allowNeg, String pattern)
    {
        super(text, length);

        // Without a pattern, formatter stays null until setPattern supplies one.
        if(pattern != null)
        {
            formatter = new DecimalFormat(pattern);
        }

        // извлекаем основной цвет
        this.correctColor = getForeground();

        // форматируем введенные данные
        format();

        // добавляем слушателя, который будет реагировать на потери фокуса
        this.addFocusListener
        (
            new FocusListener()
            {
                public void focusGained(FocusEvent e)
                {
                }

                public void focusLost(FocusEvent e)
                {
                    format();
                }
            }
        );
    }

    /**
     * Задание шаблона для форматирования
     * @param format DecimalFormat
     */
    public void setPattern(DecimalFormat format)
    {
        this.formatter = format;
    }

    /**
     * Разрешить/запретить отрицательные значения
     * @param allow boolean
     */
    public void setAllowNeg(boolean allow)
    {
        this.allowNeg = allow;
    }

    /**
     * Приводим заданное значение к нужному формату
     * @param string String
     * @throws Exception
     * @return String
     */
    protected String formatText(String string)
    throws Exception
    {
        if(string.length() == 0)
        {
            return string;
        }

        ParsePosition pos = new ParsePosition(0);
        // Parsing starts at index 0 and must consume the whole string; for 12x the position stops
        // at 2 instead of 3, and an exception is thrown.
        Number value = formatter.parse(string, pos);

        if(pos.getIndex() != string.length())
        {
            throw new Exception();
        }

        // при запрете отрицательных значений проверяем их
        if(!allowNeg && value.doubleValue() < 0)
        {
            throw new Exception();
        }

        String formatted = formatter.format(value);

        // Example with pattern 0.00: 3.5 becomes 3.50. If the inherited length is 3, the
        // four-character result is dropped and 3.5 is returned unchanged.
        if(formatted.length() > length)
        {
            return string;
        }

        return formatted;
    }

    /**
     * Исправляем ошибки в заданном значении
     */
    public void format()
    {
        // запоминаем
        formatting = true;
        // The colour is reset first, so an earlier error mark disappears once the value parses.
        setForeground(correctColor);
        // The edit flag is saved here and restored after setText, so the field's editability is
        // the same before and after.
        boolean wasAllowEdit = allowEdit;
        String valueString = getText();

        // исправление поля в любом случае
        setAllowEdit(true);

        try
        {
            setText(formatText(valueString));
        }
        catch(Exception e)
        {
            // The text is left as typed and only marked red.
            setForeground(incorrectColor);
        }

        setAllowEdit(wasAllowEdit);
        formatting = false;
    }
}
