package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Folder;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.ScriptInvoker;
import com.priretec.courier.ext.process.consolidation.config.Config;
import com.priretec.courier.ext.process.consolidation.config.IFolderAliase;
import com.priretec.courier.ext.process.consolidation.config.IMoveProcess;
import com.priretec.courier.ext.process.consolidation.config.IProcess;
import com.priretec.courier.rule.RouteScript;

import java.util.ArrayList;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Класс перемещения документов.
 * 
 */
public class MoveProcess extends AbstractProcess
{
	/**
	 * This logger replaces the inherited logger for this class.
	 */
	private Log logger = Log.getLogger(getClass().getName());

	private IRule rule;

	public MoveProcess(IProcessParameters params)
	{
		setParameters(params);
	}

	public IRule getRule()
	{
		return rule;
	}

	public void setRule(IRule rule)
	{
		this.rule = rule;
	}

	public void moveByDispatch(Document purchase) throws Exception
	{
		moveDocument(purchase);
	}

	/**
	 * Only the demand is moved; the purchase argument is not used.
	 */
	public void moveByDispatch(Document purchase, Document demand) throws Exception
	{
		moveDocument(demand);
	}

	public void moveByRegister(Document purchase) throws Exception
	{
		moveDocument(purchase);
	}

	public void moveByRegister(Document purchase, Document demand) throws Exception
	{
		moveDocument(demand);
	}

	/**
	 * Перемещение документа по процессам.
	 * 
	 * @param document документ, используемый в скриптах и является текущим.
	 */
	private void moveDocument(Document document) throws Exception
	{
		// A null document is ignored.
		if (document != null)
		{
			List<IProcess> processes = getProcesses();
			// Processes run in the order their names were added to the parameters.
			for (IProcess process : processes)
				moveDocument(document, process);
		}
	}

	/**
	 * Перемещение документа по процессу.
	 * 
	 * @param document документ, используемый в скриптах и является текущим.
	 * @param process процесс.
	 */
	private void moveDocument(Document document, IProcess process) throws Exception
	{
		// For each process the order is fixed: first the current document, then its new copy, then
		// its old copy.
		logLinks(document, process);
		moveCurrentDocument(document, process);
		moveCopyDocument(document, process);
		moveOldDocument(document, process);
	}

	/**
	 * Перемещение текущего документа и спецификаций.<br>
	 * 
	 * <ul>
	 * <li>текущий документ</li>
	 * <li>спецификации от текущего документа</li>
	 * </ul>
	 * 
	 * @param process процесс.
	 */
	private void moveCurrentDocument(Document document, IProcess process) throws Exception
	{
		// x moves the document itself and y moves its specifications. Either one may be absent
		// from the configuration.
		IMoveProcess x = process.getMoveCurrent();
		IMoveProcess y = process.getMoveSpecificationByCurrent();

		if (x != null)
		{
			logger.finest("move current document");

			changeDocument(x, document);
		}

		if (y != null)
		{
			logger.finest("move specifications from current document");

			changeSpecifications(y, document);
		}
	}

	/**
	 * Перемещение нового документа и его спецификации.<br>
	 * 
	 * <ul>
	 * <li>новый документ</li>
	 * <li>спецификации от нового документа</li>
	 * </ul>
	 * 
	 * @param process процесс.
	 */
	private void moveCopyDocument(Document document, IProcess process) throws Exception {
		IMoveProcess x = process.getMoveCopy();
		IMoveProcess y = process.getMoveSpecificationByCopy();

		if (x != null || y != null)
		{
			// The copy is looked up only when the configuration asks for it. If no copy exists,
			// both steps are skipped without an error.
			Document tmp = getBean().findNewCopy(document);
			if (tmp != null) {
				if (x != null)
				{
					logger.finest("move copy document");

					changeDocument(process.getMoveCopy(), tmp);
					
					//Запоминание параметра для упрощения нахождения документа.
					getParameters().setProperty(IProcessData.MESSAGE_CREATE_COPY_FOLDER, tmp.getAttributes().getFolder().getName());
				}

				if (y != null)
				{
					logger.finest("move specifications from copy document");

					changeSpecifications(y, tmp);
				}
			}
		}
	}

	/**
	 * Перемещение старого документа и его спецификации.<br>
	 * 
	 * <ul>
	 * <li>старый документ</li>
	 * <li>спецификации от старого документа</li>
	 * </ul>
	 * 
	 * @param process процесс.
	 */
	private void moveOldDocument(Document document, IProcess process) throws Exception
	{
		IMoveProcess x = process.getMoveOld();
		IMoveProcess y = process.getMoveSpecificationByOld();

		if (x != null || y != null)
		{
			Document tmp = getBean().findOldCopy(document);
			if (tmp != null)
			{
				if (x != null)
				{
					logger.finest("move old document");

					changeDocument(x, tmp);
				}

				if (y != null)
				{
					logger.finest("move specifications from old document");

					changeSpecifications(y, tmp);
				}
			}
		}
	}

