/*
 * Moves the documents of each local organization from its subfolder whose type has the system name
 * "ToSend" into its subfolder whose type has the system name "Sended". Both folder types are
 * looked up once, at construction. run() first settles the organization list, which comes from the
 * constructor, the setter, or else the current user's local orgs. For each org it then builds an
 * iterator over the document IDs in the source folder and passes it to a MoveDoc aimed at the
 * destination folder.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.FolderSelectCondition;
import com.priretec.courier.manager.FolderManager;
import com.priretec.courier.process.MoveDoc;
import com.priretec.ui.waitpls.task.TaskFailed;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Переносит документы из папки 'ToSend' в папку 'Sended'
 * локальной организации.
 */
public class MoveDocsToSentFolderTask extends CourierCoreTask
{
  /**
   * Папка, из которой переносятся документы
   */
  private FolderType toSendFolderType;
  /**
   * Папка, в которую переносятся документы
   */
  private FolderType sentFolderType;
  /**
   * Список организаций, по исходящим документам которых отрабатывает таск
   */
  private Collection<LocalOrg> localOrgList;

  public MoveDocsToSentFolderTask() throws SQLException
  {
    super( "Перенос документов в папку 'Отправленные'" );

    // Folder types are resolved here, so a lookup failure shows up as an SQLException from the
    // constructor rather than inside run().
    initFolderTypes();
  }

  public MoveDocsToSentFolderTask( LocalOrg org ) throws SQLException
  {
    //TODO Рассматривается только случай, когда организация одна
    super( "Перенос документов в папку 'Отправленные' для "+org );

    // Capacity is one because this constructor always holds a single org; setLocalOrgList can
    // replace the list later.
    localOrgList = new ArrayList<LocalOrg>( 1 );
    localOrgList.add( org );
    
    initFolderTypes();    
  }
  
  private void initFolderTypes() throws SQLException
  {
    FolderManager folderManager = Session.getCoreManager().getFolderManager();
    this.toSendFolderType = folderManager.getFolderTypeBySystemName( "ToSend" );
    this.sentFolderType = folderManager.getFolderTypeBySystemName( "Sended" );
  }
  
  @Override
  public void run()
  {
    try
    {
      // The list falls back to the current user's local orgs only when neither this constructor
      // nor the setter supplied one. The result stays in the field, so later runs reuse it.
      if( localOrgList == null )
      {
        localOrgList = Session.getCoreManager().getOrgManager().
                         getLocalOrgsByUser( Session.getSession().getCurrentUser() );
      }  
      
      for( LocalOrg from : localOrgList )
      {
        // The iterator and destination folder are rebuilt for each org because every org has its
        // own root folder and subfolders.
        DocIterator docIterator = getDocIterator( from );
        Folder sentFolder = getFolder( from, sentFolderType );
        MoveDoc mover = new MoveDoc( sentFolder, false );
        // The task passes the mover's errors on to its own listener.
        mover.addProcessListener( listener );
        mover.setExecuteLeave( false );
        mover.execute( indicator, docIterator );
      }
    }
    catch( Exception ex )
    {
      // Any exception ends the loop, so orgs after the failing one are left unprocessed.
      throw new TaskFailed( ex );
    }
  }
  
  private DocIterator getDocIterator( LocalOrg from ) throws Exception
  {
    DefaultSelectCriteria selector = new DefaultSelectCriteria();
    addFolderSelectCondition( selector, from );
    
    return selector.getDocIDIterator();
  }

  private void addFolderSelectCondition( DocSelectCriteria docSelectCriteria, 
                                         LocalOrg localOrg )
                                             throws SQLException
  {
    final Folder toSendFolder = getFolder( localOrg, toSendFolderType );
    final FolderSelectCondition selectCondition = new FolderSelectCondition( toSendFolder );
    docSelectCriteria.addSelectCondition( selectCondition );    
  }

  private Folder getFolder( LocalOrg localOrg, FolderType folderType )
  {
    Folder rootFolder = localOrg.getRootFolder();
    
    return rootFolder.getSubFolder( folderType );  
  }

  /**
   * Passing null here makes run() fall back to the current user's orgs.
   */
  public void setLocalOrgList( Collection<LocalOrg> localOrgList )
  {
    this.localOrgList = localOrgList;
  }

}
