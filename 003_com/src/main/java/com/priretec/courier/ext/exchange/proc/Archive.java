/*
 * Import step that does no work: init ignores its configuration element, and execute returns null
 * for any field and values.
 */
package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;

import java.util.List;

import org.w3c.dom.Element;

/**
 * Заготовка обработки архивирования: никаких действий не выполняет
 */
public class Archive implements IImportDB {
    Folder folderInput;
    String fieldDateArhive;

    @Override
    public void init(Element xnode) {
    }

    @Override
    public Object execute(ImportField field, List values) {

        return null;
    }

}
