/*
 * Fills a document with information about a local organization. fillDoc passes the session's
 * current organization and the document to execute. The other methods load data through the
 * session's core managers and write it into the document: certificate rows merged from signing and
 * encryption keys, server and dial-up settings with a phone list from the first CSCP network
 * access, and a de-duplicated list of external organizations from the organization's abonent
 * groups. setValue and setCSCPContext write into the shared docContent field rather than a
 * parameter.
 */
package com.priretec.courier.stdproc.fill;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.AbonentGroup;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.courier.si.transport.AccessContext;
import com.priretec.courier.si.transport.PhoneNumberList;
import com.priretec.courier.si.transport.cscp.CSCPAccessContext;
import com.priretec.courier.util.FieldNames;
import com.priretec.ui.MsgBox;
import com.priretec.util.EDBException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;

public class GetBaseOrgInfo extends AbstractFillProc
{
	/**
	 * Target document for setValue and setCSCPContext; it must be assigned before either is
	 * called.
	 */
	public DocContent docContent;

	public GetBaseOrgInfo()
	{
		this( "Загрузка информации" );
	}


	public GetBaseOrgInfo( String name )
	{
		super( name );
	}


	@Override
	public void fillDoc( DocContent dc, String fieldName ) throws Exception 
	{
	    // The fieldName argument is not used; the organization always comes from the current
	    // session.
	    LocalOrg localOrg = Session.getSession().getCurrentOrg();
	    execute( localOrg, dc );
	}

	public void execute( LocalOrg localOrg, DocContent dc ) throws Exception 
	{
	}


	/**
	 * Информация об организациях, с которыми работает локальная организация
	 */
	public List<ExternalOrg> getExternalOrgList( LocalOrg localOrg )
	{
		// Each external organization is added once, even if it belongs to several abonent groups.
		// Any error is logged, ends the collection and returns what was gathered up to that point.
		List<ExternalOrg> retAbonents = new ArrayList<>(1) ;
		try
		{
			List<AbonentGroup> ag = Session.getCoreManager().getOrgManager().getAbonentGroups( localOrg );
			for( AbonentGroup abonentGroup: ag )
			{
				List<ExternalOrg> abonents = Session.getCoreManager().getOrgManager().getExternalOrgs( abonentGroup );
				for( ExternalOrg externalOrg: abonents )
					if ( ! retAbonents.contains( externalOrg ))
						retAbonents.add( externalOrg );

			}
		}
		catch ( Exception e )
		{
			Log.error("Ошибка загрузки списка организаций: ", e );
		}
		return retAbonents;
	}
	public void setCertInfo(Org org, String tableName, DocContent dc) throws SQLException
	{
		// With isLocalOrg false the blocking column is left unwritten.
		setCertInfo( org, tableName, dc , false );
	}
	public void setCertInfo(Org org, String tableName, DocContent dc, boolean isLocalOrg) throws SQLException
	{
		Map<String, OrgKeyInfo> orgKeysInfo = getOrgKeyInfo ( org, isLocalOrg );

		IDocTable certabonent = dc.getTable( tableName );
		// Existing rows are removed first, so the table ends with one row per distinct public key
		// reference; HashMap iteration makes the row order unspecified.
		clearTable(certabonent);
		for (OrgKeyInfo orgKeyInfo: orgKeysInfo.values())
		{
			certabonent.addRow();
			// Each value goes into the row just added, at index getRowCount()-1.
			certabonent.setValue( orgKeyInfo.getPublicKeyRef(), certabonent.getRowCount()-1,
			FieldNames.REG_INFO_CERT_ID );
			certabonent.setValue( orgKeyInfo.getKeyName(), certabonent.getRowCount()-1,
			FieldNames.REG_INFO_CERT_NAME );
			certabonent.setValue( orgKeyInfo.isCrypto(), certabonent.getRowCount()-1,
			FieldNames.REG_INFO_FOR_CRYPT );
			if (isLocalOrg)
			certabonent.setValue( orgKeyInfo.isBlocking(), certabonent.getRowCount() - 1,
			FieldNames.REG_INFO_IS_BLOCKING );
		}

	}


