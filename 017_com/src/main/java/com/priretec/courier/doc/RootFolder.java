/*
 * Represents the top of a folder tree and loads, saves and deletes the whole tree in the database.
 * Loading reads one query whose rows arrive in depth-first order with a level column, and rebuilds
 * parent links from the changes in level. Saving first deletes the queued removed folders, then
 * writes the tree flattened by getFolders, and on any exception falls back to saving the root row
 * and calling save on each subfolder. Every loaded or saved folder is put into folderCache under
 * its database id, and deleteRoot and reloadRoot take those entries out again.
 */
package com.priretec.courier.doc;

import com.priretec.courier.app.Session;
import com.priretec.courier.basic.AbstractFolder;
import com.priretec.courier.basic.IFolder;
import com.priretec.util.DBCounter;
import com.priretec.util.ICreationAccess;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
*  Корневая папка иерархии. Загружает и сохраняет всё дерево вложенных папок.
*/
public class RootFolder extends Folder implements ICreationAccess
{
	/**
	 * When set, this owner is returned by getOrgOwned in place of the inherited lookup.
	 */
	private transient LocalOrg localOrg;

	/**
	 * Reset to 0 by getFolders and advanced by each FolderInfo constructor, so every index is the
	 * folder's position in the pre-order list, with the root at 0.
	 */
	private transient int folderIndex;


	static final private String queryPrefix = "RootFolder";
	static final private String getRootMaxNumberQuery = "RootFolder.getMaxNumber";


	
	static
	{
		registerQueryPrefix( RootFolder.class, queryPrefix );
	}
	
	public RootFolder()
	{
	}

	public RootFolder( int dbID )
	{
		super( dbID );
	}

	public RootFolder( String name, String description, 
		int orderNumber, FolderType type, Vector subFolders )
	{
		super( name, description, type, orderNumber, subFolders );
	}


	/**
	 * Looks in the cache first. If loadFolders throws or finds no rows, it falls back to a single
	 * object load plus readSubFolders, and caches only that root, since loadFolders caches each
	 * folder itself.
	 */
	static RootFolder getRootFolder( int id )
		throws SQLException
	{
		Integer key = new Integer( id );
		RootFolder f = ( RootFolder ) folderCache.get( key );
		if ( f == null )
			{
			try
				{
				f = loadFolders( id );
				}
			catch ( Exception ignore )
				{
				f = null;
				}
			if ( f == null )
				{
				f = ( RootFolder ) getDBMSObject( RootFolder.class , id );
				f.readSubFolders();
				folderCache.put( key, f );
				}
			}
		return ( f );
	}


	
	/**
	 * Stays null until the first stored folder is queued; both save paths skip deletion while it
	 * is null or empty.
	 */
	private transient List removed;

	/**
	*	Папки, хранящиеся в базе и удаленные из дерева (удаляются при сохранении).
	*/
	public List getRemoved()
	{
		return removed;
	}

	/**
	*	Убирает из дерева все подпапки (перед повторной загрузкой).
	*/
	public void removeChildFolders()
	{
		// Always takes child 0, so the loop relies on removeFolder lowering getChildCount each
		// time.
		while ( getChildCount() > 0 )
			{
			removeFolder( getChildAt( 0 ) );
			}
	}
	
	
	/** 
	*	Запоминает папку, хранящуюся в базе, для удаления при сохранении.
	*/
	public void removeFolderAtDB( IFolder folder )
	{
		// A folder not yet stored has no row to delete, so it is not queued.
		if ( ( ( AbstractFolder ) folder ).atDB() )
			{
			if ( removed == null )
				{
				removed = new ArrayList();
				}
			removed.add( folder );
			}	
	}
	
	public void delete()
		throws SQLException
	{
		try
			{
			// Any exception here, not only SQLException, makes delete fall back to the inherited
			// delete.
			deleteRoot();
			}
		catch ( Exception ex )
			{
			super.delete();
			}
	}
	
