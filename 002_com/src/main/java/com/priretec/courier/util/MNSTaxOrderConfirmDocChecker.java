/*
 * Runs checks on one send-date confirmation document, which is passed in at construction. Each
 * check returns an MNSTaxOrderErrorHolder that holds a code and its text from the static map, or
 * an empty holder on success. checkFormat exports the first attachment whose file name starts with
 * "PD" and validates that file against a fixed XSD through SimpleXMLValidator.
 * checkByMNSXMLChecker gives the document content to CheckMNSXMLChecker instead. checkRealSign
 * matches the document's signatures against the keys of external organizations whose system name
 * starts with "SOS", and stores the outcome on the document with setSigned.
 */
package com.priretec.courier.util;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.stdproc.check.CheckMNSXMLChecker;
import com.priretec.courier.util.exceptions.NoSchemaException;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.SAXException;

import ru.priretec.core.Log;

/**
*
* Валидатор документов Подтверждение даты отправки электронного заказа Налоговой инспекции (ПД_РТ)
*
*/
public class MNSTaxOrderConfirmDocChecker
{

	private Doc pdDoc;
	
	/**
	 * The two constants are joined with a backslash into "Nalog\\" plus the file name, a relative
	 * path that File resolves against the process working directory.
	 */
	public static final String PD_XSD_NAME = "PD_ON_1_891_00_05_01_01.xsd";
	public static final String XSD_PATH = "Nalog\\XML";
	//Тип документа "Подтверждение даты отправки электронного заказа Налоговой инспекции (ПД_РТ)
	public static final String SEND_DATE_CONFIRMATION = "подтверждениеДатыОтправки";

	/**
	 * Maps each error code to the text put into the holder; the static block fills it once, when
	 * the class is loaded.
	 */
	private static HashMap<String, String> errorCodesAndDescr = new HashMap<String, String>();
	
	public static final String FORMAT_CONTROL_IMPOSSIBLE = "0300100000";
	public static final String FILE_DOES_NOT_FIT_XSD_SCHEME = "0300300001";
	public static final String FILE_XSD_SCHEME_DOES_NOT_EXISTS = "0300100002";
	public static final String SIGN_IS_INVALID_OR_WRONG = "0100100000";
	public static final String SOS_ECP_NOVALID = "0100100007";
	
	static 
	{
		errorCodesAndDescr.put(FORMAT_CONTROL_IMPOSSIBLE, "Форматный  контроль невозможен");
		errorCodesAndDescr.put(FILE_DOES_NOT_FIT_XSD_SCHEME, "Файл не соответствует xsd-схеме");
		errorCodesAndDescr.put(SIGN_IS_INVALID_OR_WRONG, "Отсутствие, неправильное указание ЭЦП");
		errorCodesAndDescr.put(SOS_ECP_NOVALID, "Несоответствие ЭЦП спецоператора ЭЦП, которой подписано подтверждение даты отправки");
		errorCodesAndDescr.put(FILE_XSD_SCHEME_DOES_NOT_EXISTS, "Файл xsd-схемы не найден");
	}

	public MNSTaxOrderConfirmDocChecker(Doc doc)
	{
		pdDoc = doc;
	}