	private Map<String, OrgKeyInfo> getOrgKeyInfo(Org org, boolean isLocalOrg) throws SQLException
	{
		// Keyed by public key reference: signing keys go in first with crypto false and the
		// blocked flag of their level, and a later level for the same key replaces an earlier one.
		Map<String, OrgKeyInfo> orgKeysInfo = new HashMap<> ();
		getPublicKeysByCurrentUser ()   ;
		for (SignKeyLevel signKeyLevel : 
					Session.getCoreManager ().getSignManager ().getAllSignKeyLevelListByOrg (org))
		{
			SignKey sk = signKeyLevel.getKey ();
			String publicKeyRef = sk.getPublicKeyRef ();
			OrgKeyInfo orgKeyInfo = new OrgKeyInfo (publicKeyRef, sk.getName (), false, signKeyLevel.isBlocked ());
			orgKeysInfo.put (publicKeyRef, orgKeyInfo);    
		}
	// добавляем ключи шифрования организации; ключ, уже найденный как ключ подписи, помечается как ключ шифрования
		List<CryptoKey> localOrgCryptoKeyList =
				Session.getCoreManager().getCryptoManager().getCryptoKeyList(org);
			for (CryptoKey aLocalOrgCryptoKey : localOrgCryptoKeyList) 
			{
				String publicKeyRef = aLocalOrgCryptoKey.getPublicKeyRef ();
				OrgKeyInfo orgKeyInfo = new OrgKeyInfo(aLocalOrgCryptoKey.getPublicKeyRef(),
				aLocalOrgCryptoKey.getName(), true, false);
				if (orgKeysInfo.containsKey (publicKeyRef))
				{
					// Reusing the stored entry keeps the signing key's name and blocked flag,
					// while a key found only among encryption keys gets blocked false.
					orgKeyInfo = orgKeysInfo.get (publicKeyRef);                    
					orgKeyInfo.setCrypto (true);
				}                    
				orgKeysInfo.put(aLocalOrgCryptoKey.getPublicKeyRef(), orgKeyInfo);
			}
		return orgKeysInfo;
	}
	private List<String> getPublicKeysByCurrentUser () throws EDBException
	{
		// Collects the public key references of the current user's signing keys, in the order the
		// manager returns them.
		List<String> publicKeysByCurrentUser = new ArrayList<> ();
		for ( SignKey signKey :
		Session.getCoreManager ().getSignManager ().getSignKeysByUser(Session.getSession().getCurrentUser()))
		publicKeysByCurrentUser.add ( signKey.getPublicKeyRef () );
		return publicKeysByCurrentUser;
	}

	public void setCSCPContext(LocalOrg localOrg)
	{
	CSCPAccessContext cSCPAccessContext = getAcessContext( localOrg );
	// Without a CSCP access the document is left untouched.
	if ( cSCPAccessContext == null )
		return;
		setValue( "SERVERADDRESS", cSCPAccessContext.getServerAddress() );
		setValue( "SERVERPORT", Integer.toString( cSCPAccessContext.getServerPort()) );


		// When dial-up is off, the ISDIALUP, dial-up and phone fields are not written at all, so
		// earlier values stay.
		if( cSCPAccessContext.isUseDUN() )
		{
		setValue( "ISDIALUP", "true");
		try
		{
			// A failure reading the dial-up entry is shown and logged but does not stop filling
			// the user, password and phone list.
			setValue( "DIALUPNAME", cSCPAccessContext.getDUNEntry().getEntryName() );
		}
		catch ( Exception ex )
		{
			MsgBox.showErrorMessage( "Ошибка загрузке настроек: " + ex.getMessage());
			Log.error("Ошибка загрузке настроек: ", ex );
		}
		setValue( "DIALUPUSER", cSCPAccessContext.getDUNUserName() );
		setValue( "DIALUPPASSWORD", cSCPAccessContext.getDUNPassword() );
		PhoneNumberList pList = cSCPAccessContext.getPhoneList();
		IDocTable phoneTable = docContent.getTable( "phone" );
		// The phone table is rebuilt: cleared, then one PHONE row per list entry in list order.
		clearTable( phoneTable );
		for ( int i=0; i < pList.getList().size(); i++ )
		{
			phoneTable.addRow();
			phoneTable.setValue( pList.getList().get(i),
			phoneTable.getRowCount() - 1, "PHONE" );

		}
	}
	}
	/**
	 * Returns the first CSCP context in the organization's network access list; null when there is
	 * none or when loading fails, the error being logged.
	 */
	public CSCPAccessContext getAcessContext(LocalOrg localOrg)
	{
		try
		{
			List<NetworkAccess> networkAccess =
			Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg( localOrg );
			for( NetworkAccess access:networkAccess )
			{
				AccessContext accessContext = access.getContext();
				if( accessContext instanceof CSCPAccessContext )
				return ( CSCPAccessContext )accessContext;
			}
		} catch( Exception e) { Log.error("Ошибка загрузке настроек: ", e ); }
		return null;
	}



	public void setValue( String fieldName, String value )
	{
		docContent.getField (fieldName).setValue( value );
	}
	public void clearTable(IDocTable docTable)
	{
		// Rows are removed from the last index down so each removal leaves the indexes still to
		// visit unchanged; for three rows it removes 2, then 1, then 0.
		for ( int i = docTable.getRowCount()-1; i >=0; --i)
			docTable.removeRow( i );
	}
}
