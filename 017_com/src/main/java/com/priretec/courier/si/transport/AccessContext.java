package com.priretec.courier.si.transport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * Контекст доступа к сети передачи: параметры подключения транспорта.
 * Хранится сериализованным в NetworkAccess; свойства наследников
 * редактируются через их BeanInfo.
 */
public abstract class AccessContext implements Serializable {
    static final long serialVersionUID = 1L;

    /**
     * Устанавливает значения параметров по умолчанию.
     */
    public void setDefaults() {
    }

    /**
     * Пароль, сохранённый в контексте; null, если контекст пароля не хранит.
     */
    public String getPassword() {
        return null;
    }

    private transient PropertyChangeSupport changeSupport;

    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        if (changeSupport == null) {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (changeSupport != null) {
            changeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }
}
