package ru.priretec.courier.oapi.view.event;

import java.util.EventObject;
import java.util.Set;

import ru.priretec.courier.oapi.Document;

/**
 * Событие, вызываемое при выборе Документа
 */
public class DocumentSelectionEvent extends EventObject {

    private static final long serialVersionUID = 7304652803988833566L;

    /**
     * Конструктор
     *
     * @param source объект события
     */
    public DocumentSelectionEvent(Object source, Set <Document> _docsList) {
        super(source);
        // The set is stored as passed, not copied, so later changes by the caller show in
        // getSelectedDocs; null is accepted.
        docsList = _docsList;
    }

    /**
     * вернуть список выбранных Документов
     *
     * @return список выбранных Документов
     */
    public Set <Document> getSelectedDocs() {

        return docsList;
    }

    private Set <Document> docsList;
}
