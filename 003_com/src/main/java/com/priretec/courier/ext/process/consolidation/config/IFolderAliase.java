package com.priretec.courier.ext.process.consolidation.config;

import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.Repository;

/**
 * Named reference to a folder, resolved against the given repository on every call.
 */
public interface IFolderAliase {
	
	/**
	 * Получить алиас папки
	 * @return - алиас папки
	 */
	public String getAliase();
	
	/**
	 * Идентиффицировать папку по репозиторию и алиасу
	 * @param repository - репозиторий, в котором идет поиск
	 * @return - папка, идентиффицированная по алиасу
	 * @throws Exception
	 */
	public Folder findFolder(Repository repository) throws Exception;

}
