/*
 * Builds a titled panel with a formatting checkbox, an integer-digits spinner and a read-only
 * example line. Every widget reports to one ExampleCalculator. On each event it enables or
 * disables the controls, rebuilds formatPattern from the spinners and formats pi into the example
 * field. On failure it shows a red error and clears the pattern. setFormatPattern runs the reverse
 * path, parsing a pattern back into the widgets. Subclasses extend the panel through the
 * package-private hooks for widget creation, fraction digits, format adjustment, control switching
 * and the default example text.
 */
package com.priretec.ui.format;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>Форматирование целых чисел<br>
 *
 */
public class IntegerFormatEditPanel extends AbstractFormatEditPanel
{
    private static final String INTEGER_DIGITS_LABEL =
                            "Количество обязательных цифр";

    private JPanel mainPanel = new JPanel();
    private JCheckBox formatCheckBox;
    private JLabel integerDigitsLabel;
    private JSpinner integerDigitsSpinner;
    private JTextField exampleField;

    /**
     * Пустая строка, если форматирование выключено или шаблон ошибочен
     */
    private String formatPattern;

    /**
     * A single calculator instance is shared by every widget, so all change and document events
     * end in processEvent.
     */
    private ExampleCalculator listener;

    public IntegerFormatEditPanel()
    {
        // init calls the overridable initControlWidgets, so a subclass override runs before the
        // subclass's own field initializers and constructor body.
        init();
    }

    private void init()
    {
        mainPanel = new JPanel();
        mainPanel.setBorder(
                BorderFactory.createTitledBorder("Настройка формата числа"));

        // Must exist before initControlWidgets, because every widget registers getChangeListener()
        // as it is created.
        listener = new ExampleCalculator();

        mainPanel.setLayout(new GridBagLayout());

        initControlWidgets();
        // Added after initControlWidgets and any override, so the example stays the last row and,
        // with weighty 1, takes the spare vertical space.
        mainPanel.add(exampleField, createExampleConstraints());

    }

    ExampleCalculator getChangeListener()
    {
        return listener;
    }

    JPanel getMainPanel()
    {
        return mainPanel;
    }

    void initControlWidgets()
    {
        formatCheckBox = new JCheckBox("Форматировать значение");
        formatCheckBox.addChangeListener(getChangeListener());
        integerDigitsLabel = new JLabel(getIntegerDigitsLabel());
        // Minimum 1, so an enabled pattern always has at least one '0' before any fraction part.
        integerDigitsSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
        integerDigitsSpinner.setBorder(BorderFactory.createEmptyBorder());
        integerDigitsSpinner.addChangeListener(getChangeListener());
        exampleField = new JTextField(30);
        exampleField.setFont(exampleField.getFont().deriveFont(Font.BOLD));
        exampleField.setHorizontalAlignment(SwingConstants.LEFT);
        exampleField.setBorder(BorderFactory.createEmptyBorder());
        exampleField.setEditable(false);
        mainPanel.add(formatCheckBox, createRemainderConstraints());
        mainPanel.add(integerDigitsLabel, createConstraints());
        mainPanel.add(integerDigitsSpinner, createRemainderConstraints());
    }

    String getIntegerDigitsLabel()
    {
        return INTEGER_DIGITS_LABEL;
    }

    /**
     * Single-cell, non-stretching constraints with 5-pixel insets, used for labels; paired with
     * createRemainderConstraints they form a label/value row.
     */
    GridBagConstraints createConstraints()
    {
        GridBagConstraints result = new GridBagConstraints();
        result.anchor = GridBagConstraints.NORTHWEST;
        result.weightx = 0.0D;
        result.weighty = 0.0D;
        result.gridwidth = 1;
        result.insets = new Insets(5, 5, 5, 5);
        return result;
    }

    GridBagConstraints createRemainderConstraints()
    {
        GridBagConstraints result = createConstraints();
        result.weightx = 1.0D;
        result.weighty = 0.0D;
        // REMAINDER ends the current grid row, so the next widget added starts a new one.
        result.gridwidth = GridBagConstraints.REMAINDER;
        return result;
    }

    private GridBagConstraints createExampleConstraints()
    {
        GridBagConstraints result = createRemainderConstraints();
        result.weighty = 1.0D;
        return result;
    }

    public Component getFormatEditComponent()
    {
        return mainPanel;
    }

    public String getFormatPattern()
    {
        return formatPattern;
    }

