package com.priretec.courier.ext.process.consolidation.config.impl;

import com.priretec.courier.ext.process.consolidation.config.IFolderAliase;

/**
 * Creates configuration objects for the reader. Moves and processes are returned as concrete types
 * so the reader can call their setters.
 */
class ConfigFactory {

	public ConfigFactory() {
	}

	/**
	 * Создать алиас папки по типу
	 * @param aliase - алиас
	 * @param type - тип папки
	 * @return - алиас папки
	 */
	IFolderAliase createFolderAliaseByType(String aliase, String type) {
		return new FolderAliaseByTypeImpl(aliase, type);
	}

	/**
	 * создать алиас папки по полному пути
	 * @param aliase - алиас
	 * @param path - полный путь
	 * @return - алиас папки
	 */
	IFolderAliase createFolderAliaseByPath(String aliase, String path) {
		return new FolderAliaseByPathImpl(aliase, path);
	}

	/**
	 * A null alias means no folder, and state 0 means no state.
	 */
	MoveProcessImpl createMoveProcess(String aliase, int state) {
		return new MoveProcessImpl(aliase, state);
	}

	ProcessImpl createProcess(String name) {
		return new ProcessImpl(name);
	}

}
