package com.priretec.courier.app.event;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class DocSelectionEvent extends EventObject {
    private Doc doc;
    private List<Doc> selectedDocs;
    private Folder currentFolder;

    /**
     * With this constructor getDoc returns null.
     */
    public DocSelectionEvent(Object source) {
        super(source);
    }

    public DocSelectionEvent(Object source, Doc doc) {
        super(source);
        this.doc = doc;
    }

    public Doc getDoc() {
        return doc;
    }

    public DocSelectionEvent(Object source, List<Doc> selectedDocs, Folder currentFolder) {
        super(source);
        this.selectedDocs = selectedDocs;
        this.currentFolder = currentFolder;
    }

    /**
     * The selected documents; without a list given, the one document of the event, if any.
     */
    public List<Doc> getSelectedDocs() {
        if (selectedDocs != null) {
            return selectedDocs;
        }
        List<Doc> result = new ArrayList<Doc>(1);
        if (doc != null) {
            result.add(doc);
        }
        return result;
    }

    /**
     * The folder whose list the selection is in; null when the event carries none.
     */
    public Folder getCurrentFolder() {
        return currentFolder;
    }
}
