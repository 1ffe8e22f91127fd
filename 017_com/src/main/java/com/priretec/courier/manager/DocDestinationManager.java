/*
 * Reads and writes the recipient list of documents through a single DocDestinationProvider,
 * passing getDBMS() on each call. Reads go straight to the provider. Most single-document writes
 * first consult the SML manager and are skipped without any error when SML mode is on and another
 * user has locked the document.
 */
package com.priretec.courier.manager;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.manager.provider.DocDestinationProvider;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Класс предоставляет доступ к методам работы с адресацией документа
 */
public class DocDestinationManager extends Manager
{
	// Providers
	private DocDestinationProvider docDestinationProvider;	
	
	/**
	 * Конструктор
	 */
	public DocDestinationManager()
	{
		docDestinationProvider = new DocDestinationProvider();
	}
	
	/**
	 * Проверяет, установлены ли получатели
	 */
	public boolean isDestinationsSet(Doc doc) throws SQLException
	{
		return docDestinationProvider.isDestinationsSet(getDBMS(), doc);
	}
	
	/**
	 * Возвращает список получателей документа
	 */
	public List<DocDestination> getDestinations(Doc doc) throws SQLException
	{
		return docDestinationProvider.getDestinations(getDBMS(), doc);
	}
	
	/**
	 * Устанавливает получатеей для документа по умалчанию
	 */
	public void setDefaultDestinations(Doc doc) throws Exception
	{
		// The write runs if SML mode is off, or if the document, found by its DBID, is not locked
		// by a different user; with SML on and such a lock, both tests are false, and nothing is
		// written or reported.
		if( ( !SMLManager.getInstance().isWorkWithSML() || !SMLManager.getInstance().isDocLockedByDifferentUser( doc.getDBID() ) ) )
			docDestinationProvider.setDefaultDestinations(getDBMS(), doc);
	}
	
	/**
	 * Добавляет получателя к документу
	 */
	public void addDestination(Doc doc, DocDestination destination) throws SQLException
	{
		// Same SML guard as setDefaultDestinations; a skipped add leaves the document's recipients
		// as they were.
		if( ( !SMLManager.getInstance().isWorkWithSML() || !SMLManager.getInstance().isDocLockedByDifferentUser( doc.getDBID() ) ) )
			docDestinationProvider.addDestination(getDBMS(), doc, destination);
	}
	
	/**
	 * Добавляет получателя к документу
	 */
	public void addDestination(Doc doc, Org dest) throws SQLException
	{
		// This overload takes an Org rather than a DocDestination and passes it to the provider's
		// matching overload.
		if( ( !SMLManager.getInstance().isWorkWithSML() || !SMLManager.getInstance().isDocLockedByDifferentUser( doc.getDBID() ) ) )
			docDestinationProvider.addDestination(getDBMS(), doc, dest);
	}
	
	/**
	 * Устанавливает список получателей
	 */
	public void setDestinations(Doc doc, List<DocDestination> destinations) throws SQLException
	{
		// Under the same guard, the whole list goes to the provider in one call.
		if( ( !SMLManager.getInstance().isWorkWithSML() || !SMLManager.getInstance().isDocLockedByDifferentUser( doc.getDBID() ) ) )
			docDestinationProvider.setDestinations(getDBMS(), doc, destinations);
	}
	
	/**
	 * Обновляет абрес получателя
	 */	
	public void updateDestinations(Doc doc, List<DocDestination> destinations) throws SQLException
	{
		docDestinationProvider.updateDestinations(getDBMS(), doc, destinations);
	}
	
	/**
	 * Возвращает список внешних организаций - получателей документа
	 */
	public List<ExternalOrg> getExternalOrgs(Doc doc) throws SQLException
	{
		return docDestinationProvider.getExternalOrgs(getDBMS(), doc);
	}
	
	/**
	 * Устанавливает получатеей для списка документов по умалчанию
	 */
	public List<ProcessResult> setDefaultDestinations(Collection<Doc> documents) throws EDBException
	{
		// The batch form returns the provider's list of ProcessResult objects and declares
		// EDBException, instead of the Exception declared by the single-document form.
		return docDestinationProvider.setDefaultDestinations(getDBMS(), documents);
	}
}
