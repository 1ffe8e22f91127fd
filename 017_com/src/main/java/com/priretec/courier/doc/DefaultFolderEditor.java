package com.priretec.courier.doc;

/**
 * Редактор папок по умолчанию.
 */
public class DefaultFolderEditor extends FolderEditor {

  /**
   * Возвращает тип папки черновиков.
   */
  public FolderType getFolderType() {
    // Always the folder type named "Draft", whatever the editor state.
    return getFolderType("Draft");
  }
}
