package com.priretec.courier.rule;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.process.DocListProcess;
import com.priretec.courier.process.DocProcess;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.EProcessStop;

import java.util.Iterator;
import java.util.List;

/**
 * <p>Объект исполнитель правила.</p>
 * Обеспечивает инициализацию исполнителя и контроль обновления сценария.
 * Выполняет пакетную обработку документов.
 */
class RouteHandler
{
	private DocProcess handler;
	private RouteScript script;
	private long lastRead = 0;

	RouteHandler(DocProcess handler)
	{
		this.handler = handler;
	}

	/**
	 * A null or empty name leaves no script, so initScript never calls init.
	 */
	RouteHandler(DocProcess handler, String scriptName)
	{
		this.handler = handler;
		script = getScript(scriptName);
	}

	RouteHandler(DocProcess handler, RouteScript script)
	{
		this.handler = handler;
		this.script = script;
	}

	/**
	 * <p>Обработка документов.</p>
	 *
	 * @param rule    контекст выполнения правила
	 * @param docList список обрабатываемых документов
	 * @param msgList список сообщений о результатах выполнения
	 * @throws EProcessStop при принудительной остановке выполнения
	 */
	void execute(RuleHandler rule, List docList, List msgList) throws EProcessStop, Exception
	{
		// A null handler or an empty list returns at once, skipping setRule and any script reload.
		if (this.handler == null || docList.size() == 0)
			return;

		initExecutor(rule);

		// A DocListProcess gets the whole list in one call; any other handler is run once per
		// document.
		if (handler instanceof DocListProcess)
		{
			List list = ((DocListProcess)handler).execute(rule.getProgressIndicator(), docList);
			if (list != null)
			{
				// Results that have both a document and a fail cause become batch errors; all
				// others go into msgList unchanged.
				addBatchError(rule, list, msgList);
			}
		}
		else
		{
			int progress = 0;
			for (Iterator it = docList.iterator(); it.hasNext(); )
			{
				Doc doc = (Doc)it.next();
				try
				{
					// Cancellation is checked before each document, so the document in progress
					// finishes first.
					if (rule.getProgressIndicator().isCancelled())
						throw new EProcessStop();

					// A false result removes the document from the caller's docList itself.
					boolean isLife = handler.execute(doc);
					if (!isLife)
					{
						// удаляем документ из списка обрабатываемых документов
						it.remove();
					}
				}
				catch (EProcessStop eStop)
				{
					// This catch comes before the general one; otherwise a stop would be logged as
					// a document error and the loop would go on.
					throw eStop; // принудительное прерывание обработки
				}
				catch (Exception exc)
				{
					rule.addBatchError(msgList, doc, exc);
				}
				finally
				{
					// Progress counts failed documents too: after three documents it is 3.
					rule.getProgressIndicator().setProgress(++progress);
				}
			}
		}
	}

	private void addBatchError(RuleHandler rule, List list, List msgList)
	{
		for (Iterator it = list.iterator(); it.hasNext(); )
		{
			DocProcessResult result = (DocProcessResult)it.next();
			if (result.getDoc() != null && result.getFailCause() != null)
				rule.addBatchError(msgList, result.getDoc(), result.getFailCause());
			else
				msgList.add(result);
		}
	}

	private RouteScript getScript(String scriptName)
	{
		return scriptName != null && scriptName.length() > 0 ? new RouteScript(scriptName) : null;
	}

	private void initExecutor(IRule rule) throws Exception
	{
		handler.setRule(rule);
		initScript();
	}

	// обновляет сценарий при изменении файла сценария
	private void initScript() throws Exception
	{
		if (script != null && handler instanceof IRuleProcess)
		{
			// для отсутствующего файла используется условное время модификации
			long lastModified = script.isFileExists() ? script.getFile().lastModified() : 1L;

			if (lastRead < lastModified)
			{
				((IRuleProcess)handler).init(script);
				lastRead = lastModified;
			}
		}
	}
}
