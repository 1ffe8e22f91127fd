/*
 * Offers a choice among the tables DictRegistry lists when the editor is constructed.
 */
package com.priretec.dictionary.model;

import com.priretec.beans.editors.SelectEditor;

import java.util.Vector;

public class TableEditor extends SelectEditor {

    public TableEditor() throws Exception {
	super(new Vector(DictRegistry.getInstance().getTableList()));
    }
}
