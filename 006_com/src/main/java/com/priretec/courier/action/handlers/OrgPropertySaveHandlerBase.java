/*
 * Shared base for module handlers that save organisation settings from an edited document. execute
 * runs init, which loads the certificate store, stores acc and hands the document content to
 * invoke, which does nothing here. The save helpers read the public docContent field, which this
 * class never assigns, so it must be set before they run. Other helpers build certificate lists
 * from document tables, validate the document, grant users access to an organisation and rebuild
 * its document rules from a module's rulesSetup.xml.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.save.SaveOrg;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.ITableRow;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.update.tasks.UpdateRules;
import com.priretec.courier.util.FieldNames;
import com.priretec.rupdate.pd.project.Project;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.AccessManager;
import com.priretec.util.CFile;
import com.priretec.util.DBMS;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

public class OrgPropertySaveHandlerBase implements IOrgPropertyHandler
{

	/**
	 * Passed to SaveOrg.getLocalOrgProperty by saveLocalOrg, together with
	 * DEFAULT_EXCHANGE_AGREMENT. Both are empty unless a subclass or caller sets them.
	 */
	public String CHANGE_ORG_SYSTEMNAME = "";

	public String DEFAULT_EXCHANGE_AGREMENT = "";

	public DocContent docContent;
	
	public IActionAccess acc;
	
	/**
	 * Loaded by init and used by the key-setting calls in the save helpers.
	 */
	public KeyStore keyStore;
    
    private String abonentTransportType="";

	public OrgPropertySaveHandlerBase()
	{
	}
	
	/**
	 * Opens the MSCertKeyStore store with a null load parameter. On failure the error is shown and
	 * logged, keyStore may stay null or unloaded, and execute goes on anyway.
	 */
	public void init()
	{
        try
        {
            keyStore = KeyStore.getInstance("MSCertKeyStore");
            keyStore.load(null);
        }
        catch (Exception e)
        {
            String msg = "Ошибка получения хранилища сертификатов!";
            MsgBox.showErrorMessage(msg, e);
            Log.error(msg, e);
        }
	}

	public void execute( IActionAccess acc )
	{
		init();
		this.acc = acc;
		invoke( ((IEditActionAccess)acc).getDocContent() );
	}

	public void invoke( DocContent dc )
	{
	}
	
	/**
	 * Same as the four-argument form with isAddCSCP true.
	 */
	public LocalOrg saveLocalOrg( SaveOrg saveOrg, String newAbonentSystemName, String signType) throws Exception
	{
		return saveLocalOrg(saveOrg,newAbonentSystemName,signType, true);
	}

	/**
	 * Builds the local organisation from the document's NAME field and the two public settings. It
	 * then sets folder access, signing keys (with all users), encryption keys and user access, and
	 * optionally network access with the current transport type. Only after all that is it saved.
	 * Certificates come from the certabonent table.
	 */
	public LocalOrg saveLocalOrg( SaveOrg saveOrg, String newAbonentSystemName, String signType, boolean isAddCSCP) throws Exception
	{
		LocalOrg localOrg = saveOrg.getLocalOrgProperty( newAbonentSystemName, CHANGE_ORG_SYSTEMNAME, docContent.getField("NAME").getValue(), DEFAULT_EXCHANGE_AGREMENT );
		saveOrg.setDeleteKeys( true );
		saveOrg.setOrgFolderAccess( localOrg );
		saveOrg.setSignKey( localOrg, getSignCertIdOrgList("certabonent"), keyStore,Session.getCoreManager().getUserManager().getUserList(), signType );
		saveOrg.setCryptoKey( localOrg, getCryptoCertIdLocalOrgList("certabonent"), keyStore );
		saveOrg.setUserAccess( localOrg );
       if ( isAddCSCP) saveOrg.setCSCPNetworkAccess(localOrg, docContent,getAbonentTransportType());
       
		Session.getCoreManager().save(localOrg);
       
		return localOrg;
	}
	
	public ExternalOrg saveExternalOrg( SaveOrg saveOrg, ExternalOrg org, String signType, String tableName ) throws Exception
	{
        // Sets signing and encryption keys from the given table with no user list. The
        // organisation is returned but not saved here.
        saveOrg.setSignKey( org, getSignCertIdOrgList(tableName), keyStore, null, signType );
        saveOrg.setCryptoKey( org, getCryptoCertIdLocalOrgList(tableName), keyStore );
        return org;
	}
	
	/**
	 * Если не создана такая группа, создаем группу
	 */
	public AbonentGroup setAbonentGroup( SaveOrg saveOrg, String abGroupName, List< ExternalOrg> orgs ) throws Exception
	{
		AbonentGroup sosAbonentGroup = saveOrg.getAbonentGroup( abGroupName );
		saveOrg.setAbonentToAbonentGroup( sosAbonentGroup, orgs );
		return sosAbonentGroup;
	}
	
	/**
	 * Получить список сертификатов для шифрования
	 */
	public List< String> getCryptoCertIdLocalOrgList(String tableName)
	{
		// Collects the certificate ID of each row whose crypt flag is true, skipping null or false
		// flags. Example: flags true, null, false give one ID.
		List<String> certId = new ArrayList<String>(1);
		IDocTable certabonent = docContent.getTable( tableName );
		Iterator< ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) 
        {
            ITableRow iTableRow = iterator.next();
            if (iTableRow.getValue(FieldNames.REG_INFO_FOR_CRYPT) != null
            		&& (Boolean) iTableRow.getValue(FieldNames.REG_INFO_FOR_CRYPT) )
                  certId.add( (String) iTableRow.getValue(FieldNames.REG_INFO_CERT_ID) );
        }
		return certId;
	}
	
	/**
	 * Получить список сертификатов для подписи с признаком блокировки
	 */
	public Map< String, Boolean> getSignCertIdOrgList(String tableName)
	{
		Map<String, Boolean> certInfo = new HashMap< String, Boolean>();
		IDocTable certabonent = docContent.getTable( tableName );
		Iterator< ITableRow> iterator = certabonent.getRows();
		while (iterator.hasNext()) 
        {
			
            ITableRow iTableRow = iterator.next();
            // Defaults to false. A missing flag fails the unboxing below, so the default is kept.
            boolean isBlocking = false;
            try{
            	isBlocking = (Boolean) iTableRow.getValue(FieldNames.REG_INFO_IS_BLOCKING);
            }catch(Exception ex){
            	// Если ошибка, то доступ не блокируется
            }
            
            // Keyed by certificate ID, so a later row with the same ID replaces the earlier flag.
            certInfo.put((String) iTableRow.getValue(FieldNames.REG_INFO_CERT_ID) , isBlocking );
        }
		return certInfo;
	}
	
	/**
	 * Проверить документ по заданному правилу
	 */
	public boolean checkDoc()
	{
		try
		{
            // Runs the check group for the document's type. A failed result shows its summary and
            // returns false.
            ProcessResult result = CheckGroup.getCheckGroup(docContent.getType()).checkDoc(docContent);
            if (!result.isSuccess())
            {
            	new OrgPropertyCheckAction(acc).showErrorMesage( result.getResume() );
                return false;
            }
        } 
		catch (Exception ex)
        {
            // Считаем, что если возникла ошибка, то проверка успешна
        }
        return true;
	}
    
    public String getAbonentTransportType()
    {
        return abonentTransportType;
    }
    
    public void setAbonentTransportType( String abonentTransportType )
    {
        this.abonentTransportType = abonentTransportType;
    }
	
	/**
	 * Новый корреспондент, если его не удалось получить по системному имени
	 */
	public boolean isNewOrg( String orgSystemName )
	{
		try
		{
			// Only a SQLException from this lookup counts as a new organisation. A normal return
			// means it exists.
			Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(orgSystemName);
		}
		catch( SQLException e )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Выставинть всем пользователям доступ на нового корреспондента
	 */
	public void setUserAccess( LocalOrg org ) throws Exception
	{
	    // Each user whose local organisation list lacks org gets it appended, and the whole list
	    // is written back as that user's access. Users who already have it are left unchanged.
	    List< User> users = Session.getCoreManager().getUserManager().getUserList();
	    for( User user : users )
	    {
	    	List< LocalOrg> orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser( user );
	    	if( !orgs.contains( org ) )
	    	{
		     	DBMS db = Session.getCoreManager().getDBMS();
		     	orgs.add( org );
		     	AccessManager.setAccess( db, "LocalOrg", user, orgs );
	    	}
	    }
	}
	
	/**
	 * Order matters: the organisation's existing rules are deleted first. The module's
	 * rulesSetup.xml is then copied with this organisation's name filled in and run through
	 * UpdateRules. Every session config entry becomes a project property, and upgrade.dir points
	 * at the copy's folder so the rules file is found there.
	 */
	public void addRules( LocalOrg localOrg ) throws Exception
	{
		String orgSystemName = localOrg.getSystemName();
		    clearRules( orgSystemName );
			File ruleSetupXmlFile = getRuleSetupFile( new File( OrgLoaderService.getInstance().getModuleName( localOrg ), "rulesSetup.xml" ), orgSystemName );
			UpdateRules updateRules = new UpdateRules();
			Project project = new Project();
			project.setUserBean( "courier.database", DBMS.getSystemDBMS() );
			Map.Entry<?, ?> entry;
			Iterator< Map.Entry<Object, Object>> it = Session.getSession().getConfig().entrySet().iterator();
			 while (it.hasNext()) 
	         { 
	             entry = ( Map.Entry<?, ?> ) it.next(); 
	             String userPropertyName = (String)entry.getKey(); 
	             String userPropertyValue = (String)entry.getValue(); 
	             project.setProperty( userPropertyName, userPropertyValue );
	         } 
			project.setProperty( "upgrade.dir", ruleSetupXmlFile.getParentFile().getAbsolutePath() );
			updateRules.setProject( project );
			updateRules.setFilename("rulesSetup.xml");
			updateRules.execute();			
	}
	
	private File getRuleSetupFile( File from, String orgSystemName ) throws Exception
	{
		// Working copy in the Tmp folder under the working directory. An old copy is deleted
		// before copying, and the new one is deleted when the JVM exits.
		File to = new File( "Tmp", from.getName() );
		if (to.exists()) to.delete();
		CFile.copyFile( from, to );
		setOrgNameToXML( to, orgSystemName );
		to.deleteOnExit();
		return to;
	}
	
	 private void setOrgNameToXML( File xml_file, String orgSystemName ) throws Exception
    {
        Document document = DOMTools.createDocument(false, xml_file );
        // Every add element gets orgName set to the organisation. With none, the copy is left as
        // copied and not rewritten.
        NodeList entrys = document.getElementsByTagName("add");
        if( entrys.getLength() == 0 )
            return;
        for( int i = 0; i < entrys.getLength(); i++ )
        {
            Node element = entrys.item(i);
            Element el = ( Element ) element;
            el.setAttribute("orgName", orgSystemName );
        }
        OutputStream outputStream = new FileOutputStream(xml_file);
        try
        {
            // Written back over the same file in Windows-1251.
            DOMTools.save(document,outputStream,"Windows-1251");
        }
        finally
        {
            outputStream.close();
        }
    }

	public void clearRules( String orgSystemName ) throws Exception
	{
		DBMS dbms=DBMS.getSystemDBMS();
		
		// Deletes rule rows whose FolderBefore is a folder of the local organisation with this
		// system name, bound as a parameter.
		String query=
		        "DELETE FROM RuleDoc WHERE FolderBefore IN ("+
		        " SELECT ID FROM Folder WHERE LocalOrg = "+
		        "(SELECT ID FROM Org WHERE SystemName = ?))";
		PreparedStatement stmt=dbms.prepareStatement(query);
		try{
			stmt.setString(1,orgSystemName);
			stmt.executeUpdate();
			stmt.close();
		}
		finally
		{	
			stmt.close();	
		}
	}
}
