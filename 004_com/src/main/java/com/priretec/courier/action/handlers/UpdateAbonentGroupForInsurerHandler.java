/*
 * Moves the insurer organizations picked in a dialog from one abonent group to another, and
 * prepares what both sides need after the move. execute collects the source group, the target
 * group, the insurers and two operation flags. It then runs, in this order: per-insurer update
 * packages through createUpdate, a CARDRECORD per insurer sent to the new area, and finally the
 * rewrite of group membership in the database. createUpdate copies a template folder for each
 * insurer, writes the new area's valid certificates, AddKeys.ini and a substituted script, zips
 * the folder and registers it through createDocs as a TEXT document with XML and ZIP enclosures.
 * Files and documents are produced before any membership row changes, so an exception in those
 * steps leaves both groups as they were.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.proc.CopyFileFromCard;
import com.priretec.courier.action.docedit.proc.CreateINIFileFromCard;
import com.priretec.courier.action.docedit.proc.CreateSetupFilesFromCard;
import com.priretec.courier.action.docedit.proc.SetTransportPropFromCard;
import com.priretec.courier.action.docedit.proc.utils.CertPropertyObject;
import com.priretec.courier.action.handlers.util.DestinationDialog;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.format.legacy.xml.pfr.PFRCardRecordFromCardSAXDriver;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.grouping.DocSelectCriteria;
import com.priretec.courier.grouping.DocTypeSelectCondition;
import com.priretec.courier.model.CommonUtils;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.ContinueCancelDlg;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.CFile;
import com.priretec.util.StringTools;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.cert.CertificateEncodingException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;

import ru.priretec.core.xml.Sax;
import ru.priretec.pens.PensUtil;

/**
 * Extends UpdateCertForInsurerHandler, which supplies acc, db, getInsurerListFromDict,
 * createAttachement, deleteDoc, copyDir, the directory deletion helpers and the three-argument
 * zipDir used below.
 */
public class UpdateAbonentGroupForInsurerHandler extends UpdateCertForInsurerHandler
{
	/**
	 * Removes one organization from one abonent group; deleteFromTable binds the org DB id to the
	 * first placeholder and the group DB id to the second.
	 */
	String query = "DELETE FROM AbonentGroupOrgs WHERE Org=? AND AbonentGroup=?";
	/**
	 * Field names on the CARDRECORD document that receive the three dash-separated parts of a
	 * client system name in execute.
	 */
	final String CLIENT_REGION = "REGION_S";
	final String CLIENT_RAYON = "RAYON_S";
	final String CLIENT_REG_NUMBER = "REGNUM_S";
	
	/**
	 * Attachment type of the registration XML; addAttachToCardRecord uses it only when the card
	 * has no attachment yet.
	 */
	private static final String attachType = "PFRрегистрационнаяИнформация";

	public UpdateAbonentGroupForInsurerHandler( IActionAccess _acc )
	{
		super( _acc );
	}

