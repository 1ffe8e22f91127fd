package com.priretec.ui.xmlmenu.main;

/**
 * Интерфейс для создания клонов объектов
 * 
 *
 * @param <T> тип клонируемого объекта
 */
public interface ICloneable<T> {
    
    /**
     * Метод создания клона
     * @return клон объекта
     */
    T getClone();
}
