/*
 * Runs one or more BeanShell script files against a document, exposing the repository, the rule,
 * its state holder and owning window, and the document as interpreter variables. The script list
 * comes from the route script file when init is called, otherwise it is read lazily from the
 * rule's XML node for the document type as semicolon-separated paths. A non-null value returned by
 * a script becomes the process result. Interpreter errors go through fail, which rethrows the
 * script's own exception, an ECheckFailed from the cause chain, or a localized exception naming
 * the failing script.
 */
package com.priretec.courier.ext.process;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.tools.RuleXML;
import com.priretec.courier.ext.tools.ScriptReader;
import com.priretec.courier.ext.tools.ToolsScript;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;
import com.priretec.ui.UITools;
import com.priretec.util.xml.XMLTools;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

public class ScriptInvoker  extends AbstractDocumentProcess implements IRuleProcess {
	static Log logger = Log.getLogger(ScriptInvoker.class.getName());

	/**
	 * Null until init runs or the first execute resolves it; once set, the same list is reused for
	 * every later document.
	 */
	private List<File> files;

	public void init(RouteScript script) throws Exception {
		files = new ArrayList<File>();
		if (script.isFileExists())
			files.add(script.getFile());
	}

	public void execute(Document document) throws Exception {
		if(files == null)
			files = initScriptFiles(document);
		try {
			// A new interpreter per call, but all files of one call share its namespace, so names
			// defined by an earlier script are visible to later ones.
			Interpreter invoker = new Interpreter();
			invoker.set("repository", getFactory().getRepository());
			initWindow(invoker);
			Iterator<File> it = files.iterator();
			while (it.hasNext()) {
				File file = it.next();
				if (!file.exists())
					throw new Exception(MessagesExtUtil.getString("process.ScriptInvoker.fileNotFound",
							new Object[] { file.getPath() }));
				Reader reader = new BufferedReader(new ScriptReader(file));
				Object value;
				try {
					invoker.set("document", document);
					value = invoker.eval(reader, invoker.getNameSpace(),  file.getPath());
				} finally {
					reader.close();
				}
				if(value != null) {
					ToolsScript tools = new ToolsScript();
					boolean result = tools.getResult(value);
					// Each script with a non-null value overwrites the result, so the last such
					// script decides it.
					setResult(result);
				}
			}
		} catch (TargetError exc) {
			// TargetError is a subclass of EvalError, so it is caught first; both paths end in
			// fail, which always throws.
			fail(exc);
		} catch (EvalError exc) {
			fail(exc);
		}
	}

	protected void initWindow(Interpreter invoker) throws EvalError {
		invoker.set("rule", getRule());
		Window window;
		// stateHolder and windowComponent are set only when the rule has action access, while rule
		// is set even when it is null.
		if(getRule() != null && getRule().getActionAccess() != null) {
			window = UITools.getComponentOwner(getRule().getActionAccess().getParentComponent());
			invoker.set("stateHolder", getRule().getActionAccess().getStateHolder());
			invoker.set("windowComponent", window);
		}
	}

	protected List<File> initScriptFiles(Document document) throws Exception {
		String text;
		if(getRule() != null) {
			RuleXML config = new RuleXML();
			Element xRoot = config.getRuleNode(getRule(), document.getType());
			text = trim(XMLTools.getNodeText(xRoot));
		} else {
			text = "";
		}
		return getScriptFiles(text);
	}

	protected List<File> getScriptFiles(String text) {
		List<File> files = new ArrayList<File>();
		StringTokenizer st = new StringTokenizer(trim(text), ";");
		while (st.hasMoreTokens()) {
			// Entries that don't resolve to an existing file are skipped, so empty or blank text
			// gives an empty list.
			RouteScript rs = new RouteScript(st.nextToken());
			if (rs.isFileExists())
				files.add(rs.getFile());
		}
		return files;
	}

	private void fail(EvalError exc) throws Exception {
		logger.severe("error BSH script", exc);
		Throwable cause = exc.getCause();
		if (exc instanceof TargetError) {
			TargetError targetError = (TargetError) exc;
			String msg = targetError.getMessage().toLowerCase();
			cause = targetError.getTarget();
			// A script that threw an Exception has it rethrown unchanged when the error message
			// mentions targeterror.
			if ((msg.indexOf("targeterror") >= 0) && (cause instanceof Exception)) {
				throw (Exception)cause;
			}
		}
		// Otherwise an ECheckFailed anywhere in the cause chain is rethrown as is, ahead of any
		// generic message.
		ECheckFailed checkFailed = findCheckFailed(cause);
		if (checkFailed != null) {
			throw checkFailed;
		}

		String sourceFile = exc.getErrorSourceFile();
		String textMessage = exc.getMessage();
		// Drops to false when the error text or line number can't be read, which selects the
		// shorter message form without them.
		boolean messageBig = true;
		String textError;
		try {
			textError = exc.getErrorText();
		} catch (Exception e) {
			textError = "";
			messageBig = false;
		}
		try {
			exc.getErrorLineNumber();
		} catch (Exception e) {
			messageBig = false;
		}
		if (textMessage == null) {
			textMessage = exc.toString();
		}
		// strip the source file name and the following separators from the message
		int index = textMessage.indexOf(sourceFile);
		// For example, "Sourced file: a.bsh : Typed variable x" with source a.bsh becomes "Typed
		// variable x".
		if(index >= 0) {
			index = index + sourceFile.length();
			int len = textMessage.length();
			for(; index < len; index++) {
				char c = textMessage.charAt(index);
				if (c != ' ' && c != ':')
					break;
			}
			textMessage = textMessage.substring(index);
		}
		String msg;
		if (messageBig) {
			msg = MessagesExtUtil.getString("process.ScriptInvoker.error",
					new Integer(exc.getErrorLineNumber()), sourceFile, textError, textMessage);
		} else {
			msg = MessagesExtUtil.getString("process.ScriptInvoker.errorLog", sourceFile,
					textMessage);
		}
		throw new Exception(msg, cause);
	}

	private ECheckFailed findCheckFailed(Throwable exc) {
		// Follows causes, TargetError targets included, and returns null at the end of the chain
		// or at a cause that points to itself.
		while(!(exc instanceof ECheckFailed)) {
			Throwable next = getCause(exc);
			if(next == null || next == exc)
				return null;
			exc = next;
		}
		return (ECheckFailed)exc;
	}

	private Throwable getCause(Throwable exc) {
		if(exc instanceof TargetError) {
			TargetError targetError = (TargetError) exc;
			return targetError.getTarget();
		}
		return exc != null ? exc.getCause() : null;
	}

	/**
	 * Trims by Character.isWhitespace; "  a b  " gives "a b", and empty or all-blank input gives
	 * "".
	 */
	private String trim(String text) {
		int len = text.length();
		int f, l;
		for (f = 0; f < len && Character.isWhitespace(text.charAt(f)); f++);
		for (l = len - 1; l > f && Character.isWhitespace(text.charAt(l)); l--);
		return f <= l ? text.substring(f, l + 1) : "";
	}
}
