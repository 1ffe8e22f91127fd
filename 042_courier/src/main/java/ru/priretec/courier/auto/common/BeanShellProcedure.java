/*
 * Runs a BeanShell script named by the "SCRIPT" argument. initialize must be called first: it
 * stores the arguments and builds a per-script logger. Each execute call then reads the script
 * afresh, binds CONTEXT, ARGS, RESULT and LOG plus the caller's variables into a new Interpreter,
 * and evaluates it. Evaluation errors are rethrown as a plain Exception whose message carries the
 * line, file and error text. The script's own value is discarded, and a successful run returns
 * "OK".
 */
package ru.priretec.courier.auto.common;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.server.ExecutionContext;

public class BeanShellProcedure implements Procedure {
	/**
	 * Arguments in order: line number, source file, interpreter error text, exception message.
	 */
	private static final String ERROR_MESSAGE_PATTERN = "Ошибка обработки сценария: Строка {0} в файле {1}. Ошибка: {2}\n" +
	"\t{3}";

	private String scriptFile;
	private Map<String, String> args;
	private ru.priretec.clf.Log scriptLogger;

	public void initialize(Map<String, String> pArgs) throws ProcedureInitializationException {
		args = pArgs;
		scriptFile = args.get("SCRIPT");
		if (scriptFile == null) {
			throw new ProcedureInitializationException("Script name is null");
		}
		// One logger per script: for SCRIPT "a.bsh" the name is "BeanShellProcedure.a.bsh".
		scriptLogger = ru.priretec.clf.Log.getLogger("BeanShellProcedure." + scriptFile);
	}

	public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
		Map<String, Object> vars = new HashMap<String, Object>();
		vars.put("CONTEXT", context);
		return execute(vars);
	}

	public Object execute(Map<String, Object> vars) throws Exception {
		Reader script = readScript();
		try {
			return execute(script, vars);
		} finally {
			// Closed in finally, so the reader is released even when evaluation throws.
			script.close();
		}
	}

	public Object execute(Reader script, Map<String, Object> vars) throws Exception {
		// These entries are written into the caller's map and overwrite any entries of the same
		// names; RESULT starts as null.
		vars.put("ARGS", args);
		vars.put("RESULT", null);
		vars.put("LOG", scriptLogger);
		Interpreter shell = new Interpreter();
		try {
			for (Iterator<String> it = vars.keySet().iterator(); it.hasNext();) {
				String varName = it.next();
				shell.set(varName, vars.get(varName));
			}
			// Both catch branches call fail, which always throws, so "OK" is reached only when
			// evaluation succeeds.
			shell.eval(script);
		} catch (TargetError exc) {
			fail(exc);
		} catch (EvalError exc) {
			fail(exc);
		}
		return "OK";
	}

	public void setScriptFile(String scriptFile) {
		this.scriptFile = scriptFile;
	}

	public String getScriptFile() {
		return scriptFile;
	}

	// The script is looked up on the classpath first, then as a file
	private Reader readScript() throws IOException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = getClass().getClassLoader();
		}
		InputStream is = loader.getResourceAsStream(getScriptFile());
		if (is == null) {
			is = new FileInputStream(getScriptFile());
		}
		return new BufferedReader(new InputStreamReader(is, "Cp1251"));
	}

	private void fail(EvalError exc) throws Exception {
		Throwable cause = exc.getCause();
		if (exc instanceof TargetError) {
			// For a TargetError the cause becomes the exception thrown by the script code itself,
			// rather than the EvalError's own cause.
			cause = ((TargetError) exc).getTarget();
		}
		String sourceFile = getSourceFile(exc);
		String textError = getTextError(exc);
		String textMessage = exc.getMessage();
		if ((textMessage == null)) {
			textMessage = exc.toString();
		}
		
		
		Object[] obj = new Object[] { getErrorLineNumber(exc), sourceFile, textError, textMessage };
		String msg = new MessageFormat(ERROR_MESSAGE_PATTERN).format(obj);
		Exception result = new Exception(msg, cause);
		throw result;
	}

	private String getSourceFile(EvalError exc) {
		// The configured file name wins, so the interpreter's reported source file is used only
		// when scriptFile has been set to null.
		return (scriptFile == null) ? exc.getErrorSourceFile() : scriptFile;
	}

	private Integer getErrorLineNumber(EvalError exc) {

		Integer result;
		try {
			// Reading the line number can throw when the error carries no position; -1 then marks
			// it as unknown in the message.
			result = new Integer(exc.getErrorLineNumber());
		} catch (Exception e) {
			result = new Integer(-1);
		}
		return result;
	}

	private String getTextError(EvalError exc) {
		String textError;
		try {
			textError = exc.getErrorText();
		} catch (Exception e) {
			textError = "unknown textError";
		}
		return textError;
	}

}
