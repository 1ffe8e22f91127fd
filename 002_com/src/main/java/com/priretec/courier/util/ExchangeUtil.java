/*
 * Constants and lookups for the MNS exchange: file-name parts, field names, date formats and
 * attach types, plus queries over the current organisation's external organisations and over
 * packet archives. Two static caches back the lookups. One is the external-organisation list,
 * keyed by the current organisation's system name and reloaded by getCacheExternalOrg when that
 * name changes. The other is the descriptor parsed from the last packet file read.
 * getSystemNamePS, getSystemNameNO, getDestinationFromDB and getExternalOrgBySystemName all read
 * the list, and the configuration flags are read once at class load.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.format.legacy.exchange.xml.mns.jaxb.OpisPacket;
import com.priretec.courier.util.exceptions.EMNSPackageDescriptionNotFoundInPacket;
import com.priretec.util.ConfigFactory;
import com.priretec.util.EDBException;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ExchangeUtil
{
	public static final String	ID_MODULE						= "GKK";
	public static final String	ID_MAIL							= "SOS";
	public static final String	FILE_NAME_IN_ZIP				= "file";
	public static final String	VALUE_X_MAILER					= "GNIVC Courier Corporation";
	public static final String	ATTR_DELIMETER_FILE_NAME_PACKET	= "_";						// Разделитель параметров в имени файла пакета
	public static final String FIELD_KNO = "kno";//Код типового отчета
	public static final String FIELD_SUBJECT_FIELD = "TEXTSUBJECT";//Название поля содержащего тему документа
	public static final String FIELD_CATEGORY_FIELD = "TEXTCATEGORY";//Название поля содержащего категории документа
	public static final String FIELD_PRICH_FIELD = "PRICH";//Название поля в котором указывается причина на редактирование документа
	public static final String FIELD_OTV_NO_501_NUMPISMA = "NUMPISMA";// Название поля Номер в поле отчета ответ на 501 сообщение
	public static final String FIELD_OTV_NO_501_DATAPISMA = "DATAPISMA";// Название поля Дата в поле отчета ответ на 501 сообщение
	public static final String FIELD_OTV_NO_501_VLOZH = "VLOZH";// Название поля Вложение в поле отчета ответ на 501 сообщение
	public static final String FIELD_OTV_NO_501_TEXT = "TEXT";// Название поля Текст в поле отчета ответ на 501 сообщение
	
	// Название поля содержащего тему при входящей рассылке которая принимается из системы 
	public static final String FIELD_MAILING_SUBJ = "SUBJ"; 
	
	// Название поля содержащего вложение при входящей рассылке которая принимается из системы
	public static final String FIELD_MAILING_VLOZH = "VLOZH";
	
	// Название поля содержащего текст при входящей рассылке которая принимается из системы
	public static final String FIELD_MAILING_TEXT = "TEXT";
	
	// Название поля Номер в типовом документе ПИСЬМО (письмо с рассылкой)
	public static final String FIELD_MAILING_NUM = "NUMPISMA"; 
	
	public static final SimpleDateFormat	ATTR_DATE_TIME_XML				= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	public static final SimpleDateFormat	ATTR_DATE_TIME_DOC				= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat	ATTR_DATE_TIME_DELIVERY			= new SimpleDateFormat("dd.MM.yyyy HH.mm.ss");
	public static final String				DOC_ATTACH_TYPE_TEXT			= "MNSписьмо";
	public static final String				DOC_ATTACH_TYPE_MAILING			= "MNSрассылка";
	public static final String				DOC_ATTACH_TYPE_DESCRIPTION_REPORT =	"MNSNotSignописание";
	
	// Имя основного файла пакета без расширения
	public static final String 				PACKAGE_DESCRIPTION_MAIN_FILE_NAME = "packageDescription";
	
	// Имя основного файла пакета
	public static final String 				PACKAGE_DESCRIPTION_FILE_NAME = "packageDescription.xml";
	
	// Префикс имени файла с исходным содержимым
	public static final String 				PACKAGE_DESCRIPTION_FILE_NAME_PREFIX_ORIGINAL = "исходный" + ATTR_DELIMETER_FILE_NAME_PACKET;
	
	// Имя файла с исходным содержимым
	public static final String 				PACKAGE_DESCRIPTION_FILE_NAME_ORIGINAL = PACKAGE_DESCRIPTION_FILE_NAME_PREFIX_ORIGINAL + PACKAGE_DESCRIPTION_FILE_NAME;
	
	// Имя файла подписи packageDescription
	public static final String 				PACKAGE_DESCRIPTION_SIGN_FILE_NAME = PACKAGE_DESCRIPTION_MAIN_FILE_NAME + ".sign";
	
	public static final String				TAG_TYPE_MNS_DESCREPORT = "описаниеОтчета";
	
	
	
	
	//CACHE
	private static File						cacheFilePacket					= new File("");
	/**
	 * Descriptor parsed from cacheFilePacket; both are assigned only after a successful load, so
	 * after any load they describe the same packet.
	 */
	private static OpisPacket				cacheOpisPacket					= null;
	/**
	 * Any value other than true, in any letter case, gives false.
	 */
	private static boolean					isMainOrg						= ConfigFactory.getDefaultConfig().getProperty(
																					"MNS.MainOrganization", "false").equalsIgnoreCase(
																					"true");
	private static List<ExternalOrg>		cacheListExternalOrgs;
	private static String					cacheSystemName					= null;
	
	private static final boolean 			isOldFormat						= ConfigFactory.getDefaultConfig().getProperty("MNS.OldFormat", true);
	
	private static String 		 			nameProgram						= ConfigFactory.getDefaultConfig().getProperty("ModelName");
	// ENDCACHE
	
	static
	{
		// Field initializers run in textual order, so cacheSystemName is already null here. That
		// makes getCacheExternalOrg load the list. On EDBException, or with no current organisation
		// yet (imports are created at start-up), the list stays null until a later call reloads it.
		try
		{
			cacheListExternalOrgs = getCacheExternalOrg();
			cacheSystemName = Session.getSession().getCurrentOrg().getSystemName();
		}
		catch(EDBException | NullPointerException e)
		{
			cacheListExternalOrgs = null;
		}
	}

	/**
	 * Reloads from the org manager only when the current organisation's system name differs from
	 * cacheSystemName. String.equals(null) is false, so a null cacheSystemName forces a load.
	 * Until the next reload every caller gets the same list object.
	 */
	public static List<ExternalOrg> getCacheExternalOrg() throws EDBException
	{
		if(!Session.getSession().getCurrentOrg().getSystemName().equals(cacheSystemName) )
		{
			cacheListExternalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgsByLocalOrg(Session.getSession().getCurrentOrg());
			cacheSystemName = Session.getSession().getCurrentOrg().getSystemName();
		}
		return cacheListExternalOrgs;
	}
	
	/**
	 * Keeps a one-entry cache keyed by File equality, so a repeated call for the same path returns
	 * the cached descriptor without opening the archive, even if the file changed on disk. A call
	 * for another file replaces the entry. Throws EMNSPackageDescriptionNotFoundInPacket when the
	 * archive lacks the entry, and any failure leaves the previous cache entry in place.
	 */
	public static OpisPacket getOpisPacketByFilePacket(File filePacket ) throws Exception
	{
		if (cacheFilePacket.equals(filePacket))
		{
			return cacheOpisPacket;
		}
		ZipFile zip = new ZipFile(filePacket);
		try
		{
			ZipEntry packageDescription = zip.getEntry("packageDescription.xml");
			if (packageDescription==null)
			{
				throw new EMNSPackageDescriptionNotFoundInPacket(filePacket.getPath());
			}
			
			InputStream isPacketDescription = zip.getInputStream(packageDescription);
			try
			{
				cacheOpisPacket = XMLPersistence.load(OpisPacket.class, isPacketDescription);
				// The key is set only after parsing succeeds, so a failed parse is not cached and
				// is retried on the next call.
				cacheFilePacket = filePacket;
			}
			finally
			{
				isPacketDescription.close();
			}
		}
		finally
		{
			zip.close();
		}
		return cacheOpisPacket;
	}
	
	public static String getExchangeIdByPacket(File filePacket) throws Exception
	{
		return getOpisPacketByFilePacket(filePacket).getDocumentsID();
	}
	
	public static String getTransactionIdByPacket(File filePacket) throws Exception
	{
		return getOpisPacketByFilePacket(filePacket).getTransactionTypeID();
	}
	
	public static String getFormatVersionByPacket(File filePacket) throws Exception
	{
		return getOpisPacketByFilePacket(filePacket).getFormatVersion();
	}
	
	/**
	 * Keeps the part before the first hyphen, e.g. "1234-56" gives "1234"; with no hyphen indexOf
	 * returns -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String getCommunicationStatement() throws SQLException
	{
		String orgID = MNSUtils.getOrgID();
		return orgID.substring(0, orgID.indexOf("-"));
	}
	
	public static String getCommunicationName()
	{
		return ConfigFactory.getDefaultConfig().getProperty("MNS.CommunicationName", "Оператор связи");
	}
	
	/**
	 * ID_MODULE is three letters, so both branches drop three characters, e.g. "GKK0001" gives
	 * "0001". A name shorter than three characters throws StringIndexOutOfBoundsException.
	 */
	public static String getSystemNameWithNotModule(String systemName)
	{
		String retValue;
		if (systemName.startsWith(ID_MODULE))
		{
			retValue = systemName.substring(ID_MODULE.length());
		}
		else 
		{
			retValue = systemName.substring(3);
		}
		return retValue;
	}
	
	/**
	 * Matches names longer than three characters whose first three equal ID_MAIL ignoring case.
	 * The loop does not stop at a match, so the last match in list order wins, and null means
	 * none. Without the prefix, "SOS0042" gives "0042".
	 */
	public static String getSystemNamePS(boolean withPrefix) throws EDBException
	{
		String retValue = null;
		List<ExternalOrg> list = getCacheExternalOrg();
		for(ExternalOrg org : list)
		{
			String systemNameOrg = org.getSystemName();
			if(systemNameOrg.length() > 3 && systemNameOrg.substring(0, 3).equalsIgnoreCase(ExchangeUtil.ID_MAIL))
			{
				if(!withPrefix)//удалить префикс SOS
				{
					retValue = systemNameOrg.substring(ExchangeUtil.ID_MAIL.length());
				}
				else
				{
					retValue = systemNameOrg;
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Returns the last organisation in list order that is blocked in neither direction and whose
	 * name does not start with "SOS"; this prefix test is case-sensitive. Returns null when none
	 * qualify.
	 */
	public static String getSystemNameNO() throws EDBException
	{
		String retValue = null;
		List<ExternalOrg> list = getCacheExternalOrg();
		for(ExternalOrg extOrg : list)
		{
			if(!extOrg.isIncomeDocsBlocking() && !extOrg.isOutgoingDocsBlocking() && !extOrg.getSystemName().startsWith("SOS") )
			{
				retValue = extOrg.getSystemName();
			}
		}
		return retValue;
	}
	
	/**
	 * Returns the first organisation that is unblocked, is not the current organisation, the
	 * getSystemNamePS match or "SERVER" (all ignoring case), and whose name parses as an int. For
	 * example "7701" is returned, while "SOS7701" or a name beyond int range is skipped; a null
	 * getSystemNamePS result excludes nothing.
	 */
	public static ExternalOrg getDestinationFromDB() throws EDBException
	{
		if ( getCacheExternalOrg() == null) return null;
		String systemNamePS = getSystemNamePS(true);
		for(ExternalOrg org : getCacheExternalOrg())
		{
			String systemNameOrg = org.getSystemName();
			if ( org.isIncomeDocsBlocking() || org.isOutgoingDocsBlocking() ||
					systemNameOrg.equalsIgnoreCase(Session.getSession().getCurrentOrg().getSystemName()) || 
					systemNameOrg.equalsIgnoreCase(systemNamePS) || systemNameOrg.equalsIgnoreCase("SERVER"))
			{
				continue;
			}
			try
			{
				Integer.parseInt(systemNameOrg);
				return org;
			}
			catch(NumberFormatException ex)
			{
				continue;
			}
			
		}
		return null;
	}
	
	public static boolean isMainOrg()
	{
		return isMainOrg;
	}
	
	/**
	 * After refreshing a cache loaded for another organisation, returns the first organisation
	 * whose name equals the argument exactly, case included, or null.
	 */
	public static ExternalOrg getExternalOrgBySystemName(String systemName) throws EDBException
	{
		String localOrgSystemName = Session.getSession().getCurrentOrg().getSystemName();
		if (cacheSystemName == null || !cacheSystemName.equals(localOrgSystemName))
		{
			cacheListExternalOrgs = getCacheExternalOrg();
			cacheSystemName = localOrgSystemName;
		}

		for (ExternalOrg extOrg : cacheListExternalOrgs)
		{
			if (extOrg.getSystemName().equals(systemName))
			{
				return extOrg;
			}
		}
		return null;
	}
	
	/**
	 * Uncached, and uses getExternalOrgs rather than getExternalOrgsByLocalOrg. An EDBException is
	 * swallowed, so a failure and no match both give an empty list. The whole name must be four
	 * digits: "7701" passes, "77012" and "SOS1" do not.
	 */
	public static List<ExternalOrg> getMNSExtOrg()
	{
		List<ExternalOrg> retExternalOrgs = new ArrayList<ExternalOrg>(1);
		List<ExternalOrg> externalOrgs = new ArrayList<ExternalOrg>(1);		
		try 
		{
			externalOrgs = Session.getCoreManager().getOrgManager().getExternalOrgs(Session.getSession().getCurrentOrg());
		} 
		catch (EDBException e) {}
		
		for (ExternalOrg externalOrg : externalOrgs)
		{
			if (externalOrg.getSystemName().matches("\\d{4}"))
			{
				retExternalOrgs.add(externalOrg);
			}
		}
		return retExternalOrgs;
	}
	
	/**
	 * Calls loadConfig on each call instead of reading the default config. A missing key or an
	 * IOException yields an empty string.
	 */
	public static String getMainOrgRegCode()
	{
		try 
		{
			return ConfigFactory.loadConfig(ConfigFactory.getConfigFileName()).getProperty("MNS.RegionCode", "");
		}
		catch (IOException e) 
		{
			return "";
		}
	}
	
	/**
	 * MNS.OldFormat defaults to true when the key is absent.
	 */
	public static boolean isOldFormat()
	{
		return isOldFormat;
	}
	
	public static String getNameProgram()
	{
		return nameProgram;
	}
}
