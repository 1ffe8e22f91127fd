/*
 * Titled panel with one row per date parameter definition: a label, a date field and a calendar
 * button. Each field is stored under its parameter name. A date change in any field is passed on
 * as a period-change event to listeners added through addPeriodChangeListener. getState is true
 * only while the last formatting of every field succeeded. getDateValues and updateParameterValue
 * read the field text back as dates using a fixed day.month.year pattern.
 */
package com.priretec.courier.report.choicepanels;

import com.priretec.report.ReportParameter;
import com.priretec.report.definitions.parameter.ParameterDefinition;
import com.priretec.report.event.DateChangeEvent;
import com.priretec.report.event.DateChangeListener;
import com.priretec.report.event.PeriodChangeEvent;
import com.priretec.report.event.PeriodChangeListener;
import com.priretec.ui.CommonConstraints;
import com.priretec.ui.action.CalendarFieldAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

public class PeriodPanel extends JComponent implements IState, IPanelParameters {
    private Dialog parent;

    private static String iconDir = "com/priretec/courier/image/";
    /**
     * Used only by parseField and separate from each field's own formatter. A field that prints
     * dates in another form therefore gets null from getDate.
     */
    private DateFormat format = new SimpleDateFormat("dd.MM.yyyy");

    private boolean showParams = false;

    // хеш-мап формы "имя поля"-"поле даты для ввода информации"
    protected Map fieldsList = new HashMap();

    private final static Class periodChangeListenerClass =
            PeriodChangeListener.class;

