package com.priretec.courier.doc;

/**
 * 
 * Редактор значений папки для удаленных документов
 *
 */
public class TrashFolderEditor extends FolderEditor {

    @Override
    public FolderType getFolderType() {
        // This one uses the base custom editor, which is not limited to one organisation.
        return getFolderType("Trash");
    }

}
