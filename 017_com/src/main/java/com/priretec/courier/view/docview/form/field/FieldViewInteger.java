/*
 * An integer field view on a FocusableFloatField, whose sign rule and DecimalFormat pattern come
 * from allowNeg. Both setArguments overloads set length, sign and width and then call formatField,
 * which pushes allowNeg and the format from getPattern to the field. getContent and setContent
 * convert between stored text and display text through that same pattern.
 */
package com.priretec.courier.view.docview.form.field;

import com.priretec.courier.view.docview.comp.FocusableFloatField;
import com.priretec.courier.view.docview.comp.FocusableTextField;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.Vector;

public class FieldViewInteger extends FieldViewChar {

    protected boolean allowNeg;
    protected DecimalFormat defFormat;

    /**
     * formatField casts txtfield to FocusableFloatField, so an override must still return one.
     */
    protected FocusableTextField createField() {
        return new FocusableFloatField();
    }

    protected void setDefaults() {
        super.setDefaults();
        allowNeg = false;
    }

    /**
     * A fully parsed value is rewritten in the parsed number's own form, so "007" comes back as
     * "7". Text that is only partly parsed is returned as typed.
     */
    public String getContent() {
        String str = txtfield.getText();
        if (str.length() == 0) return str;
        final DecimalFormat df = getPattern();
        ParsePosition parsePosition = new ParsePosition(0);
        Number num = df.parse(str, parsePosition);
        if (parsePosition.getIndex() != str.length()) {
            return str;
        }
        return "" + num;
    }

    /**
     * val must be non-null. Text that is not an integer or is outside int range, such as "12.5",
     * makes the Integer constructor throw and is shown as given. The same happens when the
     * formatted text is longer than the field length.
     */
    public void setContent(String val) {
        try {
            if (val.length() == 0) throw new NumberFormatException();
            Integer num = new Integer(val);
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
        allowNeg = as.allowNegative();
        length = as.getLen();
        formatField();
    }

    /**
     * Positional arguments are length, sign "true"/"false" and display width, and the fall-through
     * sets the first n of them. A sign word other than true or false is reported like a bad
     * number, with every argument listed in the message.
     */
    public void setArguments(Vector args) {
        int nOfArgs = args.size();
        try {
            switch (nOfArgs) {
                case 3: //Ширина отображения
                    columns = Integer.parseInt((String) args.elementAt(2));
                case 2: //Знак
                    String str = (String) args.elementAt(1);
                    if (str.equalsIgnoreCase("true")) allowNeg = true;
                    else if (str.equalsIgnoreCase("false")) allowNeg = false;
                    else throw new NumberFormatException();
                case 1: //Длинна строки
                    length = Integer.parseInt((String) args.elementAt(0));
                case 0:
                    break;
                default:
                    throw new IllegalArgumentException(
                            "Неверное количество аргументов поля Integer: " + nOfArgs);
            }
            formatField();
        } catch (NumberFormatException exc) {
            String msg = "Неверные аргументы поля Integer: ";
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
     * The inherited setup runs first. getPattern is overridable, so a subclass's pattern and any
     * exception it throws reach the field here.
     */
    protected void formatField() {
        super.formatField();
        ((FocusableFloatField) txtfield).setAllowNeg(allowNeg);
        ((FocusableFloatField) txtfield).setPattern(getPattern());
    }

    /**
     * Gives "#0", or "#0;-#0" when negatives are allowed, with no grouping and no fraction digits.
     */
    protected DecimalFormat getPattern() {
        String pattern = "#0";
        if (allowNeg) {
            pattern += ";-#0";
        }
        final DecimalFormat format = (DecimalFormat) DecimalFormat.getNumberInstance();
        format.applyPattern(pattern);
        return format;
    }

}
