package com.priretec.courier.ext.tools;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

/**
 * Исполнение BeanShell-скриптов над документами
 */
public class ToolsScript {

	static Log logger = Log.getLogger(ToolsScript.class.getName());

	private String scriptBody;
	private File scriptFile;
	private DocContent destDoc;
	private DocContent srcDoc;
	private IActionAccess actionAccess;
	private IRule rule;
	private Map<String, Object> params;
	/**
	 * Built once and reused until clear(). Documents, rule or params set after the first getValue
	 * are not seen by the script until then.
	 */
	private Interpreter executor;
	private ManagerFactory factory;
	private boolean autoClear = false;

	/**
	 * Получить тело скрипта
	 * @return его
	 */
	public String getScriptBody() {
		return scriptBody;
	}

	/**
	 * Установить тело скрипта
	 * @param scriptBody его
	 */
	public void setScriptBody(String scriptBody) {
		this.scriptBody = scriptBody;
	}

	/**
	 * Получить файл скрипта
	 * @return он
	 */
	public File getScriptFile() {
		return scriptFile;
	}

	/**
	 * Установить файл скрипта
	 * @param scriptFile он
	 */
	public void setScriptFile(File scriptFile) {
		this.scriptFile = scriptFile;
	}

	/**
	 * Получить основной документ
	 * @return его
	 */
	public DocContent getDestDoc() {
		return destDoc;
	}

	/**
	 * Установить основной документ
	 * @param destDoc оно
	 */
	public void setDestDoc(DocContent destDoc) {
		this.destDoc = destDoc;
	}

	/**
	 * Установить основной документ
	 * @param destDoc он
	 */
	public void setDestDoc(Doc destDoc) {
		this.destDoc = destDoc.getContent();
	}

	/**
	 * Получить связанное хранилище
	 * @return его
	 */
	public DocContent getSrcDoc() {
		return srcDoc;
	}

	/**
	 * Установить связанное хранилище
	 * @param srcDoc оно
	 */
	public void setSrcDoc(DocContent srcDoc) {
		this.srcDoc = srcDoc;
	}
	/**
	 * Установить связанное хранилище
	 * @param srcDoc оно
	 */
	public void setSrcDoc(Doc srcDoc) {
		this.srcDoc = srcDoc.getContent();
	}

	public IActionAccess getActionAccess() {
		return actionAccess;
	}
	/**
	 * Установить интерфейс системы
	 * @param actionAccess он
	 */
	public void setActionAccess(IActionAccess actionAccess) {
		this.actionAccess = actionAccess;
	}
	public IRule getRule() {
		return rule;
	}
	/**
	 * Установить правило с которым связан скрипт
	 * @param rule правило
	 */
	public void setRule(IRule rule) {
		this.rule = rule;
		// rule must be non-null, and its action access replaces any set earlier.
		setActionAccess(rule.getActionAccess());
	}
	/**
	 * Определяет, надо ли очищать набор данных для скрипта после его работы
	 * @return true, если одноразовый набор данных
	 */
	public boolean isAutoClear() {
		return autoClear;
	}
	/**
	 * Установить признак очистки набора данных
	 * @param autoClear очищать хранилище после работы или нет
	 */
	public void setAutoClear(boolean autoClear) {
		this.autoClear = autoClear;
	}
	/**
	 * @return параметры
	 */
	public Map<String, Object> getParams() {
		return params;
	}

	/**
	 * @param params параметры
	 */
	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	/**
	 * Исполнить алгоритм и получить результат
	 * @return результат работы скрипта
	 * @throws Exception ошибка
	 */
	public Object getValue() throws Exception {
		Object value = null;
		Interpreter executor = getExecutor();
		Reader reader = getScriptReader();
		try {
			// The package import is repeated on every call, including on a reused interpreter.
			executor.getNameSpace().importPackage("com.priretec.courier.ext.oapi");
			value = executor.eval(reader);
			// The script can switch clearing on or off by setting a variable named autoClear. It
			// is read only after a successful eval, so on failure the previous setting decides.
			checkAutoClear();
			if (logger.isLoggable(Importance.FINE)) {
				logger.fine("ToolsScript return value " + value);
			}
		}
		catch(TargetError exc) {
			// This catch comes before EvalError because TargetError extends it; both end in fail.
			throw fail(exc);
		}
		catch(EvalError exc) {
			throw fail(exc);
		}
		finally {
			// Clearing closes the repository and drops the interpreter, so the next call builds a
			// fresh one.
			if (isAutoClear())
				clear();
			reader.close();
		}
		return value;
	}

