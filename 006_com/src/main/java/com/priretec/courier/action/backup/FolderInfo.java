/*
 * Describes one folder chosen for backup, together with its state filter and its document-type
 * filter; the system names are taken from DocType objects when it is constructed.
 */
package com.priretec.courier.action.backup;

import com.priretec.courier.action.backup.jxb.DocType;
import com.priretec.courier.doc.Folder;

import java.util.ArrayList;
import java.util.List;

/**
 * Папка, документы которой архивируются: допустимые состояния (пусто - любые) и системные имена
 * типов документов (пусто - любые).
 */
public class FolderInfo {
    private final Folder folder;
    private final List<Integer> states;
    /**
     * Filled with the DocType names; the states list is kept as the same reference that was passed
     * in, and both getters return the internal lists.
     */
    private final List<String> docTypes = new ArrayList<String>(0);

    public FolderInfo(Folder folder, List<Integer> states, List<DocType> docTypes) {
        this.folder = folder;
        this.states = states;
        for (DocType docType : docTypes) {
            this.docTypes.add(docType.getName());
        }
    }

    public Folder getFolder() {
        return folder;
    }

    public List<Integer> getStates() {
        return states;
    }

    public List<String> getDocTypes() {
        return docTypes;
    }
}
