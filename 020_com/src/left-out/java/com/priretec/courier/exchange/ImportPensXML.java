/*
 * Supplies the XML-specific steps of a pension-file import: the document-type map, a multi-file
 * selection dialog, a validation pass run before documents are accepted, and the XML parser.
 * getImportFiles opens the dialog in the folder remembered in the config, or in importPath if none
 * is stored, and records the chosen folder for next time. checkDocs runs checks in a fixed order
 * and stops at the first failure: year checks, the check group of the main document, then CheckXML
 * over every imported document behind a wait window.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.exchange.utils.ProtololsShowMenu;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.stdproc.check.CheckXML;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

import ru.priretec.courier.deploy.pens.table.TableFormSelectFile;
import ru.priretec.courier.deploy.pens.table.TableFormSelectSomeFiles;
import ru.priretec.pens.CheckPFRXMLParam;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

public class ImportPensXML extends ImportPens {
	public void init(Element element) throws Exception {
		super.init(element);
	}

	protected Map setDocTypes() throws Exception {
		return PensUtil.getAllMapTypeDoc();
	}

	public static final String currImports = "АДВ-11+СЗВ-4";
	public static final String ADV10SZV3 = "АДВ-10+СЗВ-3";
	public static final String SZV1 = "СЗВ-1";
	public static final String DSV1 = "ДСВ-1";
	public static final String DSV3 = "ДСВ-3";
	public String windowTitle;

	/**
	* определение пакетных файлов
	*
	* @param dir
	*            File дир
	* @return int число пакетных файлов
	* @throws Exception
	*/
	protected int checkDublVedUpl(File dir) throws Exception {
		// Counts files directly in dir whose parsed content reports a pack; subdirectories are
		// skipped, and one parser is reused for each file. dir must be an existing directory,
		// since listFiles returns null otherwise. Example: two files and one folder, one file a
		// pack, gives 1.
		int retValue = 0;
		File[] files = dir.listFiles();
		PensFileParserXML pfp = new PensFileParserXML();
		int countFiles = files.length;
		for (int i = 0; i < countFiles; i++) {
			File file = files[i];
			if (!file.isDirectory()) {
				pfp.setFile(file);
				pfp.parse();
				if (pfp.isPack()) {
					retValue = retValue + 1;
				}
			}
		}
		return retValue;
	}

	protected File[] getImportFiles() throws Exception {
		String prefix = "Import";
		// A folder stored under the import type wins over importPath.
		String path = PensUtil.getConfigProp(importTypeStr, 0, "Import");
		if (path == null) {
			path = importPath;
		}
		File dir = new File(path);
		Window owner;
		// With no progress indicator set, the dialog is owned by whichever window is active.
		if (ip == null) {
			owner = UITools.getActiveWindow();
		} else {
			owner = UITools.getComponentOwner(ip.getParentComponent());
		}

		// Any other importTypeStr leaves windowTitle as it already was.
		if (importTypeStr.equals("")) {
			windowTitle = currImports;
		} else if (importTypeStr.equalsIgnoreCase("SZV3+ADV10")) {
			windowTitle = ADV10SZV3;
		} else if (importTypeStr.equalsIgnoreCase("SZV1")) {
			windowTitle = SZV1;
		} else if (importTypeStr.equalsIgnoreCase("DSV")) {
			windowTitle = DSV1;
		} else if (importTypeStr.equalsIgnoreCase("REESTRDSV")) {
			windowTitle = DSV3;
		}

		// The owner must be a Frame or a Dialog; any other Window type fails the cast.
		TableFormSelectFile fc = (owner instanceof Frame)
				? new TableFormSelectSomeFiles((Frame) owner, "Импорт файлов " + windowTitle, dir, importTypeStr)
				: new TableFormSelectSomeFiles((Dialog) owner, "Импорт файлов " + windowTitle, dir, importTypeStr);
		fc.showWindow(dir.listFiles());

		List listFiles = fc.getReturnListFiles();
		File[] result = new File[listFiles.size()];
		int i = 0;
		for (Iterator it = listFiles.iterator(); it.hasNext();) {
			result[i++] = (File) it.next();
		}
		// Stores the first chosen file's folder only when it differs from path, so the next dialog
		// opens there; an empty selection stores nothing.
		if (result.length != 0 && result[0] != null && !path.equals(result[0].getParent())) {
			PensUtil.setConfigProp(result[0].getParent(), importTypeStr, 0, "Import");
		}
		return result;
	}

	protected boolean checkDocs(List docList, List errorDocs, Doc mainDoc, Component parentComponent) throws Exception {
		// A period that is not a whole number leaves year at 0, which the year checks then
		// receive.
		String period = mainDoc.getContent().getField(periodField).getValue();
		int year = 0;
		try {
			year = Integer.parseInt(period);
		} catch (NumberFormatException nfex) {
		}
		// The same-year check over docList is skipped for the DSV and REESTRDSV import types.
		if ((!"DSV".equalsIgnoreCase(importTypeStr)) && (!"REESTRDSV".equalsIgnoreCase(importTypeStr))) {
			if (!checkSameYear(year, docList)) {
				return false;
			}
		}
		if (!checkYearAndImportType(year)) {
			return false;
		}
		if (!checkAdvZapiska(docList, year)) {
			return false;
		}
		// Created before the try so the finally disposes it on every exit, including the early
		// return before it is ever shown.
		Frame splash = new Frame();
		try {
			try {
				// Errors from the main document's check group are shown in a scrollable box and
				// stop the import before CheckXML runs.
				ProcessResult result = CheckGroup.getCheckGroup(mainDoc.getType()).checkDoc(mainDoc.getContent());
				if (result.hasError()) {
					JTextArea txt = new JTextArea();
					txt.setEditable(false);
					txt.setText(result.getResume() + "\n\nИМПОРТ ДАННЫХ НЕ ПРОИЗВЕДЕН !!!");
					JScrollPane sp = new JScrollPane(txt);
					sp.setPreferredSize(new Dimension(500, 400));
					JOptionPane.showMessageDialog(parentComponent, sp, "Сообщение об ошибках",
							JOptionPane.WARNING_MESSAGE);
					return false;
				}
				splash.pack();
				splash.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				splash.setSize(400, 150);
				Dimension paneSize = splash.getSize();
				Dimension screenSize = splash.getToolkit().getScreenSize();
				// Centres the window, e.g. a 400x150 window on a 1920x1080 screen is placed at
				// (760, 465).
				splash.setLocation((screenSize.width - paneSize.width) / 2, (screenSize.height - paneSize.height) / 2);
				splash.add(new Label("Подождите! Идет проверка файлов программой CheckXML.", Label.CENTER),
						BorderLayout.CENTER);
				splash.setVisible(true);
				CheckXML checkXml = new CheckXML();
				Map checkResults = checkXml.checkDocs(docList);
				Collection values = checkResults.values();
				// Collects the log file name of every CheckXML result that reported at least one
				// error.
				List fileList = new ArrayList<>();
				for (Iterator it = values.iterator(); it.hasNext();) {
					CheckPFRXMLParam param = (CheckPFRXMLParam) it.next();
					if (param.getErrors() != 0) {
						fileList.add(param.getLogFileName());
					}
				}
				if (fileList.isEmpty()) {
					return true;
				} else {
					// Errors found: the protocol menu lists the failing logs and the documents are
					// rejected.
					new ProtololsShowMenu(ip, fileList);
					return false;
				}
			} finally {
				splash.dispose();
			}
		} catch (Exception ex) {
			// Any exception during the checks is logged, shown to the user and counts as a failed
			// check.
			Msg.logStackTrace(ex);
			MsgBox.showErrorMessage("Ошибка проверки CheckXML", ex);
			return false;
		}
	}

	/**
	 * Returns a new XML parser on each call; ImportPensDSVXML.importDoc gets its parser here.
	 */
	protected IPensFileParser getParser() {
		return new PensFileParserXML();
	}
}
