package com.priretec.courier.doc;

/**
 * Редактор папки по умолчанию ("системная" папка для черновиков).
 */
public class DefaultFolderEditor extends FolderEditor
{
    /**
     * @see com.priretec.courier.doc.FolderEditor#getFolderType()
     */
	@Override
    public FolderType getFolderType() {
        // Always restricts selection to the folder type found by the name "Draft".
        return getFolderType("Draft"); //$NON-NLS-1$
    }
}
