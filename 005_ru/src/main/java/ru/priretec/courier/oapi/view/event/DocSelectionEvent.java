package ru.priretec.courier.oapi.view.event;

import com.priretec.courier.doc.Doc;

import java.util.EventObject;
import java.util.Set;

/**
 * Событие, вызываемое при выборе Документа
 */
public class DocSelectionEvent extends EventObject {

    private static final long serialVersionUID = 6060167116805879651L;

    /**
     * Конструктор
     *
     * @param source объект события
     */
    public DocSelectionEvent(Object source, Set <Doc> _docsList) {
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
    public Set <Doc> getSelectedDocs() {

        return docsList;
    }

    private Set <Doc> docsList;
}
