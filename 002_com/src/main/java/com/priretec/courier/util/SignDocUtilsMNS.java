package com.priretec.courier.util;

import com.priretec.courier.action.handlers.ISignDocUtils;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.legacy.exchange.MNSDocumentProperty;
import com.priretec.courier.format.legacy.exchange.MNSDocumentPropertyOldFormat;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.util.ConfigFactory;
import com.priretec.util.EDBObjectNotFound;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.core.Log;

/**
 * Decides which documents and keys use the old MNS signing settings.
 */
public class SignDocUtilsMNS implements ISignDocUtils
{
	/**
	 * Список типов документов, для которых есть старые настройки
	 */
	private List<String> docTypes = new ArrayList<String>(1);

	public SignDocUtilsMNS()
	{
		init();
	}
	
	public void init()
	{
		// The type list depends on the current user's group at construction time. The list stays
		// empty unless the old format is enabled globally.
		List<DocType> docTypeList = Session.getCoreManager().getDocTypeManager().getTypeList(Session.getSession().getCurrentUser().getUserGroup());
		boolean isOldFormatAllDocs = ExchangeUtil.isOldFormat();
		
		// если старый формат не используется, список типов остается пустым
		if(!isOldFormatAllDocs)
			return;
		
		for (DocType docType : docTypeList)
		{
			String docTypeSystemName = docType.getSystemName();

			// получаем настройки типа документа
			MNSDocumentProperty docProp = null;
			try
			{
				docProp = MNSDocumentProperty.getInstanceByJEDocType(docTypeSystemName);
			}
			catch (Exception ex)
			{
				Log.error("Ошибка получения настроек для документа " + docTypeSystemName, ex);
			}

			// прежде всего проверяем док проп для документа
			if(docProp != null)
			{
				// A type is listed only when its own property also says old format. A type whose
				// property lookup failed has been logged and is skipped.
				if(docProp.isOldFormat() && isOldFormatAllDocs)
					docTypes.add(docTypeSystemName);
			}
		}
	} // end init()


	public SignFormat getLegacySignFormat() throws SQLException
	{
		String signFormatName = "MNSSignLegacy";
		SignFormat legacySignFormat = null;
		try
		{
			legacySignFormat = Session.getCoreManager().getSignManager().getSignFormat(signFormatName);
		}
		catch(SQLException ex)
		{
			// The error is logged and rethrown; callers get null only when the format is absent.
			Log.error("Ошибка получения формата подписи " + signFormatName, ex);
			throw ex;
		}
		return legacySignFormat;
	}

	public boolean isLegacySign(Doc doc)
	{
		boolean isLegacySign = false;
		//следующая конструкция нужна для подсчета файлов UVOT в документе
		Object[] propOld = MNSDocumentPropertyOldFormat.getPropertyIsSignByDocChecksForFileName(doc, 2, "UVOT");
		
		// A document is legacy if its type is listed, or if the old-format lookup finds at least
		// one UVOT file in it.
		if(docTypes.contains(doc.getType().getSystemName()) || (propOld != null && propOld.length > 0))
			isLegacySign = true;
		
		return isLegacySign;
	}

	public SignAlgorithm getLegacySignAlg() throws SQLException
	{
		SignAlgorithm sa = null;
		String oldSignAlgName = ConfigFactory.getDefaultConfig().getProperty("MNS.OldSignAlg");
		// Returns null when MNS.OldSignAlg is missing or empty.
		if(oldSignAlgName != null && oldSignAlgName.length() > 0)
			sa = Session.getCoreManager().getSignManager().getSignAlgorithm(oldSignAlgName);
		return sa;
	}
	
	public SignAlgorithm getLegacySignAlg(LocalOrg localOrg) throws SQLException
	{
		return getOldSignAlg(localOrg);
	}

	/**
	 * Возвращает алгоритм для старых документов
	 */
	private SignAlgorithm getOldSignAlg(LocalOrg localOrg) throws SQLException
	{
		// The property key is the org's module name plus ".OldSignAlg"; for example, module "MNS"
		// gives "MNS.OldSignAlg".
		String propName = new StringBuilder().append(OrgLoaderService.getInstance().getModuleName(localOrg)).append(".OldSignAlg").toString();
		String signAlgName = ConfigFactory.getDefaultConfig().getProperty(propName);
		return Session.getCoreManager().getSignManager().getSignAlgorithm(signAlgName);
	}

	public SignKey getLecacySignKey(SignKey key) throws SQLException
	{
		// Returns null when the old format is disabled or the key has no twin under the old
		// algorithm. Otherwise it finds the key with the same public key reference under it.
		if(!ExchangeUtil.isOldFormat())
			return null;
		
		SignKey signKey;
		try
		{
			signKey = Session.getCoreManager().getSignManager().getSignKeyByPublicKey(key.getPublicKeyRef(), CommonCryptoUtil.getOldSignAlgName(), "");
		}
		catch (EDBObjectNotFound ex)
		{
			signKey = null;
		}

		return signKey;
	}

}