	/**
	 * Расчитать результат выполнения скрипта
	 * @param value результат алгоритма
	 * @return расчитанное значение
	 */
	public boolean getResult(Object value) {
		// null is false. Numbers are true when their int part is nonzero, so 0.5 is false. Other
		// values go through toString: an integer string is true when nonzero, otherwise only
		// "true" in any case counts.
		boolean enable;
		if (value == null)
			enable = false;
		else if (value instanceof Boolean)
			enable = isEnable((Boolean)value);
		else if (value instanceof Number)
			enable = isEnable((Number)value);
		else
			enable = isEnable(value.toString());
		return enable;
	}

	/**
	 * Получить исполнителя о сноваке BSH
	 * в сессии открытия
	 * @return он
	 * @throws Exception ошибка
	 */
	public Interpreter getExecutor() throws Exception {
		if (executor == null)
			executor = createExecutor();
		return executor;
	}

	/**
	 * Получить фабрику
	 * @return она
	 */
	public ManagerFactory getFactory() {
		if (factory == null)
			factory = new ManagerFactory();
		return factory;
	}

	/**
	 * Сконфигурировать Интерпретатор Бина
	 * @return Готовый Интерпретатор Бина
	 * @throws Exception ошибка
	 */
	private Interpreter createExecutor() throws Exception {
		Interpreter executor = new Interpreter();
		ManagerFactory factory = getFactory();
		factory.setActionAccess(getActionAccess());
		executor.set("repository", factory.getRepository());
		if (getDestDoc() != null)
			executor.set("document", factory.makeDocument(getDestDoc()));
		if (getSrcDoc() != null)
			executor.set("source", factory.makeDocument(getSrcDoc()));
		if (getRule() != null)
			executor.set("rule", getRule());
		initWindow(executor);
		// Params are set last, so a parameter named like a standard variable such as document or
		// rule replaces it.
		initParams(executor);
		return executor;
	}

	/**
	 * Добавляем в скрпт стандартные переменные окна
	 * @param executor интерпретатор
	 * @throws Exception ошибка
	 */
	protected void initWindow(Interpreter executor) throws Exception {
		if (getActionAccess() != null) {
			Window window = UITools.getComponentOwner(getActionAccess().getParentComponent());
			executor.set("stateHolder", getActionAccess().getStateHolder());
			executor.set("windowComponent", window);
			executor.set("actionAccess", getActionAccess());
			// Selected table rows are published only for edit access.
			if (getActionAccess() instanceof IEditActionAccess)
				initTablesRows(executor);
		}
	}