	public void deleteRoot() 
		throws SQLException
	{
		PreparedStatement stmt = db.getStatement( queryPrefix + ".removeAll" );
		try
			{
    	    stmt.setInt( 1, super.dbID );
    	    stmt.executeUpdate();
			// Cache entries are dropped only after the removeAll update succeeds, for every folder
			// in the current in-memory tree.
			List folders = getFolders();
			Iterator it = folders.iterator();
			while ( it.hasNext() )
				{
				int dbId = ( ( FolderInfo ) it.next() ).folder.getDBID();
				folderCache.remove( new Integer( dbId ) );
				}
			}
		finally
			{
        	stmt.close();
        	db.recycle( stmt );
			}
	}
	
	public void save()
		throws SQLException
	{
		try
			{
			saveFolders();
			}
		catch ( Exception ex )
			{
			saveWithOldStructure();
			}
	}

	public static int getRootMaxNumber() throws SQLException 
	{
		int maxNumber = 0;
		db.lockConnection();
		try	{
			PreparedStatement stmt = db.getStatement(getRootMaxNumberQuery);
			try {
				ResultSet rs = stmt.executeQuery();
				try	{
					// With no row the result stays 0.
					if (rs.next())
						maxNumber = rs.getInt(1);
				}
				finally	{
					rs.close();
				}
			}
			finally	{
				db.recycle(stmt);
			}
		}
		finally	{
			db.releaseConnection();
		}
		return maxNumber;
	}
	
	
	public LocalOrg getOrgOwned() throws Exception
	{
		return ( localOrg != null ? localOrg : super.getOrgOwned() );
	}
	
	public void setOrgOwned( LocalOrg localOrg )
	{
		this.localOrg = localOrg;
	}
	
	/**
	*  Перегрузить дерево папок.
	*  @return экземпляр корневой папки с прочитанной структурой дерева папок.
	*/
	public static RootFolder reloadRoot( Org org )
		throws Exception
	{
		// The cache entries of the current tree are removed first, so loadFolders builds fresh
		// objects instead of finding the cached ones.
		RootFolder root = (( LocalOrg ) org ).getRootFolder();
		int dbID = root.getDBID();
		List folders = root.getFolders();
		Iterator it = folders.iterator();
		while ( it.hasNext() )
			{
			FolderInfo info = ( FolderInfo ) it.next();
			folderCache.remove( new Integer( info.folder.getDBID() ) );
			}
		RootFolder safeRoot = null;
		try
			{
			// On success the new root is returned; on failure the old entries are put back and
			// null is returned.
			safeRoot = loadFolders( dbID );
			}
		catch ( Exception ex )
			{	/** восстановить старое дерево папок, если новое с ошибками **/
			it = folders.iterator();
			while ( it.hasNext() )
				{
				FolderInfo info = ( FolderInfo ) it.next();
				folderCache.put( new Integer( info.folder.getDBID() ), 
					info.folder );
				}
			}
		return ( safeRoot );
	}
	