	/**
	 * Форматный контроль электронного заказа
	 */
	public MNSTaxOrderErrorHolder checkFormat()
	{
		File tmpXMLFile = null;
		
		try 
		{
			tmpXMLFile = getTaxOrderFile();
		} 
		catch (IOException e1) 
		{
			// Failing to read or export the attachment means there is nothing to validate, so this
			// is reported as format control impossible rather than as a schema mismatch.
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		} 
		catch (SQLException e) 
		{
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		}
		
		// A null file means no attachment name starts with "PD".
		if(tmpXMLFile == null)
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		
		SimpleXMLValidator xmlValidator = new SimpleXMLValidator(tmpXMLFile, new StringBuffer(XSD_PATH).append("\\").append(PD_XSD_NAME).toString());
		try 
		{
			// validateXml returns false as soon as its handler recorded anything, including a mere
			// warning.
			if(!xmlValidator.validateXml())
				return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_DOES_NOT_FIT_XSD_SCHEME), FILE_DOES_NOT_FIT_XSD_SCHEME);
		} 
		catch (IOException e) 
		{
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		}
		catch (SAXException e) 
		{
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
		}
		catch (NoSchemaException e) 
		{
			// A schema that is missing or cannot be parsed gets its own code, so it is not
			// confused with an invalid document.
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_XSD_SCHEME_DOES_NOT_EXISTS), FILE_XSD_SCHEME_DOES_NOT_EXISTS);
		}
		
		return new MNSTaxOrderErrorHolder();
	}

	/**
	 * Форматный контроль электронного заказа с помощью MNSXMLChecker
	 */
	public MNSTaxOrderErrorHolder checkByMNSXMLChecker()
	{
		CheckMNSXMLChecker mnsXMLChecker = new CheckMNSXMLChecker();
		
		try 
		{
			mnsXMLChecker.checkDoc(pdDoc.getContent());
		} 
		catch (ECheckFailed e) 
		{
			Log.info(new StringBuilder().append("Ошибка при проверке форматным контролем MNSXMLChecker:\n").append(e.getMessage()).toString());
			// The exception text picks the code: a message mentioning "файл" or "парсер" means the
			// checker could not run (format control impossible); any other failure counts as a
			// schema mismatch.
			if(e.getMessage().indexOf("файл") >= 0 || e.getMessage().indexOf("парсер") >= 0)
				return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FORMAT_CONTROL_IMPOSSIBLE), FORMAT_CONTROL_IMPOSSIBLE);
			return new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(FILE_DOES_NOT_FIT_XSD_SCHEME), FILE_DOES_NOT_FIT_XSD_SCHEME);
		}
		
		return new MNSTaxOrderErrorHolder();
	}

	public File getTaxOrderFile() throws IOException, SQLException
	{
		// Attachments are scanned in list order and the first match wins; the name is upper-cased,
		// so "pd_x.xml" matches too.
		for(Iterator it = pdDoc.getContent().getAttachList().iterator(); it.hasNext();)
		{
			DocAttach att = (DocAttach) it.next();
			//ищем файл ПД_РТ
			if(att.getData().getParam(AttachParams.FileName).toString().toUpperCase().startsWith("PD"))
			{
				// The exported file is returned to the caller, and this method never deletes it.
				return att.getData().exportToFile();
			}
		}
		return null;
	}

	/**
	 * Проверка допустимости и наличия ЭЦП спецоператора у документа
	 */
	public MNSTaxOrderErrorHolder checkRealSign() throws Exception
	{
		boolean isSignValid = false;

		List<ExternalOrg>  sosOrgList = new ArrayList<ExternalOrg>(1);
		for(ExternalOrg eOrg : Session.getCoreManager().getOrgManager().getExternalOrgList())
		{
			if(eOrg.getSystemName().startsWith("SOS"))
				sosOrgList.add(eOrg);
		}

		if(!sosOrgList.isEmpty())
		{
			for(ExternalOrg sosOrg : sosOrgList)
			{
				// Every key of every SOS organization is tried, so a signature made with any one
				// of them is enough.
				List<SignKey> taxSignKeyList = Session.getCoreManager().getSignManager().getSignKeyListByExternalOrg(sosOrg);
				for(SignKey sk : taxSignKeyList)
				{
					// Checks the document's signatures before matching; an exception here leaves
					// the method, so setSigned below is not reached.
					CommonCryptoUtil.checkDocSign(pdDoc);
					for(ISignInfo si : pdDoc.getContent().getSigns())
					{
						// Keys are compared by public key reference, ignoring case; once a match
						// is found, isSignValid is never reset to false.
						if(si.getSignKey().getPublicKeyRef().equalsIgnoreCase(sk.getPublicKeyRef()))
							isSignValid = true;
					}
				}	
			}
		}

		// The flag is written even when false, so an earlier true on the document is overwritten.
		pdDoc.setSigned(isSignValid);
		return isSignValid ? new MNSTaxOrderErrorHolder() : new MNSTaxOrderErrorHolder(errorCodesAndDescr.get(SIGN_IS_INVALID_OR_WRONG), SIGN_IS_INVALID_OR_WRONG);
	}

}