    /**
     * Функция возвращает текущую дату в формате dd.MM.yyyy
     * @return текущая дата в формате dd.MM.yyyy
     */
    public static String getCurrentDate() {
        // A new formatter is built on each call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy",
                Locale.getDefault());
        return formatter.format(new Date());
    }

    public PeriodPanel(Dialog _parent, List dateDefinitions) {
        parent = _parent;

        setLayout(new BorderLayout());

        setBorder(new TitledBorder(new EtchedBorder(), "Период отбора"));

        JPanel datePanel = new JPanel(new GridBagLayout());
        Insets insets = new Insets(5, 5, 5, 5);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = insets;
        // Constraints for the date field. RELATIVE places it before the last cell of the row,
        // which gbc1 takes with REMAINDER to end the row so the next one starts.
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 1.;
        gbc.weighty = 1.;
        gbc.ipadx = 5;

        GridBagConstraints gbc1 = new GridBagConstraints();
        gbc1.insets = insets;
        gbc1.gridwidth = GridBagConstraints.REMAINDER;
        gbc1.anchor = GridBagConstraints.WEST;
        gbc1.weighty = 1.;

        String defaultValue;
        FocusableDateField dateField;
        ParameterDefinition parameterDefinition;
        Iterator it = dateDefinitions.iterator();
        while (it.hasNext()) {
            parameterDefinition = (ParameterDefinition)it.next();
            defaultValue = parameterDefinition.getDefaultDefinition();
            // A definition without a default starts with today's date.
            if (defaultValue.equals(""))
            {
                defaultValue = PeriodPanel.getCurrentDate();
            }
            dateField = new FocusableDateField(defaultValue);
            dateField.addDateChangeListener(new DateFieldChangeListener());
            // The field constructor already formatted the text before this panel's listener was
            // attached. Formatting again now delivers the initial date to that listener.
            dateField.format();
            // A repeated parameter name replaces the earlier map entry, while both rows stay on
            // the panel.
            fieldsList.put(parameterDefinition.getParameterName(), dateField);
            datePanel.add(new JLabel(parameterDefinition.getLabel()),
                          CommonConstraints.
                          labelConstraint);
            datePanel.add(dateField, gbc);
            datePanel.add(createButton(parent, dateField), gbc1);
            showParams = true; // горбылем, но есл dateDefinitions не пуст, то какой-то параметр все-таки ест
        }

        add(datePanel, BorderLayout.CENTER);
    }

    /**
     * The calendar action receives the target field, the image directory and the icon name.
     */
    private JButton createButton(Component parent, JTextField target) {
        Action action = new CalendarFieldAction(parent, PeriodPanel.iconDir, "calendar.gif",
                                                target);
        return new JButton(action);
    }

    /**
     * This panel gives no parameter array; its dates go out through getDateValues and
     * updateParameterValue.
     */
    public Object[] getParametersList() {
        return null;
    }

    public String getPanelNameValue() {
        return getName();
    }

    public boolean isShowParams() {
        return showParams;
    }

    public void setShowParams(boolean show) {
        this.showParams = show;
    }

    /**
     * ANDs the flags of all fields, so one red field makes the whole period invalid. With no
     * fields the result is true.
     */
    public boolean getState() {
        FocusableDateField field;
        boolean state = true;
        Iterator it = fieldsList.values().iterator();
        while (it.hasNext()) {
            field = (FocusableDateField) it.next();
            state &= field.getState();
        }
        return state;
    }

    /**
     * Fields whose text does not parse are left out, so the map may hold fewer keys than
     * fieldsList.
     */
    public Map getDateValues() {
        Map valuesList = new HashMap();
        Map.Entry entry;
        String key;
        JTextField field;
        Date date;
        Iterator it = fieldsList.entrySet().iterator();

        while (it.hasNext()) {
            entry = (Map.Entry) it.next();
            key = (String) entry.getKey();
            field = (JTextField) entry.getValue();
            date = getDate(field.getText());
            if (date != null)
                valuesList.put(key, date);
        }
        return valuesList;
    }


    private Object parseField(String text) throws Exception {
        // Blank text is rejected at once.
        if (text.length() == 0) {
            throw new Exception();
        }
        ParsePosition parsePosition = new ParsePosition(0);
        format.setTimeZone(TimeZone.getDefault());
        Object obj = format.parse(text, parsePosition);
        // The whole text must match the pattern, so a valid date followed by extra characters
        // fails here.
        if (parsePosition.getIndex() != text.length())
            throw new Exception();
        return obj;
    }

    /**
     * Any parse failure becomes null.
     */
    private Date getDate(String value) {
        try {
            return (Date) parseField(value);
        } catch (Exception exc) {
            return null;
        }
    }

    class DateFieldChangeListener implements DateChangeListener {
        public void dateChanged(DateChangeEvent e) {
            firePeriodChanged();
        }
    }

    public void addPeriodChangeListener(PeriodChangeListener l) {
        if (listenerList == null)
            listenerList = new EventListenerList();

        listenerList.add(periodChangeListenerClass, l);
        // When all fields are valid, a new listener hears about the current period at once. The
        // event goes to every registered listener, not only the new one.
        if (getState()) {
            firePeriodChanged();
        }
    }

    public void removePeriodChangeListener(PeriodChangeListener l) {
        listenerList.remove(periodChangeListenerClass, l);
    }

    public void firePeriodChanged() {
        firePeriodChanged(new PeriodChangeEvent(this));
    }

    /**
     * Listeners are called from the last registered to the first.
     */
    public void firePeriodChanged(PeriodChangeEvent e) {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2)
            if (listeners[i] == periodChangeListenerClass)
                ((PeriodChangeListener)listeners[i + 1]).periodChanged(e);
    }

    /**
     * Достает из переданного в фунцию репорт-параметра имя параметра. Если он есть
     * в списке параметров panel-а, то устанавливает репорт-параметру значение,
     * введенное пользователем в поле функций даты
     * @param reportParameter репорт-параметр для обновления
     * @return true - если обновление произошло, false - в противном случае
     */
    public boolean updateParameterValue(ReportParameter reportParameter) {
        String parameterName = reportParameter.getName();
        boolean result = fieldsList.containsKey(parameterName);
        if (result) {
            FocusableDateField dateField = (FocusableDateField) fieldsList.get(
                    parameterName);
            // Unparsable text leaves the one-element value array holding null, yet the method
            // still returns true because the name matched.
            Date date = this.getDate(dateField.getText());
            Object[] value = {date};
            reportParameter.setValue(value);
        }

        return result;
    }
}
