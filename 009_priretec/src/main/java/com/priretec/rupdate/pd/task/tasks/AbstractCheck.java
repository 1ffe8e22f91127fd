package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;

/**
 * Абстрактное задание, проверящее выполнение сценарием некоторых условий.
 *
 */
public abstract class AbstractCheck  extends Task {

    /**
     * Определяет значение свойства при положительном результате проверки 
     */
    private String property;

    @Override
    public void execute() throws UpdateException {
        // The target property is checked before check runs, so check is never called without it.
        if (property == null || property.length() == 0) {
            throw new UpdateException("Необходимо установить значение для [property]");
        }
        boolean checkResult= check();
        // Only a positive result sets the property to "true"; a negative one leaves any earlier
        // value unchanged.
        if (checkResult) {
          project.setProperty(property, Boolean.TRUE.toString());
        }
    }

    /**
     * Задание должно выполнить проверку
     * @return результат проверки
     */
    protected abstract boolean check() throws UpdateException;

    /**
     * @return the property
     */
    public String getProperty() {
        return property;
    }

    /**
     * @param property the property to set
     */
    public void setProperty(String property) {
        this.property = property;
    }

}
