/*
 * Organisation folder editor whose folder type is fetched by system name "Draft".
 */
package com.priretec.courier.doc;

/**
 * 
 * Редактор значений рабочей папки
 *
 */
public class LocalOrgDefaultFolderEditor extends LocalOrgFolderEditor {

    @Override
    public FolderType getFolderType() {
        return getFolderType("Draft");
    }

}