	private void logLinks(Document document, IProcess process) throws InternalErrorException
	{
		if (logger.isDebugEnabled())
		{
			// Links are logged only when the process touches a linked document, and only at debug
			// level.
			if (process.getMoveCopy() != null || process.getMoveOld() != null || process.getMoveSpecificationByCurrent() != null || process.getMoveSpecificationByCopy() != null || process.getMoveSpecificationByOld() != null)
				getBean().logLinks(document, "move document");
		}
	}

	/**
	 * Перемещение дочерних спецификаций документа.
	 * 
	 * @param process процесс.
	 * @param document документ, которому принадлежат спецификации.
	 */
	private void changeSpecifications(IMoveProcess process, Document document) throws Exception
	{
		if (document != null && process != null)
		{
			// Specifications here come from getChilds, while DispatchPurchase uses getLinks.
			List<Document> list = ToolsOAPI.getChilds(document, IDispatchData.LINK_SPECIFICATION, IDispatchData.DOC_SPECIFICATION);
			for (Document specification : list)
				changeDocument(process, specification);
		}
	}

	/**
	 * Перемещение документа и выполнение скрипта.
	 * 
	 * @param process параметры обработки.
	 * @param document документ.
	 */
	private void changeDocument(IMoveProcess process, Document document) throws Exception
	{
		// The script runs first, so it sees the document in its old state and folder.
		executeScript(process, document);
		changeDocumentState(process, document);
		changeDocumentFolder(process, document);
	}

	/**
	 * Перемещение документа в другое состояние.
	 * 
	 * @param process параметры обработки.
	 * @param document документ.
	 */
	private void changeDocumentState(IMoveProcess process, Document document) throws InternalErrorException
	{
		// A state of 0 means "leave as is". A state equal to the current one is not set again.
		if (!process.isStateNull())
		{
			int state = process.getState();
			if (state != 0 && state != document.getAttributes().getState())
			{
				logger.finest("change state " + state);

				document.getAttributes().setState(state);
			}
		}
	}

	/**
	 * Перемещение документа в другую папку.
	 * 
	 * @param process параметры обработки.
	 * @param document документ.
	 */
	private void changeDocumentFolder(IMoveProcess process, Document document) throws Exception
	{
		if (!process.isFolderNull())
		{
			String aliase = process.getFolderAliase();
			// The folder alias is resolved for the document's owning organization, so one alias
			// can map to a different folder for each organization.
			String orgOwner = document.getAttributes().getOrgOwned();
			Folder folder = findFolderByAliase(aliase, orgOwner);
			// If no folder is found, the document stays where it is.
			if (folder != null && !folder.equals(document.getAttributes().getFolder()))
			{
				logger.finest("move to folder " + folder.getPath());

				document.getAttributes().setFolder(folder);
			}
		}
	}

	/**
	 * Найти папку по псевдониму.
	 * 
	 * @param aliase псевдоним папки.
	 * @param orgOwned организация, которой принадлежит документ.
	 * 
	 * @return папку, если она существует.
	 */
	private Folder findFolderByAliase(String aliase, String orgOwned) throws Exception
	{
		IFolderAliase folderAliase = getConfig().findFolderAliase(aliase, orgOwned);
		return folderAliase != null ? folderAliase.findFolder(getBean().getRepository()) : null;
	}

	/**
	 * Получить конфигурацию для процессов рассылки.
	 * 
	 * @return конфигурация.
	 */
	private Config getConfig()
	{
		return getBean().getConfig();
	}

	/**
	 * Получить список процессов рассылки по названиям.
	 * 
	 * @return процессы.
	 */
	private List<IProcess> getProcesses()
	{
		List<String> processNames = getParameters().getProcessNames();

		// Names missing from the configuration are skipped and logged at debug level. A name added
		// twice runs twice.
		List<IProcess> result = new ArrayList<IProcess>(processNames.size());
		for (String processName : processNames)
		{
			IProcess process = getConfig().getProcessByName(processName);
			if (process != null)
				result.add(process);

			if (logger.isDebugEnabled())
				logger.finest((process != null ? "find" : "not found") + " process " + processName);
		}

		return result;
	}

	/**
	 * Выполнить скрипт для указанного документа.
	 * 
	 * @param process параметры рассылки.
	 * @param document документ, который является текущим.
	 */
	private void executeScript(IMoveProcess process, Document document) throws Exception
	{
		String scriptName = process.getScript();
		// A null or empty script name means no script. A missing script file is logged and
		// skipped, not treated as an error.
		if (scriptName != null && scriptName.length() > 0)
		{
			logger.finest("execute script oapi " + scriptName);

			RouteScript script = new RouteScript(scriptName);
			if (script.isFileExists())
			{
				ScriptInvoker scriptInvoker = new ScriptInvoker();
				// The rule is null unless setRule was called.
				scriptInvoker.setRule(getRule());
				scriptInvoker.setRepository(getBean().getRepository());
				scriptInvoker.init(script);

				scriptInvoker.execute(document);
			}
			else
				logger.finest("file not found. script oapi " + scriptName);
		}
	}
}
