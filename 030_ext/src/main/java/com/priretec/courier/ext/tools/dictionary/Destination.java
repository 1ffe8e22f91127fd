package com.priretec.courier.ext.tools.dictionary;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableRecord;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Importance;

/**
 * Внешняя организация для отсылки сообщений.<br>
 * Значение для таблицы в Словаре не задается. 
 */
class Destination extends Field
{
	/**
	 * Добавить в назначения документа внешнюю организацию, системное имя которой извлечено из записи.
	 * Организация не добавляется, если она локальная или уже есть в назначениях.
	 */
	void setValue( TableRecord record ) throws Exception
	{
		// Throws before any lookup if the document has DBID 0.
		assertDoc();
		Object value = extractValue( record );
		if( value != null )
		{
			if( logger.isLoggable( Importance.FINE ) )
				logger.fine( "Destination check external org " + value );
			ExternalOrg org;
			try
			{
				// Any lookup failure ends the call, and nothing is added.
				org = Session.getCoreManager().getOrgManager().getExternalOrgBySystemName( value.toString() );
			}
			catch( Exception exc )
			{
				// Организацию с заданным кодом не нашли, выходим
				return;
			}
			// Local organizations and ones already in the destinations are skipped, so repeated
			// values add one destination.
			if( ! isLocalOrg( org ) && ! containsOrg( org ) )
				addOrg( org );
		}
	}

	/**
	 * Заполнение значения для таблицы не поддерживается, генерируется <tt>RuntimeException</tt>.
	 * @return - ячейка таблицы.
	 */
	TableCell getCell()
	{
		// Always throws, so a Destination can never supply a cell for writing to the dictionary.
		throw new RuntimeException( MessagesExtUtil.getString( "tools.dictionary.Destination.noCopyDestinations" ) );
	}

	private void assertDoc()
	{
		if( getContent().getDoc().getDBID() == 0 )
			// Заполнение назначений для документа, который еще не сохранен, не реализовано.
			throw new RuntimeException( MessagesExtUtil.getString( "tools.dictionary.Destination.noMountDestinations" ) );
	}
	
	private void addOrg( ExternalOrg org ) throws SQLException
	{
		if( logger.isLoggable( Importance.FINE ) )
			logger.fine( "Destination add external org " + org );
		// The list is read, extended and written back through setDestinations, so the document
		// receives the updated list.
		List<DocDestination> list = getContent().getDoc().getDestinations();
		list.add( new DocDestination( org ) );
		getContent().getDoc().setDestinations( list );
	}

	private boolean isLocalOrg( ExternalOrg org )
	{
		try
		{
			// A database error counts as "not local", so the organization can still be added.
			return Session.getCoreManager().getOrgManager().getLocalOrgBySystemName( org.getSystemName() ) != null;
		}
		catch( SQLException exc )
		{
			// Ошибка при поиске, считаем, что не локальная.
			return false;
		}
	}

	private boolean containsOrg( ExternalOrg org ) throws SQLException
	{
		List<DocDestination> list = getContent().getDoc().getDestinations();
		Iterator<DocDestination> it = list.iterator();
		while( it.hasNext() )
		{
			DocDestination destination = it.next();
			// Duplicate detection depends on ExternalOrg.equals.
			if( destination.getTargetOrg().equals( org ) )
				return true;
		}
		return false;
	}

}
