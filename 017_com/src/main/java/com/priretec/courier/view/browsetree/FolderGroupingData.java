/*
 * Wraps a Folder as grouping data for the field Doc.Folder, passing 0 as the superclass's third
 * argument; getFolder returns the inherited obj field.
 */
package com.priretec.courier.view.browsetree;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.grouping.GroupingData;

/**
 * Папка как условие группировки (поле Doc.Folder).
 */
public class FolderGroupingData extends GroupingData<Folder> {

    public FolderGroupingData(Folder folder) {
        super(folder, "Doc.Folder", 0);
    }

    public Folder getFolder() {
        return obj;
    }
}
