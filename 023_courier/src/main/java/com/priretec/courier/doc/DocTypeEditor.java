/*
 * Selection editor allowing null whose choices are whatever DocType.getFullTypeList returns on
 * each call.
 */
package com.priretec.courier.doc;

import com.priretec.beans.editors.SelectWithNullEditor;

import java.util.List;

/**
 * Редактор для типа документа.
 */
public class DocTypeEditor extends SelectWithNullEditor
{
    @Override
    protected List getListValues() {
        return DocType.getFullTypeList();
    }
}
