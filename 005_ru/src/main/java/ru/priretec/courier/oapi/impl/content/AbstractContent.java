package ru.priretec.courier.oapi.impl.content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.courier.oapi.Content;

/**
 * Абстрактный класс содержимого Документа
 *
 * @param <T> тип значения элемента
 */
public abstract class AbstractContent <T> implements Content <T> {

    /**
     * конструктор
     * @param name наименование типа содержимого
     */
    public AbstractContent(final String name) {

        this.name = name;
    }

    /**
     * вернуть наименование типа содержимого
     */
    public String getName() {

        return name;
    }

    /**
     * вернуть список всех имен элементов контента
     */
    public List<String> getElementNames() {

        // Returns a new list, so changing it leaves the content untouched; its order follows
        // HashMap iteration and is unspecified.
        List<String> names = new ArrayList<String>(map.keySet());

        return names;
    }

    /**
     * определить наличие в контенте
     * @param key ключ
     */
    public boolean hasElement(String key) {

        return map.containsKey(key);
    }

    /**
     * вернуть значение содержимого
     * @param key ключ
     */
    public T elementValue(String key) {

        // Returns null both for a missing key and for a key stored with null; hasElement tells
        // them apart.
        return map.get(key);
    }

    /**
     * задать содержимое
     * @param key ключ
     * @param value значение содержимого
     */
    public void addElementValue(String key, T value) {

        // A repeated key replaces the earlier value.
        map.put(key, value);
    }

    private Map <String, T> map = new HashMap <String, T>();
    private String name;
}