	@Override
	public void execute()
	{
	    // Any Throwable from the dialog, document, file or database steps reaches the catch at the
	    // end and is shown to the user, so execute itself never throws.
	    try {
		    // Empty group names and a null list make the first pass of the loop open the dialog.
		    DefaultListModel setList = null;
            boolean needUpdateClient = true;
            boolean needUpdateUPFR = true;
	
		    String groupFrom = "";
		    String groupTo = "";
	
		    Window owner = UITools.getComponentOwner( acc.getParentComponent() );
		    DestinationDialog dlg = new DestinationDialog( owner, "Перевод Страхователя на другой участок УПФР" );
		    // The loop ends only by return. A pass either shows the dialog, checks its input and
		    // continues so the input is checked again, or, once all three inputs are filled, asks
		    // for confirmation and performs the move.
		    do
		    {
			    // Runs on the first pass and again whenever the last dialog left a group or the
			    // insurer list empty; once all are filled, the continue below leads to the
			    // confirmation instead.
			    if( groupFrom.equals( "" ) || groupTo.equals( "" ) || setList == null || setList.isEmpty() )
			    {
			    	// State is restored and saved under the same key, so whatever the dialog
			    	// stores is carried from one run of the action to the next.
			    	dlg.restoreState( acc.getStateHolder(), "DestinatioDialog" );
					dlg.setSize( 850, 500 );
				    dlg.setVisible( true );
				    dlg.saveState( acc.getStateHolder(), "DestinatioDialog" );
				    // Cancel or closing the dialog ends the action with nothing changed.
				    if( dlg.getReturnStatus() != ContinueCancelDlg.RET_OK )
					    return;
                    
                    // The two checkboxes select the operations: client update packages, and card
                    // records sent to the new area. If neither is set, the action stops after an
                    // error message.
                    needUpdateClient = dlg.abonentsMover.isUpdateClient();
                    needUpdateUPFR = dlg.abonentsMover.isUpdateUPFR();
                    
                    if (!needUpdateClient && !needUpdateUPFR) {
                        JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Необходимо отметить хотябы один пункт из списка операций!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                        return; 
                    }
	
				    // здесь начальный и конечный УПФР
				    setList = dlg.abonentsMover.getSetList();
				    
				    // The source group comes from the available-side box of the mover and the
				    // target group from the set-side box.
				    groupFrom = dlg.abonentsMover.getBoxAvailValue();
				    groupTo = dlg.abonentsMover.getBoxSetValue();
	
					// All problems go into one message; each later problem starts with a line
					// break, so a message holding only the second or third problem begins with an
					// empty line.
					StringBuffer sb = new StringBuffer();
	                if( groupFrom.equals( "" ) )
	                    sb.append( "Не указан участок, с которого осуществляется перевод." );
	
	                if( groupTo.equals( "" ) )
	                    sb.append( "\nНе указан участок, на который осуществляется перевод." );
	
	                if( setList == null || setList.isEmpty() )
	                    sb.append( "\nНе выбран ни один Страхователь." );
	
	    			if( sb.length() > 0 )
	    			{
	    				// showDialog returns 0 only for "Продолжить". Cancel (1) or closing the
	    				// window (-1) ends the action, while 0 falls through to continue and
	    				// reopens the dialog for correction.
	    				if( showDialog( sb, acc ) != 0 )
	    					return;
	    			}
	    			// повторная проверка введённых данных
	    			continue;
			    }
			    // The confirmation names both groups; any answer other than "Продолжить" ends the
			    // action before anything is written.
			    StringBuffer sb1 = new StringBuffer();
			    sb1.append( "Вы действительно хотите перевести Страхователей с " ).append( groupFrom ).append( " в " );
			    sb1.append( groupTo ).append( "?\nОперация переведет выбранных Страхователей из группы корреспондентов " );
			    sb1.append( groupFrom ).append( "\nв группу корреспондентов " ).append( groupTo );
	
			    if( showDialog( sb1, acc ) != 0 )
			    {
				    return;
			    }
	
			    // удаление из AbonentGroupOrgs выбранных Страхователей (setList !)
			    // добавление в AbonentGroupOrgs выбранных Страхователей для УПФР
            
                List<ExternalOrg> orgs = new ArrayList<ExternalOrg>();
                // Every item of the set list is cast to ExternalOrg, so the model must hold only
                // ExternalOrg objects; any other item throws and the outer catch reports it.
                for ( int i = 0; i < setList.size(); i++ ) {
                    orgs.add((ExternalOrg)setList.get(i));
                }
                // Both group names are looked up in the map from getInsurerListFromDict. The old
                // value names the package folder and is substituted into scripts, and the new
                // value addresses the cards and certificates.
                Map UPFRMap = getInsurerListFromDict();
                String sysNameUPFR = (String) UPFRMap.get(groupFrom);
                String sysNameUPFRNew  = (String) UPFRMap.get(groupTo);

                // Runs before the group tables are touched, so an exception here, for example when
                // the new area has no keys, leaves membership unchanged.
                if(needUpdateClient) {
                    // Packages go under <working dir>\Clients\Perevod_Na_Drugoi_Uchastok, and its
                    // template subfolder is copied for every insurer; the backslash separators
                    // make these Windows paths.
                    File wrkPath = new File(System.getProperty("user.dir"));
                    File updateRootPath = new File(wrkPath.getAbsolutePath() + "\\Clients\\"
                            + "Perevod_Na_Drugoi_Uchastok");
                    
                    File templPath = new File(wrkPath.getAbsolutePath() + "\\Clients\\"
                            + "Perevod_Na_Drugoi_Uchastok\\template");
    
                    // The first seven characters of the old system name form the package folder
                    // name; a shorter name throws StringIndexOutOfBoundsException, which the outer
                    // catch reports.
                    String folderName = sysNameUPFR.substring( 0, 7 );
                    File updatePackagePath = new File(updateRootPath.getAbsolutePath() + "\\"
                            + folderName);
                    // создать папку с обновлением
                    // сохранить текстовый документ + приложение
                    this.createUpdate( templPath, updatePackagePath, orgs, sysNameUPFR, groupFrom, sysNameUPFRNew, groupTo );
                }
                
                if(needUpdateUPFR) {
                    // создаем и рассылаем файлы установки для УПФР
                    Iterator it = orgs.iterator();
                    // Each insurer gets one CARDRECORD. It is filled, given a certificate table,
                    // turned into setup files, settings and an INI file, saved, given the
                    // registration attachment, addressed to the new area and saved again.
                    while (it.hasNext()) {
                        // создаем в реестре и отправляем файлы генератора установки
                        Org client = (Org)it.next();
                        Doc cardRecord = DocumentFactory.getInstance().createDocument(DocType.getDocTypeBySystemName("CARDRECORD"));
                        CreateSetupFilesFromCard createSetupFiles = new CreateSetupFilesFromCard();
                        // The registration type is fixed to insurer registration; the two area
                        // fields take the new area system name and the name of the org found by
                        // that name.
                        cardRecord.getContent().getField(createSetupFiles.TYPE_REG_FIELD).setValue("Регистрация Страхователя");
                        cardRecord.getContent().getField(createSetupFiles.SYSTEMNAME_FIELD).setValue(client.getSystemName());
                        cardRecord.getContent().getField(createSetupFiles.ORG_NAME_FIELD).setValue(client.getName());
                        cardRecord.getContent().getField(createSetupFiles.UPR_SYSTEMNAME_FIELD).setValue(sysNameUPFRNew);
                        cardRecord.getContent().getField(createSetupFiles.UPR_NAME_FIELD).setValue(Session.getCoreManager().getOrgManager().getOrgBySystemName(sysNameUPFRNew).getName());
                        // The client system name is cut at fixed positions, matching the
                        // ddd-ddd-dddddd form also used in prepareScript. For "087-001-123456" the
                        // region is "087" (0..3), the rayon "001" (4..7) and the reg number
                        // "123456" (8 to end); a shorter name throws.
                        cardRecord.getField(CLIENT_REGION).setValue(client.getSystemName().substring(0,3));
                        cardRecord.getField(CLIENT_RAYON).setValue(client.getSystemName().substring(4,7));
                        cardRecord.getField(CLIENT_REG_NUMBER).setValue(client.getSystemName().substring(8,client.getSystemName().length()));
                        IDocTable certs = cardRecord.getContent().getTable(createSetupFiles.CERTS_TABLE_NAME); 
                        // Each of the client's crypto keys becomes a certificate row marked for
                        // encryption; addRow appends, so the new row is read back at the last
                        // index.
                        Iterator iterator1 = Session.getCoreManager().getCryptoManager().getCryptoKeyList(client).iterator();
                        while (iterator1.hasNext()) {
                            CryptoKey key = (CryptoKey)iterator1.next();
                            certs.addRow();
                            ITableRow row = certs.getRow(certs.getRowCount()-1);
                            row.setValue(key.getName(), "CertName");
                            row.setValue(key.getPublicKeyRef(), "CertID");
                            row.setValue(Boolean.TRUE, "ForCrypt");
                        }
                        // The setup generator, the certificate copier, both settings writers and
                        // the INI writer all read this same card content, so every field and row
                        // must be filled before this point.
                        createSetupFiles.processCreateFiles(cardRecord.getContent());
                        // копируем файл с сертификатом клиента в директорию с установочными файлами
                        CopyFileFromCard copyFile = new CopyFileFromCard();
                        copyFile.copyFile(cardRecord.getContent());
                        // устанавливаем транспортные настройки (transportSetupClient.xml)
                        SetTransportPropFromCard setTransportProp = new SetTransportPropFromCard();
                        // The target path carries the {SYSTEMNAME_S} placeholder and the model
                        // comes from Clients\example; the rules pass below uses the same layout,
                        // with rulesSetup.xml as both model variants.
                        setTransportProp.setPathIn("Clients\\{SYSTEMNAME_S}\\");
                        setTransportProp.setNameIn("transportSetupClient.xml");
                        setTransportProp.setPathModel("Clients\\example\\");
                        setTransportProp.setNameModel("transportSetupClient.xml");
                        setTransportProp.setNameModelCSCP("transportSetupClientCSCP.xml");
                        setTransportProp.setOrgname("SYSTEMNAME_S");
                        setTransportProp.setTransportProp(cardRecord.getContent());
                        // устанавливаем правила (rulesSetup.xml)
                        setTransportProp = new SetTransportPropFromCard();
                        setTransportProp.setPathIn("Clients\\{SYSTEMNAME_S}\\");
                        setTransportProp.setNameIn("rulesSetup.xml");
                        setTransportProp.setPathModel("Clients\\example\\");
                        setTransportProp.setNameModel("rulesSetup.xml");
                        setTransportProp.setNameModelCSCP("rulesSetup.xml");
                        setTransportProp.setOrgname("SYSTEMNAME_S");
                        setTransportProp.setTransportProp(cardRecord.getContent());
                        //выполняем операцию создания файла настроек CSCP.INI
                        CreateINIFileFromCard createINIFile = new CreateINIFileFromCard();
                        createINIFile.createINIFile(cardRecord.getContent());
                        // сохраняем карточку клиента
                        DocumentFactory.getInstance().saveDocument(cardRecord);
                        addAttachToCardRecord(cardRecord.getContent());
                        // The only destination is the new area, looked up as an external org by
                        // its system name.
                        DocDestination dest = new DocDestination(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(sysNameUPFRNew));
                        List<DocDestination> destList = new ArrayList<DocDestination>();
                        destList.add(dest);
                        cardRecord.setDestinations(destList);
                        DocumentFactory.getInstance().saveDocument(cardRecord);
                    }
                }
                
				// Each removal from the source group runs in its own transaction in
				// deleteFromTable, so a failure partway leaves the earlier insurers already
				// removed.
				for( int i = 0; i < orgs.size(); i++ )
				{
					ExternalOrg org = orgs.get( i );
					deleteFromTable( query, org.getDBID(), Session.getCoreManager().getOrgManager().getAbonentGroup( groupFrom ).getDBID() );
				}
	
				// The new member list is the target group's current members plus the moved
				// insurers, passed whole to setAbonents.
				List<ExternalOrg> existAbonents = Session.getCoreManager().getOrgManager().getExternalOrgs( Session.getCoreManager().getOrgManager().getAbonentGroup( groupTo ) );
				existAbonents.addAll( orgs );
				Session.getCoreManager().getOrgManager().setAbonents( Session.getCoreManager().getOrgManager().getAbonentGroup( groupTo ), existAbonents );
				// Ends the otherwise endless loop after one completed move.
				return;
		    } while( true );
	    } catch(Throwable ex) {
            MsgBox.showErrorMessage( acc.getParentComponent(), "Ошибка:", ex );
        }
	}

