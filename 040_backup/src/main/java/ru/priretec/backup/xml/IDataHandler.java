package ru.priretec.backup.xml;

import ru.priretec.backup.utils.DataHolder;

/**
 * Обработчик списка хранимых объектов
 */
public interface IDataHandler<T extends DataHolder> {
    /**
     * Receives one holder of the list per call.
     */
    void register(T holder);
}
