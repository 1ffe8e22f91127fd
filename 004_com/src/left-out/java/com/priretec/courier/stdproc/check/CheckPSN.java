/*
 * Runs an external checking program on each attachment of a document and turns its exit code and
 * log into a check result. For every attachment, the file is copied into the working folder
 * pathCmd under its parcel name, old logs are removed, and the command is run. The message is then
 * taken from a per-file log if one appears, otherwise from LOG.LOG in the same folder. errMessage
 * and viewErr are reset for each attachment and keep the state of the last one checked, which
 * subclasses read through getErrMessage and isViewErr after checkDoc returns.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.priretec.bk.io.FileFilterLog;
import ru.priretec.bk.parser.log.LogErrorParser;
import ru.priretec.bk.parser.log.LogParser;

/**
 * Проверка информации с помощью CheckPSN.EXE
 * 
 */
public class CheckPSN extends AbstractCheckProc {

	private static final String ATTR_LOG_FILE_CHECK_PSN_ERR = "LOG.LOG"; // файл описания ошибок

	private String pathCmd; // рабочая папка проверки
	private String cmd; // команда, которая запускается
	private String cmdParam; // параметры командной строки
	private StringBuffer errMessage;
	private boolean viewForWarning;
	private boolean debug;
	private boolean viewErr;
	private Map errors;

	/**
	 * конструктор
	 */
	public CheckPSN() {
		super("Проверка информации с помощью CheckPSN.EXE");
	}

	/**
	 * конструктор
	 * 
	 * @param value
	 */
	public CheckPSN(String value) {
		super(value);
	}

	@Override
	public void init(Element xnode) {
		super.init(xnode);
		errors = new HashMap();
		// DOM getAttribute gives an empty string for a missing attribute, so absent flags read as
		// false.
		viewForWarning = xnode.getAttribute("viewForWarning").equalsIgnoreCase("true");
		debug = xnode.getAttribute("debug").equalsIgnoreCase("true");
		pathCmd = xnode.getAttribute("pathCmd");
		cmd = xnode.getAttribute("cmd");
		cmdParam = xnode.getAttribute("cmdParam");
		if (cmdParam == null) {
			cmdParam = "";
		}
		setErors();
	}

	/**
	 * Maps the program's exit codes to descriptions. Keys are autoboxed Integers, which is why
	 * getError(int) boxes before the lookup, and an unlisted code gives null.
	 */
	protected void setErors() {
		errors.put(0, "Ошибок и предупреждений нет");
		errors.put(1, "Ошибок нет. Есть предупреждения");
		errors.put(9, "Обнаружены ошибки");
		errors.put(10, "Ошибка открытия проверяемого файла");
		errors.put(11, "Ошибка чтения из проверяемого файла");
		errors.put(12, "Слишком длинная строка в проверяемом файле (более 1024 символов)");
		errors.put(13, "Неизвестная версия формата или версия формата, не поддерживаемая в данной версии программы");
		errors.put(14, "Проверяемый файл нулевой длины");
		errors.put(100, "Ошибка параметра. Недействительный путь");
		errors.put(101, "Ошибка параметра. Не найден проверяемый файл");
		errors.put(102, "Ошибка в имени проверяемого файла. Имя файла не соответствует \"Правилам подготовки...\"");
		errors.put(200, "Проверка прервана пользователем");
		errors.put(255, "Программа запущена с дискеты");
	}

	/**
	 * errMessage is null until checkDoc has run at least once, so this must be called after it.
	 */
	protected String getErrMessage() {
		return errMessage.toString();
	}

	protected boolean isViewErr() {
		return viewErr;
	}

	protected String getError(int err) {
		return getError(new Integer(err));
	}

	protected String getError(Integer err) {
		return (String) errors.get(err);
	}

