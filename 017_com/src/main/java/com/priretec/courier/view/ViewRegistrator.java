package com.priretec.courier.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Класс который позволяет зарегистрировать представление конкретной модели
 * каким либо контроллером.<BR>
 * Данный класс предполагает, что для каждого класса может быть только одно представление.<BR>
 * Ключом является класс модели.<BR>
 * Значением является сам контроллер.
 *
 * @param <K> указывается, например, как <String,MainWin> или <DocumentEntry,DocView>
 */
public class ViewRegistrator<K,V> {

    /**
     * One value per key: registering the same key again replaces the earlier controller.
     */
    private final HashMap<K,V> map = new HashMap<K,V>();

    /**
     * One raw-typed instance is shared by all callers, whatever K and V they use.
     */
    private static ViewRegistrator instance;

    private ViewRegistrator() {

    }

    /**
     * Возвращает инстанс данного класса
     */
    public static ViewRegistrator getInstance() {
        if (instance == null) {
            instance = new ViewRegistrator();
        }
        return instance;
    }

    /**
     * регистрирует контроллер класса модели
     * @param className - ключ (например DocumentEntry.class)
     * @param comp - значение (например DocView)
     */
    public void registerView(K className, V comp) {
            map.put(className, comp);
    }

    /**
     * Возвращает зарегистрированный контроллер для данного ключа
     * @param className - ключ (например DocumentEntry.class)
     */
    public V getRegisteredView(K className) {
        // Returns null when nothing is registered for the key.
        return map.get(className);
    }

    public Map<K,V> getRegisteredViews() {
        // Returns the live map, so changes made through it alter the registrations.
        return map;
    }

    /**
     * удаляет контроллер
     * @param className - ключ (например DocumentEntry.class)
     */
    public void unregisterView(K className) {
        map.remove(className);
    }
}
