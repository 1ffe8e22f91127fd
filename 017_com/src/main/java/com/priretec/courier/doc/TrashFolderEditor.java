package com.priretec.courier.doc;

/**
*  Редактор папки корзины; возвращает тип папки "Trash".
*/
public class TrashFolderEditor extends FolderEditor
{
	public FolderType getFolderType()
	{
		// The type is resolved by the name "Trash" on every call.
		return ( getFolderType( "Trash" ) );
	}
}
