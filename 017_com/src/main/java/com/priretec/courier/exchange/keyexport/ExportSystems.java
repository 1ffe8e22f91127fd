package com.priretec.courier.exchange.keyexport;

import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExportSystems
{
	/**
	 * Shared by all instances, while initDoneOk belongs to each instance. Every instance that
	 * configures refills this one list from the start.
	 */
	private static List exportSystems= new ArrayList();
	private boolean initDoneOk= false;
	
	/**
	 * On a read error, the flag stays false and the next call tries again. Systems added before a
	 * failing entry stay in the list until a retry, which starts again from an empty list.
	 */
	public void configureExportSystems()
	{
		if( initDoneOk ) //уже однажды проинициализировано
			return;

		Document xdoc= null;
		try{
			xdoc= DOMTools.createDocument( false, getFileConfig() );
		}catch( Exception ex ){
			Msg.message( Msg.ALERT, "Не удалось прочитать документ!" );
			Msg.logStackTrace( ex );
			return;
		}
		Element root= xdoc.getDocumentElement();
		NodeList nList= root.getElementsByTagName( "exportSystem" );
		exportSystems.clear();
		for( int i=0; i<nList.getLength(); i++ )
		{
			Element system= (Element)nList.item(i);
			//создаем объект
			try
			{
				exportSystems.add( getExportSystem(system) );
			}
			catch( Exception ex )
			{
				Msg.message( Msg.ALERT, "Не удалось сконфигурировать системe экспорта ключей!" );
				Msg.logStackTrace( ex );
				return;
			}
		}
		initDoneOk= true;
	}

	public List getExportSystems()
	{
		return exportSystems;
	}

	private File getFileConfig()
	{
		ConfigProp prop= ConfigProp.getDefaultConfig();
		// KeysExportConfig overrides the path. The default is relative to the working directory.
		return new File( prop.getProperty("KeysExportConfig", "config/keysExport.xml") );
	}

	private IKeyExport getExportSystem( Element system )
		throws Exception
	{
		// className must name an IKeyExport with a public no-argument constructor. The fill
		// methods also cast it to AbstractKeyExport.
		Class sysClass= Class.forName( system.getAttribute("className") );
		IKeyExport sys= (IKeyExport)sysClass.newInstance();
		sys.init( system );
		return sys;
	}

	/**
	 * Returns only the configured systems that accept at least one key algorithm of the given
	 * orgs. Any exception is logged, and the systems collected so far are returned.
	 */
	public List getExportSystems( List localOrgs )
	{
		List sysList= new ArrayList();
		try
		{
			for (Iterator it = localOrgs.iterator(); it.hasNext();)
			{
				LocalOrg localOrg = (LocalOrg) it.next();
				// Cipher keys are matched before sign keys, so a system first added by a cipher
				// match takes that org.
				Map cryptoMap= groupCryptoKeysByAlg( localOrg.getCryptoKeyList() );
				fillSystemsWithCipherKeys( cryptoMap, sysList, localOrg );
				Map signMap= groupSignKeysByAlg( localOrg.getSignKeyLevelList() );
				fillSystemsWithSignKeys( signMap, sysList, localOrg );
			}
		}
		catch( Exception ex )
		{
			Msg.message( Msg.ALERT, "Не удалось получить системы экспорта ключей!" );
			Msg.logStackTrace( ex );
		}
		return sysList;
	}


	//заполнить системы экспорта соответствующими ключами подписи
	private static void fillSystemsWithSignKeys( Map signMap, List sysList, LocalOrg localOrg )
	{
		// The first system in configuration order that accepts the algorithm wins. Because the
		// systems are shared static instances, their key parameters are cleared when first added
		// in a call.
		for (Iterator iter = signMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String algName= (String)entry.getKey();
			List keys= (List)entry.getValue();
			AbstractKeyExport eSys= null;
			for (Iterator sysIt = exportSystems.iterator(); sysIt.hasNext();)
			{
				AbstractKeyExport candidate = (AbstractKeyExport) sysIt.next();
				if( candidate.isSignKeyAcceptable(algName) )
				{
					eSys = candidate;
					break;
				}
			}
			if( eSys!=null ) //нашли подходящую систему
			{
				if( !sysList.contains(eSys) ) //такой системы еще нет
				{
					sysList.add( eSys );
					// Set only on the first add, so with several orgs the system keeps the first
					// matching org.
					eSys.setLocalOrg( localOrg );
					eSys.getParameters().remove( "signKeys" );
					eSys.getParameters().remove( "cipherKeys" );
				}
				//добавляем свойство - набор ключей
				Map map= eSys.getParameters();
				addKeys( map, "signKeys", keys );
			}
		}
	}//fillSystemsWithSignKeys

	// Appends to the keys already set in this call when several algorithms or orgs map to one
	// system.
	private static void addKeys( Map map, String param, List keys )
	{
		List prev= (List)map.get( param );
		if( prev!=null )
		{
			List all= new ArrayList( prev );
			all.addAll( keys );
			keys= all;
		}
		map.put( param, keys );
	}

	//заполнить системы экспорта соответствующими криптоключами
	private static void fillSystemsWithCipherKeys( Map cryptoMap, List sysList, LocalOrg localOrg )
	{
		// Mirrors fillSystemsWithSignKeys, using cipherKeys and isCipherKeyAcceptable.
		for (Iterator iter = cryptoMap.entrySet().iterator(); iter.hasNext();)
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String algName= (String)entry.getKey();
			List keys= (List)entry.getValue();
			AbstractKeyExport eSys= null;
			for (Iterator sysIt = exportSystems.iterator(); sysIt.hasNext();)
			{
				AbstractKeyExport candidate = (AbstractKeyExport) sysIt.next();
				if( candidate.isCipherKeyAcceptable(algName) )
				{
					eSys = candidate;
					break;
				}
			}
			if( eSys!=null ) //нашли подходящую систему
			{
				if( !sysList.contains(eSys) ) //такой системы еще нет
				{
					sysList.add( eSys );
					eSys.setLocalOrg( localOrg );
					eSys.getParameters().remove( "signKeys" );
					eSys.getParameters().remove( "cipherKeys" );
				}
				//добавляем свойство - набор ключей
				Map map= eSys.getParameters();
				addKeys( map, "cipherKeys", keys );
			}
		}
	}//fillSystemsWithCipherKeys


	//group keys by algorithm name
	private Map groupCryptoKeysByAlg( List cryptoKeys )
	{
		// Keeps key order within each algorithm. Across algorithms, HashMap gives no order.
		Map map= new HashMap();
		for (Iterator it = cryptoKeys.iterator(); it.hasNext();)
		{
			CryptoKey key = (CryptoKey) it.next();
			Msg.message( Msg.DIAGNOSTIC, " CryptoKey - " + key );
			String algName= key.getCryptoAlgorithm().getAlgName();
			Msg.message( Msg.DIAGNOSTIC, " algName - " + algName );
			List list= (List)map.get( algName );
			if( list==null )
			{
				list= new ArrayList();
				map.put( algName, list );
			}
			list.add( key );
		}
		return map;
	}

	private Map groupSignKeysByAlg( List levels )
	{
		Map map= new HashMap();
		for (Iterator levelIt = levels.iterator(); levelIt.hasNext();)
		{
			SignKeyLevel keyLevel = (SignKeyLevel) levelIt.next();
			SignKey key= keyLevel.getKey();
			Msg.message( Msg.DIAGNOSTIC, " SignKey - " + key );
			String algName= key.getSignAlgorithm().getAlgName();
			Msg.message( Msg.DIAGNOSTIC, " algName - " + algName );
			List list= (List)map.get( algName );
			if( list==null )
			{
				list= new ArrayList();
				map.put( algName, list );
			}
			list.add( key );

		}
		return map;
	}
}
