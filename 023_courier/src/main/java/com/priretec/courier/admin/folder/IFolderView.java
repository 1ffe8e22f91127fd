package com.priretec.courier.admin.folder;

import com.priretec.courier.basic.IFolder;

import java.awt.Window;

/**
 * Редактор иерархии папок в подразделении
 *
 */
public interface IFolderView {

	/**
	 * Возвращает родительское окно
	 */
	Window getParentWindow();
	
	/**
	 * Перегружает папки подразделения
	 */
	IFolder reload();
	
	/**
	 * Возвращает текущую папку
	 */
	IFolder getCurrentFolder();

    /**
     * Возвращает корневую папку
     */	
	IFolder getRootFolder();

    /**
     * Создает папку
     */	
	IFolder createFolder();
	
    /**
     * Раскрывает все узлы в дереве папок
     */	
	void expandAll();

    /**
     * Подсвечивает указанную папку
     */	
	void selectFolder(IFolder folder);

    /**
     * Обновляет структуру узлов дерева начиная с указанной папки
     */	
	void folderStructureChanged(IFolder folder);

    /**
     * Обновляет указанную папку
     */	
	void folderValueChanged(IFolder folder, Object value);

}
