/*
 * Extends the integer format panel with a decimal separator field and a fraction digits spinner,
 * plugging into the parent's hook methods. Its widgets are added after the parent's rows. The
 * fraction count is appended to the pattern as a dot followed by zeros. The chosen separator is
 * written into the DecimalFormat's symbols after the parent applies the pattern. Both new widgets
 * report to the parent's shared listener, so any edit recomputes the pattern and the example.
 */
package com.priretec.ui.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * <p>Форматирование десятичных дробей<br>
 *
 */
@SuppressWarnings("serial")
public class DecimalFormatEditPanel extends IntegerFormatEditPanel
{
	/**
	 * Built once from the default locale; it supplies the separator whenever none is given or the
	 * field is empty.
	 */
	private static final DecimalFormatSymbols DEFAULT_FORMAT_SYMBOLS
	                            = new DecimalFormatSymbols();

    private static final String INTEGER_DIGITS_LABEL =
                            "Количество обязательных цифр до запятой";

    private  JLabel decimalSeparatorLabel;
    private JTextField decimalSeparatorField;
    private JLabel fractionDigitsLabel;
    private JSpinner fractionDigitsSpinner;

    private static String getDefaultDecimalSeparator()
    {
        return String.valueOf(DEFAULT_FORMAT_SYMBOLS.
                                                getDecimalSeparator());
    }

    /**
     * Only the first character of the string is used, so ",." sets ','; a null or empty value
     * falls back to the locale default.
     */
    public static void adjustDecimalSeparator(DecimalFormat decimalFormat,
                                              String decimalSeparator)
    {
        String valueToSet = decimalSeparator;
        if ( decimalSeparator == null || decimalSeparator.length() == 0 )
        {
            valueToSet = getDefaultDecimalSeparator();
        }

        // DecimalFormat returns a copy of its symbols, so the changed copy must be set back on the
        // format to take effect.
        DecimalFormatSymbols decimalFormatSymbols =
            decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator(valueToSet.charAt(0));
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    }

    /**
     * Runs inside the parent's constructor; calling super first places the separator and fraction
     * rows below the integer-digits row.
     */
    @Override
    void initControlWidgets()
    {
        super.initControlWidgets();
        decimalSeparatorLabel = new JLabel("Разделитель целой и дробной части");
        decimalSeparatorField = new JTextField(1);
        // Typing in the field fires the document listener, which recomputes the pattern and the
        // example on each keystroke.
        decimalSeparatorField.getDocument().addDocumentListener(
                                                        getChangeListener());
        fractionDigitsLabel = new JLabel("Количество цифр после запятой");
        // Zero fraction digits is allowed here, unlike the integer spinner, whose minimum is one.
        fractionDigitsSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 99, 1));
        fractionDigitsSpinner.setBorder(BorderFactory.createEmptyBorder());
        fractionDigitsSpinner.addChangeListener(getChangeListener());

        getMainPanel().add(decimalSeparatorLabel, createConstraints());
        getMainPanel().add(decimalSeparatorField,
                                       createRemainderConstraints());
        getMainPanel().add(fractionDigitsLabel, createConstraints());
        getMainPanel().add(fractionDigitsSpinner,
                                       createRemainderConstraints());
    }

    @Override
    String getIntegerDigitsLabel()
    {
        return INTEGER_DIGITS_LABEL;
    }

    @Override
    public String getDecimalSeparator()
    {
        String result = decimalSeparatorField.getText();
        // An empty field yields the default separator, so the formatter never receives an empty
        // string.
        if ( result.length() == 0 )
        {
            result = getDefaultDecimalSeparator();
        }
        return result;
    }

    @Override
    public void setDecimalSeparator(String _decimalSeparator)
    {
        String valueToSet = _decimalSeparator;
        if ( valueToSet == null || valueToSet.length() == 0 )
        {
            valueToSet = getDefaultDecimalSeparator();
        }
        // Setting the text fires the document listener, so the example refreshes without an
        // explicit call.
        decimalSeparatorField.setText(valueToSet);
        return;
    }

    @Override
    void setAmountOfFractionDigits(int fractionDigits)
    {
        fractionDigitsSpinner.setValue(
                        new Integer(fractionDigits));
    }

    /**
     * The dot is the pattern's separator placeholder; the character actually printed comes from
     * adjustDecimalSeparator. For 3 digits this appends ".000"; for 0 it appends nothing and the
     * pattern stays integer-only.
     */
    @Override
    void appendFractionFormat(StringBuffer buffer)
    {
        int fractionDigits = ((Integer)fractionDigitsSpinner.getValue()).
                                                            intValue();

        if ( fractionDigits > 0 )
        {
            buffer.append(".");
        }
        for ( int i = 0; i < fractionDigits; i++ )
        {
            buffer.append("0");
        }
        return;
    }

    @Override
    void adjustDecimalFormat(DecimalFormat decimalFormat)
    {
        // The pattern is applied first, then the separator symbol is replaced, so "0.00" with ','
        // formats pi as "3,14".
        super.adjustDecimalFormat(decimalFormat);
        adjustDecimalSeparator(decimalFormat, getDecimalSeparator());
        return;
    }

    /**
     * Called with the checkbox state; the fraction and separator widgets follow the same enabled
     * state as the integer row.
     */
    @Override
    void switchControlElements(boolean on)
    {
        super.switchControlElements(on);
        fractionDigitsLabel.setEnabled(on);
        decimalSeparatorLabel.setEnabled(on);
        decimalSeparatorField.setEnabled(on);
        fractionDigitsSpinner.setEnabled(on);
        return;
    }

    /**
     * Shown when formatting is off: the plain Double text of pi rather than the integer default.
     */
    @Override
    String getDefaultExampleValue()
    {
        return String.valueOf(Math.PI);
    }
}
