/*
 * Finds documents of configured types in configured folders of the current organisation and asks
 * the user once whether to sign them. It signs them with keys chosen per document type, checks
 * each signed document, moves it to "ToSend", and then runs a send-only exchange. checkFolder
 * drives the flow: getDocListForDocTypeInFolder fills targetMap, and signDocs consumes it using
 * getSignKeyListForDocType, checkDoc and moveDoc. The whole flow is gated by the
 * COMMON.DocAutoSend property, read once in the constructor. signKeyForDocTypeCache outlives each
 * run, so keys chosen for a type are reused.
 */
package com.priretec.courier.action.formanswerdoc;

import com.priretec.courier.action.handlers.AddSignDocAutoSendHandler;
import com.priretec.courier.action.handlers.SendOnlyExchangeHandler;
import com.priretec.courier.action.handlers.dialogs.ChooseKeyDialog;
import com.priretec.courier.action.multiaction.ProcessResultCollector;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.sign.SignLevel;
import com.priretec.courier.doc.sign.SignVariant;
import com.priretec.courier.manager.SignManager;
import com.priretec.courier.process.CommonCheckSignedAndDestinations;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.EDBException;
import com.priretec.util.MoveDocUtils;
import com.priretec.util.exception.RevRuleException;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 * Класс контролирует папки, в которые кладется документ.
 * Файл конфигурации хранит список папок и список типов электронных документов,
 * для которых необходим автоматический запуск процедуры подписи и отправки
 * подписанного документа.
 */
public class DocAutoSend
{
	private ReadFormAnswerDocConfig config = null;
	
	private final IActionAccess iActionAccess;
	
	/**
	 * Sign level excluded from signing. Both level lookups skip any level whose name matches it,
	 * ignoring case.
	 */
	private static final String SIGN_LEVEL_FOR_CIPHERING = "для шифрования";
	
	/**
	 * Handed unchanged to SendOnlyExchangeHandler after successful signing. It stays null unless
	 * setLastExchangeStint is called.
	 */
	private List<ExchangeStint> lastExchangeStint;
	
	protected AddSignDocAutoSendHandler addSignAutoSendHandler;
	
	/**
	 * Maps folder to document type system name to the documents awaiting signature. putToMap fills
	 * it during the scan, and checkFolder replaces it after each prompt.
	 */
	private Map<Folder, Map<String, List<Doc>>> targetMap = new HashMap<Folder, Map<String, List<Doc>>>(1);

	/**
	 * Maps document type system name to the keys chosen for it. It is kept between checkFolder
	 * calls so the user is not asked to choose again. An entry is removed when signing with its
	 * keys reports errors.
	 */
	private Map<String, List<SignKey>> signKeyForDocTypeCache = new HashMap<String, List<SignKey>>(1);
	
	private boolean isDocAutoSendActivated = false;

	public DocAutoSend(IActionAccess iActionAccess)
	{
		config = ReadFormAnswerDocConfig.getInstance();
		this.iActionAccess = iActionAccess;
		// Read only here, so later changes to the property do not affect this instance.
		isDocAutoSendActivated = Session.getSession().getConfig().getProperty(
			"COMMON.DocAutoSend", false); 
	}
	
	public void setLastExchangeStint(List<ExchangeStint> lastExchangeStint)
  {
    this.lastExchangeStint = lastExchangeStint;
  }

	/**
	 * Метод проверяет наличие в папках документов, для которых необходимо сформировать
	 * подпись, и затем при положительном ответе на вопрос о подписании запускает процедуру
	 * подписи и последующей отправки подписанного документа.
	 * */
	public void checkFolder()
	{
		if (!isDocAutoSendActivated)
			return;
		
		getDocListForDocTypeInFolder();
		
		if (targetMap.isEmpty())
		{
			return;
		}
		
		String[] options = { "Да", "Нет" };
		
		// "Нет" is the preselected button. Closing the dialog returns a code other than
		// YES_OPTION, which is treated like a refusal.
		int answerCode = JOptionPane.showOptionDialog(UITools.getActiveWindow(),
			config.getMessageBody(), config.getMessageTitle(),
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
			options, options[1]); 
		
		if (answerCode == JOptionPane.YES_OPTION)
		{
			// Sending runs only when signDocs returns true. A failure while sending is only
			// logged.
			if (signDocs())
			{
				try
				{
					new SendOnlyExchangeHandler(iActionAccess, lastExchangeStint).execute();
				}
				catch (Exception e)
				{
					Log.error("Ошибка при отправке документов.", e);
				}
			}
		}
		// Reached on every path after the empty check, whether or not the user agreed, so the next
		// call starts from a fresh scan.
		targetMap = new HashMap<Folder, Map<String, List<Doc>>>(1);
	}
	
