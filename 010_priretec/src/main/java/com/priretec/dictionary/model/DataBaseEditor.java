/*
 * Property editor offering a choice among the databases registered in DictRegistry, copied into a
 * Vector when the editor is created.
 */
package com.priretec.dictionary.model;

import com.priretec.beans.editors.SelectEditor;

import java.util.Vector;

public class DataBaseEditor extends SelectEditor {

    public DataBaseEditor() throws Exception {
      super(new Vector(DictRegistry.getInstance().getDataBases()));
    }
    
}