	public void checkDoc(DocContent dc) throws ECheckFailed {
		// проверка пачки вместе с его вложением
		int err = -1;
		File logErr = new File(pathCmd, ATTR_LOG_FILE_CHECK_PSN_ERR);
		String[] paramCmd = new String[4];
		LogErrorParser logErorrParser = new LogErrorParser(logErr);

		for (DocAttach da : dc.getAttaches()) {

			// файл
			File from;
			try {
				from = CommonUtils.getAttachDataFile(da);
			} catch (Exception e) {
				throw new ECheckFailed(e);
			}

			String attachFile = da.getData().getTextParam(AttachParams.FileName); // имя файла в посылке
			// Only a bare name is accepted, so the copy target stays inside pathCmd.
			if (!isPlainFileName(attachFile)) {
				fail(dc, "Недопустимое имя файла " + attachFile + " !");
			}
			File to = new File(pathCmd, attachFile);

			// name log
			String logFileCheckPSN = getFileNameLog(attachFile);
			File log = new File(pathCmd, logFileCheckPSN);

			viewErr = false;
			errMessage = new StringBuffer();

			deleteAllLog(new File(pathCmd));
			new File(pathCmd, "!!!!!!!!.!!!").delete();
			if (log.exists() && !log.delete()) {
				fail(dc, "Ошибка удаления файла " + log.getPath());
			}

			try {
				CFile.copyFile(from, to);
			} catch (IOException ex) {
				fail(dc, "Ошибка при копировании файла " + from.getPath() + " в " + to.getPath() + " !" + "\nОшибка:"
						+ ex.getMessage());
			}

			// The same argument array is refilled for each attachment with the program, the
			// working folder, the path of the copy and the extra parameters.
			paramCmd[0] = cmd;
			paramCmd[1] = pathCmd;
			paramCmd[2] = to.getPath();
			paramCmd[3] = cmdParam;
			err = runCmd(paramCmd);
			// With viewForWarning, any exit code from 1 up marks a failure. Without it, any code above 1
			// does.
			if (viewForWarning && err >= 1) {
				viewErr = true;
			}
			// -111111 is what runCmd returns when the run throws, and it fails the check whatever
			// viewForWarning says.
			if (err == -111111) {
				viewErr = true;
			}
			if (!viewForWarning && err > 1) {
				viewErr = true;
			}
			// With no per-file log, the text comes from LOG.LOG through the error parser, or is a
			// not-found note if that file is also absent. Parse exceptions are ignored, and only a
			// successful parse adds text.
			if (!log.exists()) {
				if (!logErr.exists()) {
					errMessage.append(" файл ").append(logErr.getPath()).append(" не найден !");
				} else {
					try {
						logErorrParser.parse();
					} catch (IOException ex) {
					}
					if (logErorrParser.isParse()) {
						errMessage.append("\n").append(logErorrParser.getError());
					}

				}
			} else {

				errMessage.append(" Файл ").append(to.getName());
				errMessage.append(" -  ").append(getError(err)).append(". ");

				// парсер для LOG-файла
				LogParser logParser = new LogParser(log, debug);

				try {
					logParser.parse();
				} catch (IOException ex) {

				}

				if (logParser.isParse()) {
					errMessage.append("\n").append(logParser.getBody());
				}
			}

			// удаляем скопированный
			to.delete();

			// The copy has already been deleted at this point, so it is removed even when this
			// attachment fails.
			if (viewErr) {
				fail(dc, errMessage.toString());
			}

			if (debug) {
				System.out.println("errMessage:  " + errMessage.toString());
			}
		}
	}

	private static boolean isPlainFileName(String name) {
		return name.equals(new File(name).getName()) && !name.equals(".") && !name.equals("..");
	}

	/**
	 * Builds the log name from the two characters before the first dot plus everything after it.
	 * For example, NAME01.DAT gives 01DAT.log, and a name with no dot gives 00000.log.
	 */
	protected String getFileNameLog(String attachFile) {
		String result = "";
		int dotIndex;
		if ((dotIndex = attachFile.indexOf(".")) >= 0) {
			result = attachFile.substring(dotIndex - 2, dotIndex) + attachFile.substring(dotIndex + 1) + ".log";
		} else {
			result = "00000.log";
		}
		return result;
	}

	protected void deleteAllLog(File path) {
		FileFilter fileFilter = new FileFilterLog("log");
		File[] listFiles = path.listFiles(fileFilter);
		for (int i = 0; i < listFiles.length; i++) {
			listFiles[i].delete();
		}
	}

	/**
	 * Returns the program's exit code, or -111111 if Executor.exec throws; the exception itself is
	 * dropped.
	 */
	protected int runCmd(String[] cmdExec) {
		Executor exe = new Executor(System.out, System.err);
		int err = -111111;
		try {
			err = exe.exec(cmdExec);
		} catch (Exception e) {
		}
		return err;
	}
}
