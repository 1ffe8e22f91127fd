package com.priretec.qref;

import com.priretec.beans.editors.SelectEditor;

public class DataSourceEditor  extends SelectEditor {
    
    /**
     * Creates a new instance of DataSourceEditor
     */
    public DataSourceEditor() throws Exception {
        // The choices are the sources from QuickReferens.getDataSources. Any exception it throws
        // fails construction.
        super(QuickReferens.getDataSources());
    }    
}
