package com.priretec.courier.admin.rule;

import com.priretec.courier.doc.FolderCustomEditor;
import com.priretec.courier.doc.FolderEditor;

import java.awt.Component;

/**
 * Переопределение редактора для подсистемы ответственного администратора
 * 
 *
 */
public class RuleFolderEditor extends FolderEditor {

	/**
     * Возвращает редактор для редактирования типа папки
     * 
     * @return редактор
     */
    @Override
    public Component getCustomEditor() {
        // The editor is built and its state restored only on the first request. Later calls return
        // the same editor without restoring again.
        if (editor == null) {
    		editor = new FolderCustomEditor(this, folder, getFolderType());
            editor.restoreState(prop, part);
        }
        return editor;
    }

}
