/*
 * Stores the current date and time, formatted with a SimpleDateFormat pattern, in a named project
 * property.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Сохраняет текущую дату и время в свойстве.
 */
public class CurrTs extends Task {

    private String name;

    private String format;

    /**
     * Имя свойства, которому присваивается значение
     */
    public void setName(String _name) {
        name = _name;
    }

    /**
     * Формат времени
     */
    public void setFormat(String _format) {
        format = _format;
    }

    public void execute() throws UpdateException {
        // format must be set: SimpleDateFormat throws NullPointerException on a null pattern and
        // IllegalArgumentException on an invalid one. E.g. "yyyyMMdd" yields eight digits.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        // The time is taken when execute runs and formatted in the default time zone.
        String value = dateFormat.format(new Date());

        project.setProperty(name, value);
    }
}
