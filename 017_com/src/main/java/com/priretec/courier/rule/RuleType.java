/*
 * Stores a document routing rule (a title, source and target folders, document type, start and end
 * states, a description) plus an ordered list of routes, and turns it into a runtime RuleHandler.
 * load fills fields from a result row in a fixed column order, while routes load lazily on the
 * first getRoutes call. save writes the main row (insert or update chosen by idExist) and then
 * replaces every stored route inside one transaction. makeHandler builds the route handlers once
 * per saved rule and keeps them in a soft-referenced cache, which save clears so later handlers
 * reflect the saved routes.
 */
package com.priretec.courier.rule;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;
import com.priretec.util.DBCounter;
import com.priretec.util.DBMSObject;
import com.priretec.util.DescriptorDB;
import com.priretec.util.EDBException;
import com.priretec.util.ICreationAccess;
import com.priretec.util.Msg;
import com.priretec.util.ResultSetIterator;

import java.lang.ref.SoftReference;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RuleType extends RuleInfo implements ICreationAccess
{
	private RuleTitle title;
	private List routes;
	/**
	 * Soft reference, so the garbage collector may drop the cached handler list under memory
	 * pressure; it is then rebuilt on demand. Transient, so it is not serialized.
	 */
	private transient SoftReference cachRouteHandlers;
	static Class ruleTypeClass;


	/**
	 * Registers the class under the prefix "RuleType", the same prefix used by statement names
	 * such as "RuleType.save" and "RuleType.delete".
	 */
	static
	{
		registerQueryPrefix( ( ruleTypeClass == null ) ?
			( ruleTypeClass = classForName( "com.priretec.courier.rule.RuleType" ) ) : ruleTypeClass, "RuleType", true );
	}


		/**
		 * Проверка на уникальность имени операции над документами.
		 */
	public boolean isDuplicate() throws Exception
	{
		// Any row returned by the check query counts as a duplicate.
		boolean rc = false;

		db.lockConnection();
		try
		{
			PreparedStatement stmt = db.getStatement( "RuleType.checkDuplicate" );
			try
			{
				// Parameters start at 1: this rule's id, then its title, then whatever the
				// superclass adds.
				putParametersCheck( stmt, 1 );
				ResultSet rs = stmt.executeQuery();
				try
				{
					rc = rs.next();
				}
				finally
				{
					rs.close();
				}
			}
			finally
			{
				db.recycle( stmt );
			}
		}
		finally
		{
			db.releaseConnection();
		}

		return rc;
	}
	
	public static boolean isUsageTitle(RuleTitle rule) throws SQLException
	{
		return usage(rule, "Title");
	}
	
	public static boolean isUsageRoute(RouteType route) throws SQLException
	{
		return usage(route, "Route");
	}
	
	public static boolean isUsageDocType(DocType type) throws SQLException
	{
		return usage(type, "DocType");
	}
	
	public static boolean isUsageFolder(Folder folder) throws SQLException
	{
		return usage(folder, "Folder");
	}
	
	/**
	 * Builds the statement name from the prefix, e.g. "Folder" gives "RuleType.usageFolder", and
	 * binds the object's id as its one parameter. A null object or id 0 returns false without
	 * touching the database.
	 */
	private static boolean usage(DescriptorDB obj, String queryPrefix) throws SQLException
	{
		boolean rc = false;
		
		if(obj != null && obj.getDBID() != 0)
		{
			db.lockConnection();
			try
			{
				PreparedStatement stmt = db.getStatement("RuleType.usage" + queryPrefix);
				try
				{
					stmt.setInt(1, obj.getDBID());
					ResultSet rs = stmt.executeQuery();
					try
					{
						rc = rs.next();
					}
					finally
					{
						rs.close();
					}
				}
				finally
				{
					db.recycle(stmt);
				}
			}
			finally
			{
				db.releaseConnection();
			}
		}
		
		return rc;
	}
	
	public static List getListByRule( RuleTitle title ) throws EDBException
	{
		return getList( title, "ByTitle" );
	}
	
	public static List getListByFolder( Folder folder ) throws EDBException
	{
		return getList( folder, "ByFolder" );
	}
	
	/**
	 * A null owner yields a new empty list. Otherwise sqlName, e.g. "ByTitle", names the list
	 * query, with the owner's id as its only argument.
	 */
	private static List getList( DescriptorDB owner, String sqlName ) throws EDBException
	{
		return ( owner != null ) ?
			DBMSObject.getDBMSObjectList( ( ruleTypeClass == null ) ?
				( ruleTypeClass = classForName( "com.priretec.courier.rule.RuleType" ) ) : ruleTypeClass,
				sqlName, new Object[] { new Integer( owner.getDBID() ) } ) : new ArrayList();
	}

	public static RuleInfo getRule( int id ) throws Exception
	{
		return ( RuleInfo ) DBMSObject.getDBMSObject( ( ruleTypeClass == null ) ?
			( ruleTypeClass = classForName( "com.priretec.courier.rule.RuleType" ) ) : ruleTypeClass, id );
	}

	public RuleTitle getTitle()
	{
		return title;
	}

	public void setTitle( RuleTitle newTitle )
	{
		title = newTitle;
	}

	public String getName()
	{
		// Requires a title; with none set this throws NullPointerException.
		return getTitle().getName();
	}

	/**
	 * Lazy: an unsaved rule gets an empty list, and a saved one reads its routes from the database
	 * once. A load failure is logged and leaves an empty list.
	 */
	public List getRoutes()
	{
		if( routes == null )
		{
			if( idExist )
			{
				try
				{
					loadRoutes();
				}
				catch( SQLException e )
				{
					Msg.logStackTrace( e );
					routes = new ArrayList( 0 );
				}
			}
			else
			{
				routes = new ArrayList( 0 );
			}
		}

		return routes;
	}

	public void setRoutes(List list)
	{
		routes = list;
	}

		/**
		 * Сохранение маршрутной оперции.
		 */
	public void save() throws SQLException
	{
		// Cleared first so the next makeHandler builds handlers from the routes being saved.
		clearHandlers();
		db.openTransaction();
		try
		{
			saveInfo();
			saveRoutes();
			db.commitTransaction();
			// Set only after commit, so if the commit fails the next save still takes the "add"
			// path.
			idExist = true;
		}
		finally
		{
			db.closeTransaction();
		}
	}

		/**
		 * Загрузка маршрутной операции из БД.
		 * Предполагается, что запрос пред созданным statement выполнен.
		 *
		 * @param id идентификатор загружаемого объекта.
		 * @param rsIter итератор результата запроса к БД.
		 */
	public void load(int id, ResultSetIterator rsIter) throws EDBException
	{
		// Id and existence flag are set before reading the columns, so the object counts as stored
		// even if reading fails partway.
		dbID = id;
		idExist = true;
		try
		{
			loadInfo( rsIter );
		}
		catch( EDBException exc )
		{
			throw exc;
		}
		catch( Exception ex )
		{
			// Any other failure is wrapped so callers see only EDBException.
			throw new EDBException( ex );
		}
	}

		/**
		 * Удаление маршрутной операции.
		 */
	public void delete() throws SQLException
	{
		// A rule never saved has no row, so nothing is deleted.
		if( !idExist )
			return;

		db.openTransaction();
		try
		{
			PreparedStatement stmt = db.getStatement( "RuleType.delete" );
			try
			{
				stmt.setInt( 1, dbID );
				stmt.executeUpdate();
			}
			finally
			{
				db.recycle( stmt );
			}
			db.commitTransaction();
		}
		finally
		{
			db.closeTransaction();
		}
	}


	public String toString()
	{
		// Title text, else the source folder, else an empty string, followed by the description in
		// parentheses when it is not null. A loaded rule with no description has "" and so yields
		// e.g. "Send ()".
		return ( ( title != null ) ? title.toString() : ( getFolderBefore() != null ) ? getFolderBefore().toString() : "" ) +
				( ( getDescription() != null ) ? ( " (" + getDescription() + ")" ) : "" );
	}

	private void saveInfo() throws SQLException
	{
		// "RuleType.save" for a stored row, "RuleType.add" for a new one.
		String saveQuery = "RuleType." + ( idExist ? "save" : "add" );

		// new object without an identifier gets one from the counter
		if( !idExist && dbID == 0 )
			dbID = DBCounter.nextValue( db, "RuleTypeID" );

		PreparedStatement stmt = db.getStatement( saveQuery );
		try
		{
			putParametersUpdate( stmt, 1 );
			stmt.executeUpdate();
		}
		finally
		{
			db.recycle( stmt );
		}
	}

		/**
		 * Заполнение массив параметров запроса для сохранения
		 * основного состава объекта.
		 *
		 * @param stmt PreparedStatement
		 * @param index int начальный номер параметра для заполнения в stmt.
		 * @return int номер первого параметра, который не вошел в stmt.
		 */
	protected int putParametersUpdate(PreparedStatement stmt, int index)
			throws SQLException
	{
		// Title first and id last. Starting at 1: title at 1, the superclass fills from 2 and
		// returns n, the id goes to n, and n+1 is returned.
		putParameter( stmt, index++, getTitle() );
		index = super.putParametersUpdate( stmt, index );
		stmt.setInt( index++, dbID );

		return index;
	}

		/**
		 * Заполнение массив параметров запроса для проверки уникальности
		 * создаваемой операции.
		 *
		 * @param stmt PreparedStatement
		 * @param index int начальный номер параметра для заполнения в stmt.
		 * @return int номер первого параметра, который не вошел в stmt.
		 */
	protected int putParametersCheck(PreparedStatement stmt, int index)
			throws SQLException
	{
		// Unlike the update order, the id comes first here, before the title and the superclass's
		// parameters.
		stmt.setInt( index++, dbID );
		putParameter( stmt, index++, getTitle() );
		return super.putParametersCheck( stmt, index );
	}

		/**
		 * Клонирование операции над документом.
		 */
	protected void copyTo( IRuleInfo rule ) throws Exception
	{
		super.copyTo( rule );

		if( rule instanceof RuleType )
		{
			RuleType type = ( RuleType ) rule;

			// The title reference is shared, not copied.
			type.setTitle( getTitle() );
			copyRoutesTo( type );
		}
	}

	private void copyRoutesTo( RuleType rule )
	{
		// The target gets its own list, but it holds the same Route objects as this rule.
		List list = new ArrayList();
		Iterator it = getRoutes().iterator();
		while( it.hasNext() )
		{
			Route route = ( Route ) it.next();
			list.add( route );
		}

		rule.setRoutes( list );
	}

	private void loadInfo( ResultSetIterator rsIter ) throws Exception
	{
		int id;
		String text;

		// Columns are read strictly in sequence (title, source folder, target folder, document
		// type, start state, end state, description), so this order must match the load query.
		// wasNull after each getInt tells an SQL NULL apart from an id of 0.
		id = rsIter.getInt();
		setTitle( !rsIter.wasNull() ? RuleTitle.getRuleTitle( id ) : null );

		id = rsIter.getInt();
		setFolderBefore( !rsIter.wasNull() ? Folder.getFolder( id ) : null );

		id = rsIter.getInt();
		setFolderAfter( !rsIter.wasNull() ? Folder.getFolder( id ) : null );

		id = rsIter.getInt();
		setDocType( !rsIter.wasNull() ? findDocType( id ) : null );

		id = rsIter.getInt();
		setStateBefore( !rsIter.wasNull() ? DocState.getDocStateByID( id ) : null );

		id = rsIter.getInt();
		setStateAfter( !rsIter.wasNull() ? DocState.getDocStateByID( id ) : null );

		text = rsIter.getString();
		// A NULL description becomes an empty string, never null.
		setDescription( !rsIter.wasNull() ? text : "" );
	}

	private void loadRoutes() throws SQLException
	{
		// Column 1 is the route type id and column 2 the script text; a NULL script becomes an
		// empty script.
		routes = new ArrayList();
		PreparedStatement stmt = db.getStatement( "RuleType.getListRoutes" );
		try
		{
			stmt.setInt( 1, getDBID() );
			ResultSet rs = stmt.executeQuery();
			try
			{
				Route route;
				while( rs.next() )
				{
					int id = rs.getInt( 1 );
					String name = rs.getString( 2 );

					route = new Route();
					route.setType( RouteType.getType( id ) );
					route.setScript( new RouteScript( ( name != null ) ? name : "" ) );
					routes.add( route );
				}
			}
			finally
			{
				rs.close();
			}
		}
		finally
		{
			db.recycle( stmt );
		}
	}

	/**
	 * Stored routes are replaced wholesale: all are deleted, then each current route is inserted
	 * again. A null or empty list leaves the rule with no stored routes.
	 */
	private void saveRoutes() throws SQLException
	{
		int index = 0;
		PreparedStatement stmt = null;

		deleteRoutes();
		try
		{
			if( routes != null && routes.size() > 0 )
			{
				stmt = db.getStatement( "RuleType.addRoute" );
				// The rule id is the same for every row, so it is bound once outside the loop.
				stmt.setInt( 1, getDBID() );

				Iterator it = routes.iterator();
				while( it.hasNext() )
				{
					Route route = ( Route ) it.next();
					RouteScript script = route.getScript();
					String name = ( script != null ) ? script.toString() : "";

					// Positions count from 0 in list order, so three routes are stored as 0, 1 and
					// 2.
					stmt.setInt( 2, index++ );
					putParameter( stmt, 3, route.getType() );
					putParameter( stmt, 4, name );

					stmt.executeUpdate();
				}
			}
		}
		finally
		{
			if( stmt != null )
			{
				// An error while recycling the statement is ignored so it cannot replace an error
				// from the inserts.
				try { db.recycle( stmt ); } catch( SQLException e ) {}
			}
		}
	}

	private void deleteRoutes() throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			stmt = db.getStatement( "RuleType.deleteRoutes" );
			stmt.setInt( 1, getDBID() );
			stmt.executeUpdate();
		}
		finally
		{
			if( stmt != null )
			{
				try { db.recycle( stmt ); } catch( SQLException e ) {}
			}
		}
	}

	private DocType findDocType( int typeID )
	{
		// Linear search of the full type list; an unknown id yields null.
		List list = DocType.getFullTypeList();
		Iterator it = list.iterator();
		while( it.hasNext() )
		{
			DocType type = ( DocType ) it.next();
			if( type.getDBID() == typeID )
				return type;
		}

		return null;
	}

		/**
		 * Создание нового handler'а для маршрутной операции и заполнение его
		 * необходимыми свойствами. Свойства взяты из данной операции.
		 */
	public RuleHandler makeHandler( Class cls ) throws Exception
	{
		// cls must be a RuleHandler subclass with an accessible no-argument constructor.
		RuleHandler handler = ( RuleHandler ) cls.newInstance();
		copy( handler, this );

		handler.setName( getName() );
		handler.setRuleId( getDBID() );

		List routeHandlers = getHandlers();

		// With no cached handlers, each route's type handler and script are added to this handler,
		// and the resulting route list is cached for later calls.
		if( routeHandlers == null )
		{
			Iterator it = getRoutes().iterator();
			while( it.hasNext() )
			{
				Route route = ( Route ) it.next();
				handler.addProcess( route.getType().getHandler(), route.getScript() );
			}

			setHandlers( routeHandlers = handler.getRoutes() );
		}
		if( routeHandlers != null )
		{
			// Each handler gets its own copy of the list, so changes to one handler's list do not
			// reach the cache or other handlers.
			handler.setRoutes( new ArrayList( routeHandlers ) );
		}

		return handler;
	}

	static Class classForName(String className)
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw ( NoClassDefFoundError ) new NoClassDefFoundError().initCause( e );
		}
	}

	public void clearHandlers()
	{
		cachRouteHandlers = null;
	}

	private List getHandlers()
	{
		// An unsaved rule never uses the cache, and a cleared soft reference reads as null; either
		// way makeHandler rebuilds.
		return idExist ? ( ( cachRouteHandlers == null ) ? null : ( List ) cachRouteHandlers.get() ) : null;
	}

	private void setHandlers( List handlers )
	{
		if( idExist )
		{
			// Null or empty lists are not cached, so a rule with no routes is rebuilt on every
			// call.
			cachRouteHandlers = ( handlers == null || handlers.isEmpty() ) ?
				null : new SoftReference( handlers );
		}
	}
}