	/**
	 * Reads level from column 2, id from 9, name 4, description 5, type 6, order 7, org 10 and the
	 * interval 11 and 12. The first row must be level 0, because a deeper first row would leave
	 * current null. Returns null when there are no rows.
	 */
	private static RootFolder loadFolders( int id )
		throws SQLException
	{
		db.lockConnection();
		RootFolder root = null;
		try
			{
			PreparedStatement stmt = db.getStatement( queryPrefix + ".getFolders" );
			stmt.setInt( 1, id );
			try
    			{
				ResultSet rs = stmt.executeQuery();
        		try
					{
					Folder current = null;
					int lastLevel = 0;
            		while ( rs.next() )
						{
						int level = rs.getInt( 2 );
						Folder folder;
						if ( level == 0 )
							{
							root = new RootFolder( rs.getInt( 9 ) );
							folder = root;
							}
						else
							{
							folder = new Folder( rs.getInt( 9 ) );
							/** подняться к родителю, лежащему уровнем выше */
							for ( ; lastLevel >= level; lastLevel-- )
 								{
                				current = current.getParent();
								}
							folder.setParent( current );
							current.addSubFolder( folder );
							}

						folder.setName( rs.getString( 4 ) );
						folder.setDescription( rs.getString( 5 ) );
						folder.setType( FolderType.getFolderType( rs.getInt(6 ) ) );
						folder.orderNumber = rs.getInt( 7 );
						folder.localOrgId = rs.getInt( 10 );
						folder.firstIndex = rs.getInt( 11 );
						folder.lastIndex = rs.getInt( 12 );
						folderCache.put( new Integer( folder.getDBID() ), 
							folder );
						current = folder;
						lastLevel = level;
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
		finally
			{
			db.releaseConnection();
			}
		return ( root );
	}
	
	
	/**
	 * Writes only the root row, with column 5 set to null, and lets each subfolder's own save
	 * write the rest inside the same transaction.
	 */
	private void saveWithOldStructure()
		throws SQLException
	{
		db.openTransaction();
   		try
   			{
   			if ( removed != null && !removed.isEmpty() )
   			    {
    	        PreparedStatement stmt = db.getStatement( queryPrefix + ".delFolder" );
    	        try
    	            {
        	        Iterator it = removed.iterator();
        	        while ( it.hasNext() )
            	        {
      	     		    AbstractFolder folder = ( AbstractFolder ) it.next();
      	     		    int dbId = folder.getDBID();
            	        stmt.setInt( 1, dbId );
            	        stmt.executeUpdate();
						folderCache.remove( new Integer( dbId ) );
            	        }
            	    }
   			    finally
        			{
   			        stmt.close();
   			        db.recycle( stmt );
        			}
   			    }
   			PreparedStatement stmt;
   			if ( idExist )
       			{
            	stmt = db.getStatement( queryPrefix + ".save" );
            	}
   			else
        		{
        		// A root that was never stored gets a new id from the FolderID counter and is
        		// inserted instead of updated.
        		dbID = DBCounter.nextValue( db, "FolderID" );
            	stmt = db.getStatement( queryPrefix + ".add" );
            	}
   			try
				{
            	stmt.setString( 1, name );
        		stmt.setString( 2, description );
        		stmt.setInt( 3, type.getDBID() );
        		stmt.setInt( 4, orderNumber );
        		stmt.setNull( 5, Types.INTEGER );
        		stmt.setInt( 6, dbID );
       			stmt.executeUpdate();
   				}
   			finally
            	{
            	db.recycle( stmt );
            	}
    	    idExist = true;
    	    Iterator it = subFolders.iterator();
    	    while ( it.hasNext() )
                {
    	        Folder sf = ( Folder ) it.next();
    	        sf.save();
                }
    	    db.commitTransaction();
			}
   		finally
   			{
   			db.closeTransaction();
   			}
	}
	
	
	private void saveFolders()
		throws SQLException
	{
		db.openTransaction();
   		try
   			{
   			if ( removed != null && !removed.isEmpty() )
   			    {
    	        PreparedStatement stmt = db.getStatement( 
					queryPrefix + ".delFolder" );
    	        try
    	            {
        	        Iterator it = removed.iterator();
        	        while ( it.hasNext() )
            	        {
      	     		    int dbId = ( ( AbstractFolder ) 
						it.next() ).getDBID();
            	        stmt.setInt( 1, dbId );
            	        stmt.executeUpdate();
						folderCache.remove( new Integer( dbId ) );
            	        }
            	    }
   			    finally
        			{
   			        stmt.close();
   			        db.recycle( stmt );
        			}
   			    }
			// The list holds the folder objects themselves, so the first and last indexes set by
			// changeIndexes on the next line are the values bound below.
			List folders = getFolders();
			// nested intervals (FirstIndex..LastIndex) of the whole tree, as the folder manager numbers them
			Session.getCoreManager().getFolderManager().changeIndexes( this );
    	    PreparedStatement stmt = null;
			int root = 0;
			try
				{
    			Iterator it = folders.iterator();
    			while ( it.hasNext() )
    				{
    		    	FolderInfo info = ( FolderInfo ) it.next();
					int dbId;  
					// Only one statement is open at a time; the previous one is closed and
					// recycled because each row may need the update or the insert statement.
					if ( stmt != null )
						{
						PreparedStatement prev = stmt;
						stmt = null;
						prev.close();
						db.recycle( prev );
						}
   					if ( info.folder.atDB() )
       					{
       					stmt = db.getStatement( queryPrefix + ".updateFolder" );
						dbId = info.folder.getDBID();
           				}
   					else
        				{
						stmt = db.getStatement( queryPrefix + ".addFolder" );
        				dbId = DBCounter.nextValue( db, "FolderID" );
        				}
					// getFolders puts this root first, so its id becomes column 1 of every row.
					if ( root == 0 )
						root = dbId;
					String descr = info.folder.getDescription();
					// A null or empty description is stored as a single space.
					if ( descr == null || descr.length() == 0 )
						descr = " ";
           			stmt.setInt( 1, root );
					stmt.setInt( 2, info.level );
					stmt.setInt( 3, info.index );
           			stmt.setString( 4, info.folder.getName() );
        			stmt.setString( 5, descr );
        			stmt.setInt( 6, info.folder.getType().getDBID() );
        			stmt.setInt( 7, info.folder.orderNumber );
					// Only the root row gets a null parent id.
					if ( dbId == root )
						stmt.setNull( 8, Types.INTEGER );
					else
						stmt.setInt( 8, info.folder.getParent().getDBID() );
        			stmt.setInt( 9, dbId );
        			// The root's localOrgId is written on every row, not each folder's own value.
        			stmt.setInt( 10, localOrgId );
        			stmt.setInt( 11, info.folder.firstIndex );
        			stmt.setInt( 12, info.folder.lastIndex );
					// The id is set before later rows are bound. Pre-order puts every parent
					// before its children, so a child's getParent().getDBID() already returns the
					// parent's new id.
					info.folder.setDBID( dbId );
					folderCache.put( new Integer( dbId ), info.folder );
       				stmt.executeUpdate();
					}
				}
			finally
				{
				if ( stmt != null )
					{
					stmt.close();
   			        db.recycle( stmt );
					}
				}
    	    db.commitTransaction();
			}
   		finally
   			{
   			db.closeTransaction();
   			}
	}
	
	
	/**
	 * Returns the root at level 0 followed by its descendants in pre-order, each tagged with its
	 * depth.
	 */
	private List getFolders()
	{
		List folders = new ArrayList();
		folderIndex = 0;
		folders.add( new FolderInfo( this, 0 ) );
		addFolders( folders, getSubFolders().iterator(), 1 );
		return ( folders );
	}
	
	
	private void addFolders( List folders, Iterator it, int level )
	{
		while ( it.hasNext() )
			{
			Folder folder = ( Folder ) it.next();
			folders.add( new FolderInfo( folder, level ) );
			// Recurses only when getMaxChildNumber is above zero.
			if ( folder.getMaxChildNumber() > 0 )
				{
	    	    addFolders( folders, folder.getSubFolders().iterator(), 
					level + 1 );
				}	
			}	
	}
	
	/**
	 * Inner, not static, because its constructor reads and advances the enclosing root's
	 * folderIndex.
	 */
	class FolderInfo
	{
		Folder folder;	
		
		int level;
		
		int index;
		
		FolderInfo( Folder folder, int level )
		{
			this.folder = folder;
			this.level = level;
			index = folderIndex;
			folderIndex++;
		}
	}

}