    /**
     * Parsing assumes the zeros-and-dot form composeFormatPattern builds. For "00.000" the dot is
     * at index 2, so the integer spinner gets 2 and the fraction count is 6-2-1=3. For "000" there
     * is no dot, so the integer count is 3 and the fraction count 0. An empty string only clears
     * the checkbox and leaves the spinners as they were.
     */
    public void setFormatPattern(String _formatPattern)
    {
        if ( "".equals(_formatPattern) )
        {
            formatCheckBox.setSelected(false);
        }
        else
        {
            formatCheckBox.setSelected(true);

            int decimalIndex = _formatPattern.indexOf(".");

            int fractionDigits;
            if ( decimalIndex == -1 )
            {
                decimalIndex = _formatPattern.length();
                fractionDigits = 0;
            }
            else
            {
                fractionDigits = _formatPattern.length() - decimalIndex - 1;
            }

            integerDigitsSpinner.setValue(new Integer(decimalIndex));
            setAmountOfFractionDigits(fractionDigits);
        }

        // setSelected and setValue fire listeners only when a value actually changes, so an
        // explicit call guarantees formatPattern and the example are refreshed.
        listener.processEvent();

        return;
    }

    /**
     * Hook for subclasses with a fraction part; the integer panel has no fraction digits to set.
     */
    void setAmountOfFractionDigits(int fractionDigits)
    {
        // DO NOTHING
    }

    private void composeFormatPattern()
    {
        // Reset first, so an unchecked box leaves the pattern empty; with the box checked and 2
        // integer digits it becomes "00" plus any fraction part.
        formatPattern = "";
        if ( formatCheckBox.isSelected() )
        {
            StringBuffer buffer = new StringBuffer();
            appendIntegerFormat(buffer);
            appendFractionFormat(buffer);

            formatPattern = buffer.toString();
        }
        return;
    }

    /**
     * Each '0' is a mandatory digit, so 3 yields "000" and pi prints as "003".
     */
    private void appendIntegerFormat(StringBuffer buffer)
    {
        int integerDigits = ((Integer)integerDigitsSpinner.getValue()).
                                                                intValue();
        for ( int i = 0; i < integerDigits; i++ )
        {
            buffer.append("0");
        }
        return;
    }

    void appendFractionFormat(StringBuffer buffer)
    {
        // DO NOTHING
    }

    /**
     * With an empty pattern, the subclass's default text is shown instead of calling the
     * formatter. Otherwise the format is adjusted and pi formatted, so pattern "00" gives "03".
     */
    private String calculateExampleValue(DecimalFormat decimalFormat)
    {
        String result;
        if ( formatPattern.length() == 0 )
        {
            result = getDefaultExampleValue();
        }
        else
        {
            adjustDecimalFormat(decimalFormat);
            result = decimalFormat.format(Math.PI);
        }
        return result;
    }

    String getDefaultExampleValue()
    {
        return "3";
    }

    /**
     * Exceptions thrown here, by applyPattern or a subclass adjustment, propagate to
     * processEvent's catch.
     */
    void adjustDecimalFormat(DecimalFormat decimalFormat)
    {
        decimalFormat.applyPattern(formatPattern);
        return;
    }

    /**
     * The checkbox itself is never disabled, so formatting can always be switched back on.
     */
    void switchControlElements(boolean on)
    {
        integerDigitsLabel.setEnabled(on);
        integerDigitsSpinner.setEnabled(on);
        return;
    }

    private class ExampleCalculator
    implements ChangeListener, DocumentListener
    {
        private static final String ERROR_MESSAGE =
            "Ошибка форматирования. Шаблон формата содержит недопустимые символы.";

        /**
         * Created on the first event and reused afterwards; each event re-applies the pattern to
         * it.
         */
        private DecimalFormat decimalFormat;


        public void stateChanged(ChangeEvent e)
        {
            processEvent();
        }

        public void insertUpdate(DocumentEvent e)
        {
            processEvent();
        }

        public void removeUpdate(DocumentEvent e)
        {
            processEvent();
        }

        public void changedUpdate(DocumentEvent e)
        {
            processEvent();
        }

        void processEvent()
        {
            // Enabled state follows the checkbox before the pattern is rebuilt, so disabled
            // widgets match the empty pattern.
            switchControlElements(formatCheckBox.isSelected());

            if ( decimalFormat == null )
            {
                decimalFormat = new DecimalFormat();
            }

            composeFormatPattern();

            try
            {
                String example = calculateExampleValue(decimalFormat);
                exampleField.setForeground(Color.BLUE);
                exampleField.setText("Пример:   " + example);
            }
            catch ( Exception e )
            {
                formatPattern = "";
                exampleField.setForeground(Color.RED);
                exampleField.setText(ERROR_MESSAGE);
            }

            return;
        }
    }
}