	/**
	 * Shows a warning with "Продолжить" and "Отмена" and returns the option index: 0, 1, or
	 * JOptionPane.CLOSED_OPTION (-1) when the window is closed. The acc parameter shadows the
	 * inherited field.
	 */
	public int showDialog( StringBuffer logs_sb, IActionAccess acc )
	{
		Object[] options =
		{ "Продолжить", "Отмена" };

		return JOptionPane.showOptionDialog( acc.getParentComponent(), logs_sb.toString(), "Внимание!", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0] );
	}

	/**
	 * Commits only when executeUpdate succeeds. The statement is closed before the commit, and
	 * closeTransaction runs on both the success and the failure path.
	 */
	protected void deleteFromTable( String query, int org, int group ) throws SQLException
	{
		db.openTransaction();
		try
		{
			PreparedStatement stmt = db.prepareStatement( query );
			try
			{
				stmt.setInt( 1, org );
				stmt.setInt( 2, group );
				stmt.executeUpdate();
			}
			finally
			{
				stmt.close();
			}
			db.commitTransaction();
		}
		finally
		{
			db.closeTransaction();
		}
	}
	
    /**
     * src is the template folder, dst the package root and orgList the ExternalOrg insurers.
     * sysNameUPFR is the old area system name, upfrOldName the old group name, upfrSystemName the
     * new area system name and upfrName the new group name.
     */
    protected void createUpdate( File src, File dst, List orgList, String sysNameUPFR, String upfrOldName, String upfrSystemName, String upfrName ) throws Exception 
    {
        // count becomes the first update number not yet registered today, found by checking 1, 2,
        // 3 and so on against existing TEXT documents.
        int count = 1;
        String dirPartDateUpgrade = datePattern4Update( new Date() );
        String dirDst = new StringBuffer( dst.getAbsolutePath() ).toString(); 
        DocSelectCriteria criteriaDoc = new DefaultSelectCriteria();
        criteriaDoc.addSelectCondition(new DocTypeSelectCondition(DocType.getDocTypeBySystemName("TEXT")));
        // The scan restarts with a fresh iterator after every hit, so the documents need not come
        // in number order. Example: with updates 1 and 2 already registered today, the first pass
        // finds ND "1" and sets count to 2, the second finds "2" and sets 3, and the third finds
        // nothing, leaving 3.
        boolean foundDoc = true;
        while(foundDoc) {
            foundDoc = false;
            try{
                DocIterator docIterator = criteriaDoc.getDocIDIterator(false);
                Doc currDoc = null;
                while(docIterator.hasNext()){
                    currDoc = docIterator.next();
                    // A document matches only when its category is "Обновление", DD equals today
                    // in yyyy.MM.dd form (the dashes turned into dots), and ND equals the current
                    // count as text.
                    if (currDoc.getContent().getField("TEXTCATEGORY").getValue().equals("Обновление") 
                            && currDoc.getContent().getField("DD").getValue().equals(dirPartDateUpgrade.replace('-', '.'))
                            && currDoc.getContent().getField("ND").getValue().equals(String.valueOf(count)))
                    {
                        count++;
                        foundDoc = true;
                        break;
                    }
                }
            }catch (Exception ex) {
                // Any error in the scan is wrapped and ends the method before any folder is
                // touched.
                throw new Exception(ex);
            }
        }
        
        String count_to_string =  StringTools.padLeft( String.valueOf( count ), 3, '0' );
        // The folder is <dst>\<yyyy-MM-dd>.<count padded to three digits>, for example .003 for
        // count 3. A leftover folder or file with that name is removed first, and if removal fails
        // the method aborts.
        String dirUpgrade = new StringBuffer( dirDst ).append( "\\" ).append( dirPartDateUpgrade ).append( "." ).append( count_to_string ).toString();
        File upgrade = new File( dirUpgrade );
        if( upgrade.exists() )
        {
            if ( upgrade.isDirectory() ) 
            {
                if(!deleteDirectory( upgrade ) )
                {
                    throw new Exception( "Удалить существующий каталог " + upgrade + " невозможно. \n" +
                    						"Формирование обновления прекращено" );
                }
            }
            else
            {
                if( !upgrade.delete() )
                {
                    throw new Exception( "Вместо каталога " + upgrade + " обнаружен одноименный файл, " +
                    						"удаление которого невозможно. \n" + "Формирование обновления прекращено" );
                }
            }
        }
        
        // Each insurer gets its own subfolder, named by its system name, inside the same dated
        // folder.
        Iterator iter = orgList.iterator();
        while( iter.hasNext() )
        {
            ExternalOrg insurer = (ExternalOrg) iter.next();
            
            // create dir org
            String pathUpgrade = new StringBuilder( dirUpgrade ).append( "\\" ).append( insurer.getSystemName() ).toString();
            File orgFolder = new File( pathUpgrade );
            // A fresh copy of the template is made, and its cert.cer is then removed so that file
            // is not shipped; the new area certificates are written below.
            copyDir( new File(src.getAbsolutePath()), orgFolder );
            
            // удаляем cert.cer
            File certToDelete = new File( new StringBuilder( pathUpgrade ).append( "\\" ).append( "cert.cer" ).toString() );
            certToDelete.delete();
            
            // write certs of the new UPFR into the org folder
            List certList = getCertsExternalOrg(Session.getCoreManager().getOrgManager().getExternalOrgBySystemName(upfrSystemName));
            // If the new area has no certificates, the whole dated folder, including packages
            // already built for earlier insurers, is deleted and the move aborts with a message
            // naming the target group. The lookup is repeated for every insurer.
            if ((certList==null) || certList.isEmpty()) {
                deleteDirectory(upgrade);
                throw new Exception( "Перевод на этот участок невозможен, т.к. у " + upfrName + " не назначены ключи подписи/шифрования" );
            }
            List<String> signKeyNameList = new ArrayList<String>();
            List<String> cryptoKeyNameList = new ArrayList<String>();
            Iterator it = certList.iterator();
            while (it.hasNext()) {
                CertPropertyObject certPropertyObject = (CertPropertyObject)it.next();
                // Certificates not valid at this moment are skipped, so they are written to
                // neither list nor to disk.
                try {
                    certPropertyObject.getMsCert().checkValidity(new Date());
                }catch (Exception exc) {
                    continue;
                }
                // Files are named by certificate serial number plus ".cer". Every valid
                // certificate is listed as a sign key, and those with certActiv "true" are also
                // listed as crypto keys.
                String certFileName = new StringBuilder(certPropertyObject.getMsCert().getSerialNumber().toString().replace(' ', '_')).append(".cer").toString();
                signKeyNameList.add(certFileName);
                if (certPropertyObject.getCertActiv().equalsIgnoreCase("true")) {
                    cryptoKeyNameList.add(certFileName);
                }
                createCerFile(certPropertyObject.getMsCert(), pathUpgrade, certFileName);
            }
            
            // prepare ini file
            File iniFile = new File( new StringBuilder( pathUpgrade ).append( "\\AddKeys.ini" ).toString() );
            // AddKeys.ini, copied from the template, gets the new area system name and the key
            // lines written by prepareAddKeysAddCertNames.
            prepareAddKeysAddCertNames( iniFile, upfrSystemName, cryptoKeyNameList, signKeyNameList );
            
            // upgrade config file
            File resultUpgCfg = new File( new StringBuilder( pathUpgrade ).append( "\\" ).
            								append( "upgrade.xml" ).toString() );
    
            // upgrade.xml is only referenced in this method, not written; it is whatever the
            // template copy placed in the folder. It and upgrade.zip are the two files kept after
            // the cleanup below.
            String archUpgrade = new StringBuffer( pathUpgrade ).append( "\\" ).
    						append( "upgrade.zip" ).toString();
    
            // The script receives the new area system name, the new group name, the old area
            // system name and the insurer system name. The whole insurer folder, with these edited
            // files, is then zipped into upgrade.zip inside that same folder.
            File bshFile = new File( new StringBuilder( pathUpgrade ).append( "\\updateCorrNew.bsh" ).toString() );
            // prepare bsh file
            prepareScript( bshFile, upfrSystemName, upfrName, sysNameUPFR, insurer.getSystemName() );
            
            // zip dir
            zipDir( archUpgrade, pathUpgrade );
    
            /* Создание документов "Обновление" для каждой организации : ZIP , XML, TEXT */
            count_to_string =  StringTools.padLeft( String.valueOf( count ), 3, '0' );
            // Documents are numbered by the running count, while the folder keeps the number found
            // at the start. With count 3 and insurers A and B, both packages sit under <date>.003,
            // but A's documents get "<date>.003" with ND 3 and B's get "<date>.004" with ND 4, so
            // the next scan starts past both.
            createDocs( new File( archUpgrade ), resultUpgCfg, insurer, upfrOldName, upfrName, 
            					new StringBuilder( dirPartDateUpgrade ).append( "." ).append( count_to_string ).toString(), 
            					count );
            count++;
            List<File> excludedFileList = new ArrayList<File>();
            excludedFileList.add(resultUpgCfg);
            excludedFileList.add(new File( archUpgrade ));
            // Everything in the insurer folder except upgrade.xml and upgrade.zip is deleted.
            deleteDirectoryWithExcludedFiles(orgFolder, excludedFileList);
        }
    }
    
    /**
     * Produces one TEXT document and two TEXTENCLOSURE documents, holding the XML and the ZIP; all
     * three are addressed to the insurer, and the text document links to both enclosures.
     */
    protected void createDocs( File archive, File xml, ExternalOrg extOrg, String upfrOldName, String upfrName, String upgName, int numberDoc ) throws Exception
    {
        DocumentFactory docFactory = DocumentFactory.getInstance();
        DocType docType = DocType.getDocTypeBySystemName( "TEXT" );
        DocType enclosureType = DocType.getDocTypeBySystemName( "TEXTENCLOSURE" );
        Doc doc = docFactory.createDocument( docType );
        Doc enclosureXML = docFactory.createDocument( enclosureType );
        Doc enclosureZIP = docFactory.createDocument( enclosureType );
    
        // All three documents are saved empty and registered in the document cache before any
        // field is set.
        doc.save();
        enclosureXML.save();
        enclosureZIP.save();
        
        StringBuffer subj = new StringBuffer( "Обновление " );
        docFactory.registerDocumentInCache(doc);
        docFactory.registerDocumentInCache(enclosureXML);
        docFactory.registerDocumentInCache(enclosureZIP);
        // The subject is taken from the buffer before the rest is appended, so it reads
        // "Обновление <upgName>". The body continues the same buffer: "Обновление <upgName>.
        // Перевод на другой участок УПФР: с <old> на <new>".
        String subject = subj.append( upgName ).toString();
        String bodyMsg = subj.append( ". Перевод на другой участок УПФР: с " ).append( upfrOldName ).append( " на " ).append( upfrName ).toString();
    
        doc.getField( "ND" ).setValue( String.valueOf( numberDoc ) );
    	doc.getField( "PRICH" ).setValue( bodyMsg );
        doc.getField( "TEXTSUBJECT" ).setValue( subject );
        doc.getField( "TEXTCATEGORY" ).setValue( "Обновление" );
    
        doc.save();
        enclosureXML.save();
        enclosureZIP.save();
    
        // After the fields are saved, PensUtil builds the text document's attachment from its
        // content, and each enclosure then gets its file through the inherited createAttachement.
        PensUtil.createTextDocAttach(doc.getContent());
    
        createAttachement( enclosureXML, xml );
        createAttachement( enclosureZIP, archive );
        // setDestination leaves existing destinations as they are, so only documents without any
        // are addressed to the insurer.
        setDestination(doc, extOrg);
        setDestination(enclosureXML, extOrg);
        setDestination(enclosureZIP, extOrg);
        doc.save();
        enclosureXML.save();
        enclosureZIP.save();
        
    	// Links go from the text document to each enclosure; the link collections of all three
    	// documents are saved separately, and then the documents are saved once more.
    	CommonUtils.createLink( doc, enclosureXML );
    	CommonUtils.createLink( doc, enclosureZIP );
    
        doc.getContent().getLinks().save();
        enclosureXML.getContent().getLinks().save();
        enclosureZIP.getContent().getLinks().save();
    	
        enclosureXML.save();
        enclosureZIP.save();
        doc.save();
    }
    
    /**
     * Makes the org the only destination, and only when the document has none. An SQLException
     * deletes the document through deleteDoc and is replaced by a generic exception with a user
     * message; the SQLException itself is not passed on.
     */
    private void setDestination( Doc doc, ExternalOrg org ) throws Exception
    {
        try {
            if(doc.getDestinations().isEmpty()){
                List<DocDestination> destList = new ArrayList<DocDestination>();
                destList.add(new DocDestination(org));
                doc.setDestinations(destList);
            }
        } catch(SQLException sqle) {
            deleteDoc( doc );
            throw new Exception ( "Невозможно выбрать корреспондентов." );
        }
    }
    
    /**
     * Follows the same rule as the single-org variant, but each element of orgs, cast to
     * ExternalOrg, becomes one destination, in list order.
     */
    private void setDestination( Doc doc, List orgs ) throws Exception
    {
        try {
            if(doc.getDestinations().isEmpty()){
                List<DocDestination> destList = new ArrayList<DocDestination>();
                Iterator orgIter = orgs.iterator();
                while( orgIter.hasNext() )
                {
                    destList.add(new DocDestination((ExternalOrg)orgIter.next()));
                }
                doc.setDestinations(destList);
            }
        } catch(SQLException sqle) {
            deleteDoc( doc );
            throw new Exception ( "Невозможно выбрать корреспондентов." );
        }
        
    }
    
	/**
     * Creates the ZIP file
     * @param zipFileName the resulting ZIP file
     * @param dir the location
     */
    public void zipDir(String zipFileName, String dir) throws IOException
	{
	    // The archive is written at zipFileName, and entries are added by the three-argument
	    // overload starting with an empty prefix; the stream is closed even when that call throws.
	    File dirObj = new File(dir);
	    ZipOutputStream out = new ZipOutputStream( new FileOutputStream( zipFileName ) );
	    try {
	        zipDir(dirObj.getAbsolutePath(), out, "");
	    } finally {
	        out.close();
	    }
	}

    /**
     * The template is copied to a .tmp file and the original deleted; it is then rewritten in
     * Cp1251 with every "ORG" on each line replaced by org, followed by the key lines.
     */
    public void prepareAddKeysAddCertNames(File file, String org, List<String> cryptoKeyNameList, List<String> signKeyNameList) throws IOException
    {
        File tmpFile = new File(new StringBuilder(file.getAbsolutePath()).append(".tmp").toString());
        CFile.copyFile(file, tmpFile);
        file.delete();
        
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile.getAbsolutePath()),
                "Cp1251"));      // read from template file
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()),
                    "Cp1251"));       // to file
            String line;
            while ((line = in.readLine()) != null) {
                String newLine = line.replaceAll("ORG", org);
                writer.write(newLine);
                writer.newLine();
            }
            
            // Sign keys are numbered from 1, and a crypto key with the same name shares its index.
            // Example: sign [a, b] and crypto [b, c] give SignKey1=a, SignKey2=b, CryptoKey2=b,
            // CryptoKey3=c.
            int i = 1;
            for (String signKeyName : signKeyNameList) {
                writer.write(new StringBuilder(String.valueOf(org)).append(".SignKey").append(i).append("=").append(signKeyName).toString());
                writer.newLine();
                if (cryptoKeyNameList.contains(signKeyName)) {
                    writer.write(new StringBuilder(String.valueOf(org)).append(".CryptoKey").append(i).append("=").append(signKeyName).toString());
                    writer.newLine();
                    // Removing the name from cryptoKeyNameList, which is the caller's list, keeps
                    // it out of the second loop, so only crypto keys without a sign key get new
                    // indexes.
                    cryptoKeyNameList.remove(signKeyName);
                }
                i++;
            }
            for (String cryptoKeyName : cryptoKeyNameList) {
                writer.write(new StringBuilder(String.valueOf(org)).append(".CryptoKey").append(i).append("=").append(cryptoKeyName).toString());
                writer.newLine();
                i++;
            }
        } finally {
            // The writer is closed first, then the reader, and the .tmp file is deleted even when
            // something above threw.
            try {
                if (writer != null) writer.close();
            } finally {
                in.close();
                tmpFile.delete();
            }
        }
    }
    
    /**
     * Uses the same tmp-copy rewrite as prepareAddKeysAddCertNames, in windows-1251, the same
     * charset as Cp1251. Here upfrOldName receives the old area system name from createUpdate.
     */
    public void prepareScript(File file, String orgSystemName, String orgName, 
            String upfrOldName, String insurerSystemName) throws IOException
    {
        File tmpFile = new File(new StringBuilder(file.getAbsolutePath()).append(".tmp").toString());
        CFile.copyFile(file, tmpFile);
        file.delete();
        
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile.getAbsolutePath()),
                "windows-1251"));       // read temp file
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file.getAbsolutePath()),
                    "windows-1251"));       // to file
            String line = null;
            while ((line = in.readLine()) != null)
            {
                // Each replaceAll takes a regular expression; the last one turns any text of the
                // form ddd-ddd-dddddd, such as "087-001-123456", into the insurer system name.
                String newLine = line.replaceAll("systemNameUPFRNew", orgSystemName);
                newLine = newLine.replaceAll("УПФР new", orgName);
                newLine = newLine.replaceAll("systemNameUPFROld", upfrOldName);
                newLine = newLine.replaceAll("\\d{3}\\-\\d{3}\\-\\d{6}", insurerSystemName);
                writer.write(newLine);
                writer.newLine();
            }
        } finally {
            try {
                if (writer != null) writer.close();
            } finally {
                in.close();
            }
        }

        // Unlike prepareAddKeysAddCertNames, the .tmp file is deleted only when the rewrite
        // finishes without an exception.
        tmpFile.delete();
    }


    /**
     * Matches the org's sign keys and crypto keys, by public key reference, against the
     * certificate IDs in the default MS certificate store. It returns one CertPropertyObject per
     * distinct matching certificate: sign-key matches carry their level name, and crypto-key
     * matches have certActiv "true".
     */
    public List getCertsExternalOrg(Org org) throws Exception {
        List<CertPropertyObject> certList = new ArrayList<CertPropertyObject>();
        Map<String, String> signKeyRefList = new HashMap<String, String>();
        List<String> cryptoKeyRefList = new ArrayList<String>();
        List sk_list = Session.getCoreManager().getSignManager().getSignKeyLevelListByOrg(org);
        for (Iterator iterator = sk_list.iterator(); iterator.hasNext();) {
            SignKeyLevel skLevel = (SignKeyLevel) iterator.next();
            // put overwrites, so for a key listed on several levels the last level in the list is
            // kept.
            signKeyRefList.put(skLevel.getKey().getPublicKeyRef(), skLevel.getLevel().getName());
        }
        List ck_list = Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
        for (Iterator iterator = ck_list.iterator(); iterator.hasNext();) {
            CryptoKey cryptoKey = (CryptoKey) iterator.next();
            cryptoKeyRefList.add(cryptoKey.getPublicKeyRef());
        }

        MSCertificateStore courierStore = null;
        try {
            courierStore = MSCertificateStore.openDefaultStore();
            List<MSCertificate> courierCertList = courierStore.getCertificateList();
            List<String> addCerts = new ArrayList<String>();
            int count = 0;
            for (Iterator it = courierCertList.iterator(); it.hasNext();) {
                MSCertificate cert = (MSCertificate) it.next();
                CertPropertyObject certProperty = new CertPropertyObject();
                String certID = cert.getID();
                // Both branches fill the same certProperty, and addCerts stops a second insertion,
                // so a certificate that is both a sign and a crypto key appears once, carrying its
                // level and the active flag.
                if (signKeyRefList.containsKey(certID)) {
                    certProperty.setMSCert(cert);
                    certProperty.setSignLeavel(signKeyRefList.get(certID));
                    if (cryptoKeyRefList.contains(certID)) {
                        certProperty.setCertActiv("true");
                    }
                    if (!addCerts.contains(certID)) {
                        certList.add(certProperty);
                        addCerts.add(certID);
                        count++;
                    }
                }
                if (cryptoKeyRefList.contains(certID)) {
                    certProperty.setMSCert(cert);
                    certProperty.setCertActiv("true");
                    if (!addCerts.contains(certID)) {
                        certList.add(certProperty);
                        addCerts.add(certID);
                        count++;
                    }
                }
            }
            // Missing certificates only raise an error message and the partial list is still
            // returned; createUpdate aborts only when the list is empty.
            if (!addCerts.containsAll(signKeyRefList.keySet()) || !addCerts.containsAll(cryptoKeyRefList)) {
                MsgBox.showErrorMessage("Отсутствует один из сертификатов клиента", null);
            }
            return certList;
        } finally {
            // The store is closed on every path, including exceptions.
            if(courierStore != null) courierStore.close();
        }
    }
    
    // certificate of the org's first crypto key from the default store
    public CertPropertyObject getOrgCert( String orgSystemName ){
        
        // Only the first crypto key is used. Any exception, including get(0) on an empty key list
        // or a store failure, returns null, and so does the lack of a matching certificate. A
        // match always gets the fixed level "представительПФР" and the active flag.
        MSCertificateStore courierStore = null;
        try {
            List<CryptoKey> cryptoKeyList = Session.getCoreManager().getCryptoManager().getCryptoKeyList(Session.getCoreManager().getOrgManager().getOrgBySystemName(orgSystemName));
            CryptoKey key = cryptoKeyList.get(0);
            String publicKey = key.getPublicKeyRef();
            
            courierStore = MSCertificateStore.openDefaultStore();
            List courierCertList = courierStore.getCertificateList();
            for (Iterator it = courierCertList.iterator(); it.hasNext();)
            {
                MSCertificate cert = (MSCertificate)it.next();
                CertPropertyObject certProperty = new CertPropertyObject();
                String certID = cert.getID();
                if(certID.equals(publicKey)) {
                    certProperty.setMSCert(cert);
                    certProperty.setSignLeavel("представительПФР");
                    certProperty.setCertActiv("true");
                    return certProperty;
                }
            }
            
        }catch (Exception exc) {
            return null;
        }finally{
            if(courierStore != null) courierStore.close();
        }
        return null;
    }
    
    /**
     * Writes friendlyName inside fullPath, deleting any existing file first, with the encoded form
     * of the JCA certificate; the stream is closed even when writing fails.
     */
    public static void createCerFile(MSCertificate msCert, String fullPath, String friendlyName)
            throws IOException, CertificateEncodingException {

        File certFile = new File(fullPath, friendlyName);  //SN
        if (certFile.exists()) {
            certFile.delete();
        }
        FileOutputStream fos = new FileOutputStream(certFile);
        try {
            fos.write(msCert.getJCACertificate().getEncoded());
        } finally {
            fos.close();
        }
    }
    

    /**
     * The dated folder name uses yyyy-MM-dd; createUpdate turns the dashes into dots when
     * comparing with the DD field.
     */
    @Override
    protected String datePattern4Update( Date date )
    {
        SimpleDateFormat formatter = new SimpleDateFormat( "yyyy-MM-dd" );
        return  formatter.format( date ); 
    }
    
    /**
     * Regenerates the registration XML from the card each time. An existing first attachment gets
     * the new file; otherwise a new attachment of attachType is added with a fixed file name and
     * the type name as comment. The owning document is saved in both cases.
     */
    public static void addAttachToCardRecord(DocContent docContent) throws Exception
    {
        File file = generateAttach(docContent);
        if(docContent.getAttaches().size() != 0) {
               docContent.getAttaches().getAttach(0).setDataFile(file);
        } else {
            DocAttach docAttach = PensUtil.createDocAttach(attachType);
            docAttach.setRemoveSource(false);
            docAttach.setDataFile(file);
            docAttach.getData().setTextParam(AttachParams.FileName, "регистрационнаяИнформация.xml");
            docAttach.getData().setTextParam(AttachParams.Comment, docAttach.getAttachType().getName());

            docContent.getAttaches().addAttach(docAttach);
        }
            DocumentFactory.getInstance().saveDocument(docContent.getOwnedDoc());
    }
    
    /**
     * Writes the card content as XML through the SAX driver into a new temp file named by CFile;
     * the file is not deleted here.
     */
    private static File generateAttach(DocContent docContent) throws Exception
    {
        File file = CFile.createTempFileName("регистрационная Информация", null );
        Sax.write(new PFRCardRecordFromCardSAXDriver( docContent ), file);
        return file;
    }

}