	/**
	 * Метод запускает процедуру подписи документов.
	 * @return {@code boolean} - {@code true} - результат успешной подписи.
	 * */
	public boolean signDocs()
	{
		// Processes folders and types in map order. It returns false at the first type whose key
		// choice is cancelled or whose signing reports errors. Types processed before that stay
		// signed and moved.
		for (Map.Entry<Folder, Map<String, List<Doc>>> targetEntry : targetMap.entrySet())
		{
			for (Map.Entry<String, List<Doc>> entry : targetEntry.getValue().entrySet())
			{
				String docTypeSystemName = entry.getKey();
				
				List<ProcessResultCollector> resultCollectorList = new ArrayList<ProcessResultCollector>(1);
				
				List<SignKey> signKeys = null;
				try
				{
					// An empty cache always triggers a lookup. Otherwise a missing or empty cached
					// list also triggers one, so a type that got no keys is looked up again on
					// every run.
					if (signKeyForDocTypeCache.isEmpty())
					{
						signKeys = getSignKeyListForDocType(docTypeSystemName);
						signKeyForDocTypeCache.put(docTypeSystemName, signKeys);
					}
					else
					{
						signKeys = signKeyForDocTypeCache.get(docTypeSystemName);
						if (signKeys == null || signKeys.isEmpty())
						{
							signKeys = getSignKeyListForDocType(docTypeSystemName);
							signKeyForDocTypeCache.put(docTypeSystemName, signKeys);
						}
					}
				}
				catch (RevRuleException e)
				{
					// RevRuleException comes from cancelling the key-choice dialog, and it
					// abandons the whole run.
					JOptionPane.showMessageDialog(iActionAccess.getParentComponent(),
						"Операция отменена пользователем",
						"Отмена действия",
						JOptionPane.PLAIN_MESSAGE);
					return false;
				}
				
				// Each key signs the type's whole document list in turn. Only result collectors
				// that report errors are kept. With no keys, nothing is signed, yet the documents
				// still go on to checking and moving.
				for (SignKey signKey : signKeys)
				{
					//Подпись документа
					AddSignDocAutoSendHandler addSignDoc = new AddSignDocAutoSendHandler(iActionAccess, signKey);
					addSignDoc.setFoldersToDocs(entry.getValue());
					addSignDoc.execute();
					if (null != addSignDoc.getResultCollector())
					{
						if (addSignDoc.getResultCollector().hasErrors())
							resultCollectorList.add(addSignDoc.getResultCollector());
					}
				}
				if (!resultCollectorList.isEmpty())
				{
					// Removing the cached keys makes the next run choose keys for this type again.
					signKeyForDocTypeCache.remove(entry.getKey()); // удаление ключей данного типа документа из кэша
					return false;
				}
				else
				{
					// A document that fails CommonCheckSignedAndDestinations stays where it is.
					// The others are moved one at a time.
					for (Doc doc : entry.getValue())
					{
						//Проверка документа
						if (null == checkDoc(doc))
						{
							//Перемещение документа в папку "ToSend"
							moveDoc(doc);
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * Moves one document to the "ToSend" folder. Sealed documents and documents of another
	 * organisation are left untouched. The outer handler moves each document recorded in
	 * oldDocFolder to the root subfolder of its recorded folder type. A failure there is logged,
	 * and the remaining documents are still tried.
	 */
	public void moveDoc(Doc doc)
	{
		Map<Doc, String> oldDocFolder = new HashMap<Doc, String>(1);
		try
		{
			try
			{
				if (doc.isStateSealed())
				{
					return;
				}
				
				if (!doc.getOrg().equals(Session.getSession().getCurrentOrg()))
				{
					return;
				}
				
				// The previous folder type is read before the move, but it is recorded only after
				// move2Folder returns.
				String docFolderType = doc.getFolder().getType().getSystemName();
				MoveDocUtils.move2Folder(doc, "ToSend");
				oldDocFolder.put(doc, docFolderType);
			}
			catch (Exception e)
			{
				Log.error("Ошибка при перемещении документа", e);
				// The original exception was logged just above; throwing a plain Exception hands
				// control to the outer handler.
				throw new Exception();
			}
		}
		catch (Exception e)
		{
			Set<Doc> keySet = oldDocFolder.keySet();
			for (Doc oldDocFolderDoc : keySet)
			{
				try
				{
					FolderType archFolderType = Session.getCoreManager().getFolderManager().
						getFolderTypeBySystemName(oldDocFolder.get(oldDocFolderDoc));
					Folder folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(archFolderType);
					MoveDoc mover = new MoveDoc(folder, false);
					mover.execute(oldDocFolderDoc);
				}
				catch (Exception ex)
				{
					Log.error("Ошибка при перемещении документа", ex);
				}
			}
		}
	}
	
	/**
	 * Метод собирает документы заданных в конфигурации типов из контролируемых папок
	 * и помещает их в targetMap.
	 * */
	public void getDocListForDocTypeInFolder()
	{
		// The checking folder list only gates the scan. The folders and types themselves come from
		// getDocTypeSystemNameForFolder, keyed by folder type system name.
		if (null == config.getCheckingFolderList())
		{
			return;
		}

		Map<String, List<String>> docTypeSysNameForFolder = config.getDocTypeSystemNameForFolder();
		
		for (Map.Entry<String, List<String>> entry : docTypeSysNameForFolder.entrySet())
		{
			Folder folder = null;
			try
			{
				// A SQLException is logged and leaves folder null, so this folder is skipped.
				folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().
					getFolderManager().getFolderTypeBySystemName(entry.getKey()));
			}
			catch (SQLException e)
			{
				Log.error("Ошибка при получении искомой папки", e);
				
			}
			if (null == folder)
			{
				continue;
			}
			
			for (String docTypeSysName : entry.getValue())
			{
				List<Doc> docList = getDocsFromFolder(folder, docTypeSysName);
				// Types with no documents get no entry. targetMap therefore stays empty when
				// nothing needs signing, and checkFolder returns without asking.
				if (null == docList || docList.isEmpty())
				{
					continue;
				}
				putToMap(folder, docTypeSysName, docList);
			}
		}
	}
	
	/**
	 * Метод одновляет или добавляет новый набор данных в Map<Folder, Map<String, List<Doc>>>
	 * {@code Folder: Map<String, List<Doc>>} 
	 *              где {@code:Map<String, List<Doc>>} : {@code String: List<Doc>}
	 * @param {@code Folder} - локальная папка,
	 * @param {@code String} - системное название типа документа,
	 * @param {@code List<Doc>} - список документов, для которых необходимо подписание
	 * */
	private void putToMap(Folder folder, String docTypeSystemName, List<Doc> docList)
	{
		// For a folder and type already present, the new documents are appended to the stored
		// list. Otherwise docList itself is stored. For example, two calls for folder F and type T
		// with 2 and then 3 documents leave one list of 5 under F and T.
		Map<String, List<Doc>> valueResult = new HashMap<String, List<Doc>>(1);
		if (targetMap.isEmpty())
		{
			valueResult.put(docTypeSystemName, docList);
			targetMap.put(folder, valueResult);
		}
		else
		{
			if (targetMap.containsKey(folder))
			{
				valueResult = targetMap.get(folder);
				if (valueResult.containsKey(docTypeSystemName))
				{
					List<Doc> list = valueResult.get(docTypeSystemName);
					for (Doc doc : docList)
					{
						list.add(doc);
					}
					valueResult.put(docTypeSystemName, list);
					targetMap.put(folder, valueResult);
				}
				else
				{
					valueResult.put(docTypeSystemName, docList);
					targetMap.put(folder, valueResult);
				}
			}
			else
			{
				valueResult.put(docTypeSystemName, docList);
				targetMap.put(folder, valueResult);
			}
		}
	}
	
	/**
	 * Метод возвращает Map<Folder, List<Doc>> - {@code Folder: List<Doc>}
	 * @return Map<Folder, List<Doc>> or null
	 * */
	public Map<Folder, List<Doc>> getDocListForFolderMap()
	{
		// Returns null when no checking folder list is configured. Otherwise each found folder
		// maps to one merged list of its configured types. A folder with configured types but no
		// matching documents maps to an empty list.
		if (null == config.getCheckingFolderList())
		{
			return null;
		}

		Map<Folder, List<Doc>> docListForFolder = new HashMap<Folder, List<Doc>>(1);
		
		for (com.priretec.courier.action.formanswerdoc.jaxb.FolderType folderCfgHolder : config.getCheckingFolderList())
		{
			Folder folder = null;
			try
			{
				folder = Session.getSession().getCurrentOrg().getRootFolder().getSubFolder(Session.getCoreManager().
					getFolderManager().getFolderTypeBySystemName(folderCfgHolder.getName()));
			}
			catch (SQLException e)
			{
				Log.error("Ошибка при получении искомой папки", e);
				
			}
			if (null == folder)
			{
				continue;
			}
			
			for (String docTypeSysName : folderCfgHolder.getDocType())
			{
				// Documents of every configured type are collected into the folder's list.
				List<Doc> folderDocs = docListForFolder.get(folder);
				if (null == folderDocs)
				{
					// The first type's list becomes the folder's list, and each later type extends
					// that same list through addAll.
					docListForFolder.put(folder, getDocsFromFolder(folder, docTypeSysName));
				}
				else
				{
					folderDocs.addAll(getDocsFromFolder(folder, docTypeSysName));
				}
			}
		}
		
		return docListForFolder;
	}
	
	/**
	 * Метод возвращает список документов в папке и определенного типа
	 * @return List<Doc>
	 * */
	private List<Doc> getDocsFromFolder(Folder folder, String docTypeName)
	{
		List<Doc> docForProcessing = new ArrayList<Doc>(1);
		
		Collection<Doc> docList = Session.getCoreManager().getFolderManager().getDocuments(folder);
		
		for (Doc doc : docList)
		{
			// Type names are compared ignoring case, and matches keep the iteration order of
			// getDocuments.
			if (doc.getType().getSystemName().equalsIgnoreCase(docTypeName))
			{
				docForProcessing.add(doc);
			}
		}
		return docForProcessing;
	}
	
	/**
	 * Формирование списка ключей подписи по кодам подписи, определенным администратором в конфигурационном
	 * файле для каждого типа электронного документа. Сопоставление вида кода подписи с уровнем/уровнями подписи.
	 * Формирование и проверка наличия у данного клиента для каждого уровня подписи одного или более секретного ключа.
	 * @param docTypeSystemName - тип подписываемого документа 
	 * @return List<SignKey>
	 * @throws RevRuleException
	 * */
	private List<SignKey> getSignKeyListForDocType(String docTypeSystemName) throws RevRuleException
	{
		List<SignKey> result = new ArrayList<SignKey>(1); //в списке выбранных ключей
		Map<SignLevel, List<SignKey>> listOfSignKeysForSignLevel = config.getActualSignKeyForSignLevel(); //Все наборы уровень подписи : ключи для данного клиента
		Map<String, List<SignVariant>> listOfVariantsForDocType = config.getSignVariantsListForDocType(); //Все наборы тип документа : коды подписи
		
		// A type missing from the configuration gets an empty key list.
		if (!listOfVariantsForDocType.containsKey(docTypeSystemName))
		{
			return result;
		}

		List<SignLevel> signLevelsList = new ArrayList<SignLevel>(1);
		List<SignVariant> listOfSignVariants = listOfVariantsForDocType.get(docTypeSystemName);
		
		for (SignVariant signVariant : listOfSignVariants)
		{
			// An any-sign variant replaces the levels gathered so far with the single level from
			// getSignLevelListForAnySignVariant. Later variants add to that list.
			if (signVariant.isAnySign())
			{
				signLevelsList = getSignLevelListForAnySignVariant();
			}
			else
			{
				List<SignLevel> listOfSignlevelsTmp = getSignLevelListForSignVariant(signVariant);
				if (!listOfSignlevelsTmp.isEmpty())
				{
					for (SignLevel signLevel : listOfSignlevelsTmp)
					{
						// The cipher level and repeated levels are skipped, so each level appears
						// once, in first-seen order.
						if (!signLevel.getName().equalsIgnoreCase(SIGN_LEVEL_FOR_CIPHERING) &&
							!signLevelsList.contains(signLevel))
						{
							signLevelsList.add(signLevel);
						}
					}
				}
			}
		}

		// One key is taken per level. A lone key is used directly, while several keys open
		// ChooseKeyDialog. Levels with no key entry add nothing. For example, levels A and B with
		// keys {k1} and {k2, k3} give k1 plus the user's choice between k2 and k3.
		for (SignLevel signLevel : signLevelsList)
		{
			if (listOfSignKeysForSignLevel.containsKey(signLevel))
			{
				List<SignKey> signKeyList = listOfSignKeysForSignLevel.get(signLevel);
				if (null == signKeyList)
				{
					continue;
				}
				if (signKeyList.size() > 1)
				{
					Window owner = UITools.getActiveWindow();
					// A Frame owner uses the Frame constructor. Any other window, including null,
					// is cast to Dialog.
					ChooseKeyDialog dialog = (owner instanceof Frame) ?
						new ChooseKeyDialog((Frame) owner, signKeyList, signLevel.getName()) :
						new ChooseKeyDialog((Dialog) owner, signKeyList, signLevel.getName());

					dialog.showWindow();
					SignKey signKey = dialog.getChoosedKey();
					// Closing the dialog without a key cancels the whole run through
					// RevRuleException, which signDocs catches.
					if (signKey == null) {
						throw new RevRuleException("Операция отменена пользователем");
					}
					result.add(signKey);
				}
				else
				{
					result.add(signKeyList.get(0));
				}
			}
		}
		return result;
	}
	
	/**
	 * Метод возвращает список уровней подписи для заданного кода подписи
	 * @return List<SignLevel> or empty List
	 * */
	private List<SignLevel> getSignLevelListForSignVariant(SignVariant signVariant)
	{
		// A database error is logged and yields an empty list, so that variant adds no levels.
		List<SignLevel> result = new ArrayList<SignLevel>(1);
		
		try
		{
			result = Session.getCoreManager().getSignManager()
					  .getSignLevelsBySignVariant(signVariant);
		}
		catch (EDBException e)
		{
			Log.error("Ошибка получения списка уровенй подписи. ", e);
		}
		
		return result;
	}
	
	/**
	 * Метод возвращает список уровней подписи для кода подписи "любая подпись"
	 * @return List<SignLevel> or empty List
	 * */
	private List<SignLevel> getSignLevelListForAnySignVariant()
	{
		// Walks the organisation's key-level pairs in order. It gathers each non-cipher level
		// whose key name matches one of the current user's keys, ignoring case, and keeps only the
		// first. For example, pairs (k1, A) and (k2, B) with user keys k2 and k1 give [A]. A
		// failed lookup is logged and leaves its list empty.
		List<SignLevel> result = new ArrayList<SignLevel>(1);
		
		User currentUser = Session.getSession().getCurrentUser();
		Org localOrg = Session.getSession().getCurrentOrg();
		SignManager signManager = Session.getCoreManager().getSignManager();
		
		List<SignKey> signKeyList = new ArrayList<SignKey>(1);
		try
		{
			signKeyList = signManager.getSignKeysByUserAndOrg(currentUser, localOrg);
		}
		catch (EDBException e)
		{
			Log.error("Ошибка получения списка ключей подписи", e);
		}

		List<SignKeyLevel> signKeyLevelList = new ArrayList<SignKeyLevel>(1);
		try
		{
			signKeyLevelList = signManager.getSignKeyLevelListByOrg(localOrg);
		}
		catch (SQLException e)
		{
			Log.error("Ошибка получения списка пар \"ключ подписи\" - \"уровень подписи\"", e);
		}
		
		for (SignKeyLevel signKeyLevel : signKeyLevelList)
		{
			if (!signKeyLevel.getLevel().getName().equalsIgnoreCase(SIGN_LEVEL_FOR_CIPHERING))
			{
				for (SignKey signKey : signKeyList)
				{
					if (signKey.getName().equalsIgnoreCase(signKeyLevel.getKey().getName()))
					{
						if (!result.contains(signKeyLevel.getLevel()))
						{
							result.add(signKeyLevel.getLevel());
						}
					}
				}
			}
		}
		// Only the first gathered level is returned, or an empty list when no pair matched.
		List<SignLevel> realResult = new ArrayList<SignLevel>(1);
		if (!result.isEmpty())
		{
			realResult.add(result.get(0));
		}
		
		return realResult;
	}

	/**
	 * Метод выполняет проверку документа.
	 * @param {@code Doc}
	 * @return {@code ProcessResult} - результат проверки, {@code null} при успешной проверке
	 * */
	public ProcessResult checkDoc(Doc doc)
	{
		// Any exception from the check is wrapped, together with the document, into a
		// ProcessResult. signDocs moves a document only when null comes back.
		try
    {
	    new CommonCheckSignedAndDestinations().execute(doc);
	    return null;
    }
    catch (Exception e)
    {
    	return new ProcessResult(doc, e);
    }
	}
}
