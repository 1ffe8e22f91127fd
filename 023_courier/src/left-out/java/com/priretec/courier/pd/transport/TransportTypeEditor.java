package com.priretec.courier.pd.transport;

import com.priretec.beans.editors.SelectEditor;

/**
 * Класс <code>TransportTypeEditor</code> компонент для редактирования свойств
 * типа TransportType.
 *
 */
public class TransportTypeEditor extends SelectEditor {

    /**
     * Choices are read from the manager once, when the editor is constructed.
     */
    public TransportTypeEditor() throws Exception {
        super(TransportTypeManager.getInstance().getTransportTypeList());
    }
}