	/**
	 * Добавляем в скрипт переменные из параметров
	 * @param executor интерпретатор
	 * @throws Exception ошибка
	 */
	protected void initParams(Interpreter executor) throws Exception {
		if (getParams() != null) {
			for (Map.Entry<String, Object> entry : getParams().entrySet())
				executor.set(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Добавить список выделенных строк в таблицах
	 * @param executor исполнитель
	 * @throws Exception ошибка
	 */
	private void initTablesRows(Interpreter executor) throws Exception {
		Map<String, int[]> mapTable = createMapTableRows();
		executor.set("mapTableRows", mapTable);
	}

	/**
	 * Получить выделенные строки
	 * @return мап с табличными частями
	 */
	public Map<String, int[]> createMapTableRows() {
		Map<String, int[]> mapTable = new HashMap<String, int[]>();
		IEditActionAccess acc = (IEditActionAccess)getActionAccess();
		Iterator<String> it = acc.getDocContent().getTables().elementNames();
		while (it.hasNext()) {
			String name = it.next();
			IDocTableView view = acc.getTableView(name);
			if (view != null) {
				// Selected rows are indexes of the filtered view and are converted in place to
				// rows of the unfiltered document table. Tables without a view are left out of the
				// map.
				int[] rows = view.getTable().getSelectedRows();
				// The view's model must be a DocTableModel, or the cast throws.
				IDocTable filterdDocTable = ((DocTableModel)view.getModel()).getDocTable();
				for (int i = 0; i < rows.length; i++) {
					int row = rows[i];
					rows[i] = filterdDocTable.getUnfilterRowIndex(row);
				}
				mapTable.put(name, rows);
			}
		}
		return mapTable;
	}


	/**
	 * Отловить и распечатать ошибку исполнения алгоритма
	 * @param exc ошибка инстепритатора BSH
	 * @return ошибку с полным описанием
	 */
	public Exception fail(EvalError exc) {
		logger.severe("error BSH script", exc);
		Throwable cause = exc.getCause();
		// A TargetError whose message mentions targeterror and whose target is an Exception is
		// passed through unchanged.
		if (exc instanceof TargetError) {
			TargetError targetError = (TargetError)exc;
			String msg = targetError.getMessage().toLowerCase();
			cause = targetError.getTarget();
			if (msg.indexOf("targeterror") >= 0 && cause instanceof Exception)
				return (Exception)cause;
		}
		// An ECheckFailed anywhere in the cause chain is returned as is, so check failures keep
		// their own type.
		ECheckFailed checkFailed = findCheckFailed(cause);
		if (checkFailed != null)
			return checkFailed;

		String textMessage = exc.getMessage();
		if (textMessage == null)
			textMessage = exc.toString();

		String causeMessage = (cause != null && cause != exc) ? cause.getMessage():"";

		String textError = null;
		String msg;

		// If reading the error position fails, the message falls back to n/a with no error text.
		try {
			textError = exc.getErrorText();
			msg = MessagesExtUtil.getString("tools.ToolsScript.error", new Integer(exc.getErrorLineNumber()), textError, textMessage, causeMessage);
		}
		catch(Exception e) {
			msg = MessagesExtUtil.getString("tools.ToolsScript.error", "n/a", "", textMessage, causeMessage);
		}
		return new Exception(msg, cause);
	}

	/**
	 * Найти ошибку проверки ECheckFailed в цепи исключений
	 * @param exc исходное исключение
	 * @return найденное исключение, либо null
	 */
	public ECheckFailed findCheckFailed(Throwable exc) {
		// The walk stops at a missing cause or one that points to itself. A null start returns
		// null.
		while (!(exc instanceof ECheckFailed)) {
			Throwable next = getCause(exc);
			if (next == null || next == exc)
				return null;
			exc = next;
		}
		return (ECheckFailed)exc;
	}

	/**
	 * Получить причину исключения
	 * @param exc исключение
	 * @return причину
	 */
	private Throwable getCause(Throwable exc) {
		// For a TargetError, the thrown target is followed instead of getCause.
		if (exc instanceof TargetError) {
			TargetError targetError = (TargetError)exc;
			return targetError.getTarget();
		}
		return (exc != null)? exc.getCause(): null;
	}


	private boolean isEnable(Number value) {
		return value.intValue() != 0;
	}
	private boolean isEnable(Boolean value) {
		return value;
	}
	private boolean isEnable(String value) {
		boolean enable;
		try {
			enable = isEnable(new Integer(value));
		}
		catch(NumberFormatException e) {
			enable = isEnable(Boolean.valueOf(value));
		}
		return enable;
	}

	/**
	 * Закрыть ресурсы выполнения и не нужные уже переменные
	 */
	public void clear() {
		// A second call only drops the interpreter again, since the factory is already null.
		if (factory != null) {
			factory.getRepository().close();
			factory = null;
		}
		executor = null;
	}

	/**
	 * Проверить на режим очистки
	 * @throws Exception ошибка
	 */
	private void checkAutoClear() throws Exception {
		Object valueAutoClear = getExecutor().get("autoClear");
		if (valueAutoClear != null)
			setAutoClear(getResult(valueAutoClear));
	}

	/**
	 * Получить читатель скрипта
	 * @return он
	 * @throws FileNotFoundException если не удалось открыть файл
	 */
	private Reader getScriptReader() throws FileNotFoundException {
		Reader reader;
		// A missing file falls back to the script body, which must then be non-null. Only file
		// scripts go through ScriptReader's escaping and trailing ';'.
		if (getScriptFile() != null && getScriptFile().exists())
			reader = new ScriptReader(getScriptFile());
		else
			reader = new StringReader(getScriptBody());
		return new BufferedReader(reader);
	}

}
