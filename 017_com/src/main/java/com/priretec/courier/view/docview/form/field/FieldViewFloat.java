/*
 * A decimal-number field view that adds a fraction digit count and a decimal separator to the
 * integer view. Both setArguments overloads fill length, fraction, sign and separator. The
 * inherited formatField then hands the pattern built by getPattern to the text field. setContent
 * turns a plain decimal string into display form with that pattern, and getContent parses the
 * display text back with the same pattern.
 */
package com.priretec.courier.view.docview.form.field;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Vector;

public class FieldViewFloat extends FieldViewInteger {

    protected int fraction;
    protected char decSeparator;

    /**
     * Runs after the integer defaults, adding two fraction digits and a comma separator on top of
     * them.
     */
    protected void setDefaults() {
        super.setDefaults();
        fraction = 2;
        decSeparator = ',';
    }

    /**
     * Parsing uses the current pattern, so the separator must be decSeparator. Only a fully
     * consumed string is normalised: "12,50" gives "12.5", and "12,00" gives "12" because trailing
     * fraction zeros are dropped. Anything else comes back as typed.
     */
    public String getContent() {
        String str = txtfield.getText();
        if (str.length() == 0) return str;
        final DecimalFormat df = getPattern();
        // Makes parse return a BigDecimal, so the typed digits are kept exactly rather than passed
        // through a double.
        df.setParseBigDecimal(true);
        ParsePosition parsePosition = new ParsePosition(0);
        Number num = df.parse(str, parsePosition);
        if (parsePosition.getIndex() != str.length()) {
            return str;
        }
        if (num instanceof BigDecimal) {
            return ((BigDecimal) num).stripTrailingZeros().toPlainString();
        }
        return "" + num;
    }

    /**
     * val must be non-null and use BigDecimal syntax with a dot: with fraction 2 and separator ','
     * the value "12.5" is shown as "12,50". A non-numeric value, or one whose formatted text is
     * longer than the field length, is shown as given; txtfield.format() runs in both cases.
     */
    public void setContent(String val) {
        try {
            if (val.length() == 0) throw new NumberFormatException();
            BigDecimal num = new BigDecimal(val);
            final DecimalFormat df = getPattern();
            String str = df.format(num);
            if (str.length() > txtfield.getLength()) throw new NumberFormatException();
            txtfield.setText(str);
        } catch (NumberFormatException exc) {
            txtfield.setText(val);
        }
        txtfield.format();
    }

    public void setArguments(ArgumentSet as) {
        columns = (int) as.getViewSize().getWidth();
        decSeparator = as.fractionDivisor();
        allowNeg = as.allowNegative();
        fraction = as.fractionSize();
        length = as.getLen();
        formatField();
    }

    /**
     * Positional arguments are length, fraction digits, sign "true"/"false", separator and display
     * width. The cases fall through, so n arguments set the first n of them: ["10","3"] sets
     * length 10 and fraction 3 and keeps the rest. An empty separator string keeps the current
     * separator.
     */
    public void setArguments(Vector args) {
        int nOfArgs = args.size();
        try {
            switch (nOfArgs) {
                case 5: //Ширина отображения
                    columns = Integer.parseInt((String) args.elementAt(4));
                case 4: //Тип отображения разделителя
                    String str = (String) args.elementAt(3);
                    if (str.length() != 0) {
                        decSeparator = str.charAt(0);
                    }
                case 3: //Знак
                    str = (String) args.elementAt(2);
                    if (str.equalsIgnoreCase("true")) allowNeg = true;
                    else if (str.equalsIgnoreCase("false")) allowNeg = false;
                    else throw new NumberFormatException();
                case 2: //Кол-во выводимых знаков после запятой
                    fraction = Integer.parseInt((String) args.elementAt(1));
                case 1: //Длинна строки
                    length = Integer.parseInt((String) args.elementAt(0));
                case 0:
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Неверное количество аргументов поля Float: " + nOfArgs);
            }
            formatField();
        } catch (NumberFormatException exc) {
            String msg = "Неверные аргументы поля Float: ";
            for (int i = 0; i < nOfArgs; i++) {
                msg += (String) args.elementAt(i);
                if (i < nOfArgs - 1) msg += ", ";
            }
            throw new IllegalArgumentException(msg);
        } catch (IllegalArgumentException exc) {
            throw exc;
        }
    }

    /**
     * ilen is the room left for integer digits after the fraction, the separator and, if allowed,
     * the sign. It only feeds the length check, which is skipped when length is 0. Length 10,
     * fraction 2 and signed gives ilen 6 and the pattern "#0.00;-#0.00"; length 3 and fraction 2
     * gives ilen 0 and throws.
     */
    protected DecimalFormat getPattern() {
        if (fraction == 0) {
            return super.getPattern();
        }
        String pattern;
        int ilen = length - fraction - 1;
        if (ilen <= 0 && length != 0) {
            throw new IllegalArgumentException("Дробная часть числа занимает всю длину поля");
        }
        pattern = "#0.";
        for (int i = 0; i < fraction; i++) {
            pattern += "0";
        }
        if (allowNeg) {
            ilen--;
            if (ilen <= 0 && length != 0) {
                throw new IllegalArgumentException("Дробная часть числа занимает всю длину поля");
            }
            pattern += ";-#0.";
            for (int i = 0; i < fraction; i++) {
                pattern += "0";
            }
        }
        // The default locale's number format is used, with only its decimal separator replaced by
        // decSeparator.
        final DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance();
        format.applyPattern(pattern);
        final DecimalFormatSymbols dfc = format.getDecimalFormatSymbols();
        dfc.setDecimalSeparator(decSeparator);
        format.setDecimalFormatSymbols(dfc);

        return format;
    }

}
