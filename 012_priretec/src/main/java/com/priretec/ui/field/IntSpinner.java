/*
 * Integer-only spinner whose editor text field uses a filtering document: typed text may contain
 * only digits, plus a minus sign when the minimum is negative. Every document change re-parses the
 * text and, when it is a number inside the inclusive range, stores it as the spinner value. The
 * locked flag is set during that write so IntEditor ignores the resulting change event while the
 * text is being read. Range setters reorder the bounds, copy them into a SpinnerNumberModel and
 * clamp the current value into them.
 */
package com.priretec.ui.field;

import com.priretec.util.Msg;

import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

public class IntSpinner extends JSpinner
{

    public IntSpinner()
    {
        this(Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /**
     * upplyRange orders the bounds, so (10, 1) is stored as 1..10. The filtering document is
     * installed before the initial value is written as text, so that text goes through the listener.
     */
    public IntSpinner(int min, int max)
    {
        locked = false;
        min_value = min;
        max_value = max;
        upplyRange();
        Document doc = new IntDocument();
        doc.addDocumentListener(new ValueListener());
        getEditorField().setDocument(doc);
        getEditorField().setText(String.valueOf(getIntValue()));
    }

    public int getMinimum()
    {
        return min_value;
    }

    /**
     * Each range setter reapplies ordering and clamping, so with bounds 1..10, setMinimum(20)
     * produces the range 10..20.
     */
    public void setMinimum(int min)
    {
        min_value = min;
        upplyRange();
    }

    public int getMaximum()
    {
        return max_value;
    }

    public void setMaximum(int max)
    {
        max_value = max;
        upplyRange();
    }

    public void setRange(int min, int max)
    {
        min_value = min;
        max_value = max;
        upplyRange();
    }

    public void setValue(int i)
    {
        super.setValue(new Integer(i));
    }

    public int getIntValue()
    {
        return ((Integer)getValue()).intValue();
    }

    protected JComponent createEditor(SpinnerModel model)
    {
        return new IntEditor(this);
    }

    /**
     * Relies on the editor being a DefaultEditor, which holds for IntEditor.
     */
    protected JTextComponent getEditorField()
    {
        return ((DefaultEditor)getEditor()).getTextField();
    }

    protected boolean checkValue(Integer i)
    {
        // Both bounds are inclusive.
        if(i.intValue() <= max_value && i.intValue() >= min_value)
            return true;
        else
            return false;
    }

    protected void updateValue()
    {
        locked = true;
        try
        {
            JTextComponent tc = getEditorField();
            String s = tc.getText();
            // Empty text leaves the value unchanged. So does text that passes the filter but does
            // not parse, such as a lone '-' or '1-2', and so does a number outside the range.
            // Parse failures are logged.
            if(s != null && s.length() > 0)
            {
                Integer i_value = new Integer(tc.getText());
                if(checkValue(i_value))
                    super.setValue(i_value);
            }
        }
        catch(Exception ex)
        {
            Msg.logMessage((new StringBuilder()).append("Bad value for SpinnerField ").append(ex.getMessage()).toString());
        }
        locked = false;
    }

    private void upplyRange()
    {
        int min = min_value;
        int max = max_value;
        min_value = Math.min(min, max);
        max_value = Math.max(min, max);
        SpinnerModel m = getModel();
        if(m instanceof SpinnerNumberModel)
        {
            ((SpinnerNumberModel)m).setMinimum(new Integer(min_value));
            ((SpinnerNumberModel)m).setMaximum(new Integer(max_value));
        }
        // The value is clamped after reordering: with bounds 5..10, a current value of 0 becomes
        // 5.
        setValue(Math.max(min_value, Math.min(max_value, getIntValue())));
    }

    private boolean locked;
    private int min_value;
    private int max_value;

    class IntDocument extends PlainDocument
    {

        public void insertString(int offset, String str, AttributeSet attrs)
            throws BadLocationException
        {
            if(check(str))
                super.insertString(offset, str, attrs);
        }

        public void replace(int offset, int length, String str, AttributeSet attrs)
            throws BadLocationException
        {
            if(check(str))
                super.replace(offset, length, str, attrs);
        }

        private boolean check(String str)
        {
            char ch[] = str.toCharArray();
            for(int i = 0; i < ch.length; i++)
            {
                char c = ch[i];
                // Any character other than a digit rejects the whole string with a beep, except
                // '-' when the minimum is negative. '-' is accepted at any position here;
                // updateValue then ignores text that does not parse.
                if(!Character.isDigit(c) && (c != '-' || min_value >= 0))
                {
                    Toolkit.getDefaultToolkit().beep();
                    return false;
                }
            }

            return true;
        }

        IntDocument()
        {
        }
    }


    class IntEditor extends NumberEditor
    {

        public void stateChanged(ChangeEvent e)
        {
            // Ignores model changes while updateValue is writing a value parsed from the text.
            if(!locked)
                super.stateChanged(e);
        }

        public IntEditor(JSpinner spinner1)
        {
            // This DecimalFormat pattern shows integers without grouping separators and with at
            // least one digit.
            super(spinner1, "####0");
        }
    }


    class ValueListener
        implements DocumentListener
    {

        public void changedUpdate(DocumentEvent event)
        {
            updateValue();
        }

        public void insertUpdate(DocumentEvent event)
        {
            updateValue();
        }

        public void removeUpdate(DocumentEvent event)
        {
            updateValue();
        }

        ValueListener()
        {
        }
    }

}
