package com.priretec.courier.si.transport;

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
}
