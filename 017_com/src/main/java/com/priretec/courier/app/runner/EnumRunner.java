package com.priretec.courier.app.runner;

/**
 * Values are the keys of the runner pool. Each runner's getType must return its own constant,
 * because it is borrowed and returned under that key.
 */
public enum EnumRunner
{
	/** Обновление видимых данных в *списке */
	FolderContentChanged,
	FilterStateChanged,
	ComparatorStateChanged,

	/** Обновление индикаторной панели */
	UpdateIndicator,
	/** Обработчик начала объединения событий в пакет */
	BeginPackedAction,
	/** Обработчик окончания объединения событий в пакет */
	EndPackedAction,
	/** Обработчик выбора строки в *хранилище **/
	DocListSelectionChanged,
	/** Обработчик выбора нового элемента дерева в *хранилище **/
	UpdateArchiveFolder,
	/** Обработчик выбора нового элемента дерева на основной форме **/
	TreeSelectionChangedWorker;
}
