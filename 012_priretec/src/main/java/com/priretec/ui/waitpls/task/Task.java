/*
 * Base class for a unit of work run on a background thread: subclasses implement run() and report
 * progress through the indicator field. State and failure description are bean properties, and
 * each setter fires a property change with the old and new values so that listeners such as a
 * table model can refresh.
 */
package com.priretec.ui.waitpls.task;

import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.NullProgressIndicator;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Класс, описывающий задание (работу).
 * Задание исполняется в отдельном потоке.
 *
 */
public abstract class Task implements Runnable, IPIRunnable
{
    public final static int WAITING         = 0;
    public final static int RUNNING         = 1;
    public final static int COMPLETED       = 2;
    public final static int FAILED          = 3;
    public final static int CANCELLED       = 4;


    /**
     * Indexed directly by the state constants 0 to 4, so getStateName throws
     * ArrayIndexOutOfBoundsException for any other state value.
     */
    private static final String[] stateNames = new String[] {"", "Выполняется", "Выполнено", "Ошибка", "Отменено"};

    private String info;
    private int state;
    private Throwable failDescription;
    /**
     * Starts as a NullProgressIndicator, so the field is non-null until setIndicator or
     * run(IProgressIndicator) replaces it.
     */
    protected transient IProgressIndicator indicator = new NullProgressIndicator();

    protected Task(String info)
    {
        this.info = info;
    }

    public String toString()
    {
        return info;
    }

    public String getInfo()
    {
        return info;
    }

    /**
     * Installs the given indicator and then runs the task; a TaskFailed is unwrapped so that the
     * caller receives its cause, while any other exception passes through unchanged.
     */
    public void run(IProgressIndicator pi) throws Throwable
    {
        indicator = pi;
        try
        {
            run();
        }
        catch(TaskFailed ex)
        {
            throw ex.getCause();
        }
    }

    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        int oldstate = this.state;
        this.state = state;
        // PropertyChangeSupport sends no event when the old and new values are equal, so setting
        // RUNNING twice notifies listeners only once.
        firePropertyChange("state", new Integer(oldstate), new Integer(state));
    }

    public String getStateName()
    {
        return stateNames[state];
    }

    public Throwable getFailDescription()
    {
        return failDescription;
    }

    public void setFailDescription(Throwable desc)
    {
        Throwable oldDesc = failDescription;
        failDescription = desc;
        firePropertyChange("failDescription", oldDesc, failDescription);
    }

    public void setIndicator(IProgressIndicator indicator)
    {
        this.indicator = indicator;
    }

    // PropertyChangeSupport support stuff.
    private transient PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
      changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
      changes.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
    {
      changes.firePropertyChange(propertyName, oldValue, newValue);
    }

}
