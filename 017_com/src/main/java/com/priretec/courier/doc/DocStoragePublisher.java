/*
 * Keeps one shared list of storage listeners and tells each of them, in subscription order, when a
 * document is added, deleted or changed. The fire methods are package-private, so only this
 * package can raise events, while any code may subscribe.
 */
package com.priretec.courier.doc;

import com.priretec.courier.doc.event.DocStorageListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Синглетон удобно принимает подписки.
 */
public class DocStoragePublisher {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static DocStoragePublisher instance = new DocStoragePublisher();
    public static DocStoragePublisher getInstance()  {
        return instance;
    }

    /**
     * Duplicates are allowed, so a listener added twice is notified twice.
     */
    private List<DocStorageListener> listeners = new ArrayList<DocStorageListener>();

    /**
     * Выбрасывание событий.
     * @param doc
     */
    void fireDocAdded(Doc doc) {
        // An exception thrown by a listener ends the loop, and later listeners are not notified.
        for (Iterator<DocStorageListener> i = listeners.iterator(); i.hasNext();) {
            i.next().docAdded(doc);
        }
    }
    /**
     * Выбрасывание событий.
     * @param doc
     */
    void fireDocDeleted(Doc doc) {
        for (Iterator<DocStorageListener> i = listeners.iterator(); i.hasNext();) {
            i.next().docDeleted(doc);
        }
    }
    /**
     * Выбрасывание событий.
     * @param doc
     */
    void fireDocChanged(Doc doc) {
        for (Iterator<DocStorageListener> i = listeners.iterator(); i.hasNext();) {
            i.next().docChanged(doc);
        }
    }
    
    
    /**
     * Подписка слушателя.
     * @param listener 
     */
    public void addDocStorageListener(DocStorageListener listener) {
        listeners.add(listener);
    }
    
    /**
     * Удаление подписки.
     * @param listener
     */
    public void removeDocStorageListener(DocStorageListener listener)  {
        // Removes only the first matching entry; a listener that was never added is ignored.
        listeners.remove(listener);
    }
}
