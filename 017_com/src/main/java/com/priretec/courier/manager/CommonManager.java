/*
 * Holds four child managers that share one database connection: setDBMS passes the connection on
 * to each of them, save and delete go through the keeper manager, and getters expose the rule,
 * folder movement and document log managers.
 */
package com.priretec.courier.manager;

import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;

/**
 * Класс предоставляет доступ к методам общего объекта
 */
public class CommonManager extends Manager
{
	// Managers
	private KeeperManager keeperManager;
	private RuleManager ruleManager;
	private FolderMovementsManager folderMovementsManager;
	private DocLogManager docLogManager;

	/**
	 * Конструктор
	 */
	public CommonManager()
	{
		keeperManager = new KeeperManager();
		ruleManager = new RuleManager();
		folderMovementsManager = new FolderMovementsManager();
		docLogManager = new DocLogManager();
	}

	@Override
	public void setDBMS( DBMS dbms )
	{
		// The base call comes first so this manager and its children end up with the same DBMS
		// object.
		super.setDBMS( dbms );

		keeperManager.setDBMS( dbms );
		ruleManager.setDBMS( dbms );
		folderMovementsManager.setDBMS( dbms );
		docLogManager.setDBMS( dbms );
	}
	
	public < T extends DBMSObject > void save(T dbmsObject) throws Exception
	{
		// Saving goes only through the keeper manager, which has no getter here.
		keeperManager.save(dbmsObject);
	}
	
	public < T extends DBMSObject > void delete(T dbmsObject) throws Exception
	{
		keeperManager.delete(dbmsObject);
	}
	
	public RuleManager getRuleManager()
	{
		return ruleManager;
	}
	
	public FolderMovementsManager getFolderMovementsManager()
	{
		return folderMovementsManager;
	}

	public DocLogManager getDocLogManager()
	{
		return docLogManager;
	}
}
