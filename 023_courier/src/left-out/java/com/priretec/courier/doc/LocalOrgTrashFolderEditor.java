/*
 * Organisation folder editor whose folder type is looked up by system name "Trash".
 */
package com.priretec.courier.doc;

/**
 * 
 * Редактор значений корзины
 *
 */
public class LocalOrgTrashFolderEditor extends LocalOrgFolderEditor {

    @Override
    public FolderType getFolderType() {
        return getFolderType("Trash");
    }

}
