/*
 * Imports pension-data files that the user picks into stored documents. Each file is parsed,
 * matched to a document type through docTypes, saved with the file attached, and then linked under
 * one or more main documents that carry a generated listing. The set is then validated, and most
 * failures undo the import by deleting the documents created so far. init must run first, because
 * it fills docTypes and availiableImportTypes. importDoc stores the progress indicator in ip,
 * which the helper dialogs use as their parent. Rows in ExtendedDocAttributes record each imported
 * file name, and checkImportFile reads them back to spot repeats.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.exchange.UUIDString;
import com.priretec.courier.format.legacy.fomat190r.PFRDocumentOut;
import com.priretec.courier.format.legacy.fomat190r.PFRPacketOut;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.UITools;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;
import ru.priretec.courier.deploy.pens.table.TableFormSelectFile;
import ru.priretec.courier.deploy.pens.table.TableFormSelectSomeFiles;
import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;

public class ImportPens implements IImport
{

	/**
	 * One row per imported file name is keyed by the document's database id. checkImportFile
	 * searches the same table by FileName.
	 */
	private static final String ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES = "INSERT INTO ExtendedDocAttributes (DocID,FileName) VALUES(?,?)";
	private static final String ATTR_COMMENT_FOR_FILENAME = "Данные для Пенсионного фонда";
	private static final String ATTR_NAME_PROG = "Образец Учет.";
	/**
	 * attachType is overwritten by each createDoc call. dirNamePattern is a MessageFormat pattern
	 * where {0} is the current org's system name and {1} is the main document's register date.
	 * periodField defaults to PERIOD. A non-empty orgSystemName makes docSave look up that org
	 * instead of the current one.
	 */
	protected String importPath, dirNamePattern, attachType, periodField, orgSystemName;
	/**
	 * Compared with DSV, REESTRDSV, SZV1 and SZV3+ADV10 in the year checks. It is also used as the
	 * config key for the last import folder and in the file chooser title.
	 */
	public String importTypeStr;
	/**
	 * isImportedDoc compares element 0 of a docTypes row against these entries, ignoring case.
	 */
	private String[] availiableImportTypes;

	/**
	 * removeSourceFile stays true unless the attribute is exactly "false" in any case. moveCorrect
	 * copies the attachments out only after every check has passed.
	 */
	protected boolean removeSourceFile, moveCorrect;
	private boolean checkFileDuplic;
	/**
	 * When set, importDoc requires at least two documents, one of them a PACHADV.
	 */
	private boolean checkADV10_SZV3;

	/**
	 * Null until importDoc assigns it. The check and message helpers call ip.getParentComponent()
	 * without a null test.
	 */
	protected IProgressIndicator ip;
	/**
	 * Maps the parser's type string to an Object[] row. Index 0 is the import type, 1 is the
	 * document type system name, 3 is the main document type, 4 is the file name mask, and 5
	 * receives the period.
	 */
	protected Map docTypes;
	/**
	 * Resolves this class once through classForName and caches it in importPensClass. That field
	 * has no initializer of its own, so the value set here survives static initialization.
	 */
	private static Log logger = Log.getLogger((ImportPens.importPensClass == null
			? (importPensClass = classForName("com.priretec.courier.exchange.ImportPens")) : ImportPens.importPensClass)
					.getName());

	/**
	 * Reads the boolean property RegionModel.AuthorizedRepresentative, which counts as false when
	 * it is unset.
	 */
	public static boolean isAuthorizedRepresentative(){
		return ConfigProp.getDefaultConfig().getProperty("RegionModel.AuthorizedRepresentative", false);
	}

	/**
	 * DOM getAttribute returns an empty string for a missing attribute, so the equalsIgnoreCase
	 * calls below cannot hit null and those flags default to false.
	 */
	public void init(Element element) throws Exception
	{
		importPath = element.getAttribute("importPath");

		periodField = element.getAttribute("periodField");

		if (periodField == null || periodField.length() == 0)
		{
			// default value
			periodField = "PERIOD";
		}

		orgSystemName = element.getAttribute("orgSystemName");
		importTypeStr = element.getAttribute("importType");
		dirNamePattern = element.getAttribute("dirNamePattern");
		moveCorrect = element.getAttribute("moveCorrect").equalsIgnoreCase("true");
		// по умолчанию удаляем
		removeSourceFile = !"false".equalsIgnoreCase(element.getAttribute("removeSourceFile"));

		// Для предотвращения повторного иморта одних и тех же файлов
		checkFileDuplic = element.getAttribute("checkFileDuplic").equalsIgnoreCase("true");
		checkADV10_SZV3 = element.getAttribute("checkADV10_SZV3").equalsIgnoreCase("true");

		// Both lookups run last, after importTypeStr is known, because availiableImportTypes is
		// derived from it.
		docTypes = setDocTypes();
		availiableImportTypes = PensUtil.getAvailiableImportTypes(importTypeStr);
	}

	/**
	 * Subclasses can override this to supply a different type map. The base version returns every
	 * type PensUtil knows.
	 */
	protected Map setDocTypes() throws Exception
	{
		return PensUtil.getAllMapTypeDoc();
	}

	/**
	 * Returns the size of docList, which by the end also holds the main documents added by
	 * addMainDocAndLinks. For example, three imported files under one main document give 4. Every
	 * abort path returns 0.
	 */
	public int importDoc(IProgressIndicator progressIndicator) throws Exception
	{
		ip = progressIndicator;
		File[] listFiles = getImportFiles();
		// An empty selection returns before the progress indicator is touched.
		if (listFiles.length == 0) return 0;
		int countFiles = listFiles.length;

		ip.setProcessedInfo("Импорт данных");
		ip.setSize(countFiles);

		// One parser is reused for all files; setFile points it at the next one before each parse.
		IPensFileParser pfp = getParser();
		List docList = new ArrayList();
		List mainDocTypes = new ArrayList();
		boolean isADV = false;
		for (int i = 0; i < countFiles; i++)
		{
			List attachList = new ArrayList();
			File file = listFiles[i];
			if (file.isDirectory()) continue;

			pfp.setFile(file);
			try
			{
				// A record-structure error discards the documents saved so far and aborts the
				// whole import with the file name.
				pfp.parse();
			} catch (IndexOutOfBoundsException ex)
			{
				deleteDocs(docList);
				throw new Exception("В файле " + file.getName() + " нарушена структура записей !");
			}
			// A null message means the file belongs to the current org. Otherwise everything
			// created so far is deleted and the message is shown.
			String message = checkImportedDocSystemName(pfp.getRegNumber(), file.getName(), pfp.getFileNameTag());
			if (message != null)
			{
				JOptionPane.showMessageDialog(ip.getParentComponent(), message, "Ошибка!", JOptionPane.ERROR_MESSAGE);
				deleteDocs(docList);
				return 0;
			}
			String period = pfp.getPeriod();
			Object[] docTypeObj = (Object[]) docTypes.get(pfp.getTypeSved());

			// When the parser's type has no row, the ЗАПИСКА row is tried instead. A file whose
			// row is missing or whose import type is not allowed is skipped without a message.
			if (docTypeObj == null || docTypeObj.length == 0) docTypeObj = (Object[]) docTypes.get("ЗАПИСКА");
			// тип документа не разрешен для данного вида импорта
			if (docTypeObj == null || docTypeObj.length == 0 || !isImportedDoc((String) docTypeObj[0]))
			{
				continue;
			}

			// The main type is recorded before the mask test, so a file skipped by its mask still
			// takes part in checkMainDocTypes.
			mainDocTypes.add(docTypeObj[3]);

			// "записка" не соответствует маске. не импортируем
			if ((docTypeObj[4]) != null
					&& ((String) docTypeObj[4]).length() > 0
					&& !(PensUtil.isPattern(file.getName().toUpperCase(), (String) docTypeObj[4])))
			{
				continue; ////! just skip file !
			} else
			{
				// When createDoc returns false it has already deleted the earlier documents, so
				// this only has to stop.
				if (!createDoc(docList, attachList, file, period, docTypeObj)) return 0;
				if (docTypeObj[1].equals("PACHADV"))
				{
					isADV = true;
				}
			}
			ip.setProgress(i);
			try
			{
				ip.checkCancelled();
			} catch (EUserCancelled e)
			{
				// Answering No, or closing the prompt, resumes the loop with the next file.
				if (JOptionPane.showConfirmDialog(ip.getParentComponent(),
							"Остановить импорт ?",
							"Образец Учет. Внимание",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE)
						== JOptionPane.YES_OPTION)
				{
					deleteDocs(docList);
					return 0;
				}
			}
		}
		// && binds tighter than ||, so this reads as: flag set and (fewer than two documents or no
		// PACHADV). For example, with the flag on, three documents without a PACHADV fail.
		if (checkADV10_SZV3 && docList.size() < 2 || checkADV10_SZV3 && !isADV)
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Не прошла проверка на комплектность сведений!",
					"Ошибка!",
					JOptionPane.ERROR_MESSAGE);
			deleteDocs(docList);
			return 0;
		}

		if (!checkMainDocTypes(mainDocTypes))
		{
			deleteDocs(docList);
			String message =
					"Попытка импорта разных наборов документов. Проверьте импортируемые файлы.";
			JOptionPane.showMessageDialog(ip.getParentComponent(), message, "Образец Учет. Ошибка", JOptionPane.ERROR_MESSAGE);
			return 0;
		}
		// docList now also contains every main document. mainDoc is the last one created, and its
		// period and type drive checkDocs.
		Doc mainDoc = addMainDocAndLinks(docList, mainDocTypes);
		// Нет ведомостей на обработку
		if (mainDoc == null) return 0;

		List errorDocs = new ArrayList(1);
		if (!checkDocs(docList, errorDocs, mainDoc, ip.getParentComponent()))
		{
			deleteDocs(docList);
			return 0;
		}

		// Runs only after validation, so rejected imports leave no copies behind.
		if (moveCorrect)
		{
			File destDir = getMoveCorrectDir(mainDoc);
			moveCorrectDocs(docList, destDir);
		}
		return docList.size();
	}

	/**
	 * Copies the first attachment of each imported document into destDir under its stored FileName
	 * parameter. A failed copy is logged and collected, but it does not stop the loop or undo the
	 * import. All collected errors are shown together in a single dialog at the end.
	 */
	private void moveCorrectDocs(List docList, File destDir)
	{
		StringBuffer errors = new StringBuffer();
		Iterator it = docList.iterator();
		while (it.hasNext())
		{
			Doc doc = (Doc) it.next();
			// Опись не копируем
			if (doc == null || "OPISSVED".equalsIgnoreCase(doc.getType().getSystemName())) continue;
			DocAttach att = doc.getContent().getAttaches().getAttach(0);
			File file = att.getDataFile();
			String fileName = (String) att.getParam(AttachParam.getParam("FileName"));
			try
			{
				PensUtil.exportFile(file, destDir, fileName);
			} catch (IOException e)
			{
				String msg =
						new StringBuffer("\n").append(new Date(System.currentTimeMillis()))
								.append(" не удалось скопировать файл. Ошибка:")
								.append(e.getMessage())
								.toString();
				Msg.logMessage(msg);
				errors.append(msg);
			}
		}
		if (errors.length() != 0)
		{
			JOptionPane.showMessageDialog(null,
					errors.toString(),
					"В процессе копирования  произошли ошибки",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Builds the folder under the relative "Import" directory. For example, the pattern "{0}" with
	 * org "087-000-1000001" gives Import/087-000-1000001. A Date passed as {1} is formatted in
	 * MessageFormat's default style.
	 */
	private File getMoveCorrectDir(Doc doc)
	{
		Object[] args = new Object[] { LocalOrg.getCurrentOrg().getSystemName(), doc.getRegisterDate() };
		File copyDir = new File("Import", MessageFormat.format(dirNamePattern, args));
		copyDir.mkdirs();
		return copyDir;
	}

	/**
	 * The start folder is the one last saved under importTypeStr, or importPath when none was
	 * saved. A dialog lists that folder's files and returns the user's selection. The selection's
	 * folder is remembered only when it differs as a string from the start path.
	 */
	protected File[] getImportFiles() throws Exception
	{
		String prefix = "Import";
		String path = PensUtil.getConfigProp(importTypeStr, 0, prefix);
		if (path == null) path = importPath;

		File dir = new File(path);
		Window owner = null;
		if (ip == null)
		{
			owner = UITools.getActiveWindow();
		} else
		{
			owner = UITools.getComponentOwner(ip.getParentComponent());
		}
		// Any owner that is not a Frame is cast to Dialog, so the owner window must be one of the
		// two.
		TableFormSelectFile window = ((owner instanceof Frame)
				? new TableFormSelectSomeFiles((Frame) owner, "Импорт файлов " + importTypeStr, dir, importTypeStr)
				: new TableFormSelectSomeFiles((Dialog) owner, "Импорт файлов " + importTypeStr, dir, importTypeStr));

		window.showWindow(dir.listFiles());
		List listFiles = window.getReturnListFiles();

		File[] result = new File[listFiles.size()];
		int i = 0;
		for (Iterator it = listFiles.iterator(); it.hasNext();)
		{
			result[i++] = (File) it.next();
		}
		if (result.length != 0 && result[0] != null && !path.equals(result[0].getParent()))
		{
			PensUtil.setConfigProp(result[0].getParent(), importTypeStr, 0, prefix);
		}
		return result;
	}

	/**
	 * Создает и сохраняет документ для импортируемого файла.
	 *
	 * @return false, если импорт нужно прервать
	 */
	private boolean createDoc(List docList, List attachList, File file, String period, Object[] docTypeObj)
			throws Exception
	{

		// docTypeObj[1] must name a type with a PFRDocumentProperty; otherwise
		// EPFRDocumentPropertyUnknown is thrown before any document is built.
		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType((String) docTypeObj[1]);
		if (prop == null)
		{
			throw new EPFRDocumentPropertyUnknown((String) docTypeObj[1]);
		}
		attachType = prop.getAttachType();
		String docTypeStr = (String) docTypeObj[1];
		DocType docType = DocType.getType(docTypeStr);
		Doc doc = new Doc(docType);
		// The "New" fill group sets default field values before the parsed period overwrites the
		// period field.
		if (FillGroup.isFillGroupExist(docType, "New"))
		{
			FillGroup fill = FillGroup.getFillGroup(docType, "New");
			fill.processDoc(doc.getContent());
		}
		if (period != null && !"".equals(period))
		{
			if (doc.getContent().getFields().have(periodField))
			{
				doc.getContent().getField(periodField).setValue(period);
			}
			// This writes into the shared docTypes row, so the period stays stored there for later
			// files of the same type.
			docTypeObj[5] = period;
		}
		// The document is built but not yet saved, so only the earlier documents in docList need
		// deleting.
		if (attachType == null)
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					new StringBuffer("Файл ").append(file.getName())
							.append(" имеет некорректный формат !")
							.toString(),
					"Образец Учет. Внимание", 2);
			deleteDocs(docList);
			return false;
		}
		// Для предотвращения повторного иморта одних и тех же файлов
		if (checkFileDuplic)
		{
			Map checkrez = checkImportFile(file);

			if (!checkrez.isEmpty())
			{
				String checkfilemess = new StringBuffer()
						.append("Файл с именем ")
						.append(file.getName())
						.append(" импортировался ранее:\n")
						.toString();

				for (Iterator iterator = checkrez.keySet().iterator(); iterator.hasNext();)
				{
					String docId = (String) iterator.next();
					String docInfo = (String) checkrez.get(docId);
					checkfilemess = new StringBuffer()
							.append(checkfilemess)
							.append("ID( ")
							.append(docId)
							.append(" )")
							.append(" : ")
							.append(docInfo)
							.append("\n")
							.toString();
				}

				// Only index 0, "Продолжить", continues. "Отменить" returns 1 and closing the
				// dialog returns -1; both abort and delete.
				int panelValue = JOptionPane.showOptionDialog(ip.getParentComponent(), checkfilemess, "Образец Учет. Внимание", JOptionPane.DEFAULT_OPTION,
						JOptionPane.WARNING_MESSAGE, null, options, options[0]);
				if (panelValue != 0)
				{
					deleteDocs(docList);
					return false;
				}
			}
		}
		addAttach(doc, file, removeSourceFile, "Данные для Пенсионного фонда");
		// docSave shows its own message on failure, so this only rolls back.
		if (!docSave(doc, ip))
		{
			deleteDocs(docList);
			return false;
		}
		docList.add(doc);
		// attachList is new for each file, so each call records one row, for this file's name.
		attachList.add(file.getName());
		setExtendedDocAttributes(doc, attachList);
		return true;
	}

	/**
	 * True when the list is empty or every entry equals the first. For example, ["A","A","B"]
	 * returns false.
	 */
	private boolean checkMainDocTypes(List mainDocTypes)
	{
		if (mainDocTypes.size() == 0) return true;
		String docType = (String) mainDocTypes.get(0);
		for (Iterator it = mainDocTypes.iterator(); it.hasNext();)
		{
			if (!docType.equals(it.next())) return false;
		}
		return true;
	}

	/**
	 * The attachment type comes from the document's own type, not from the attachType field.
	 * Parameters include the file name, the comment and a fresh id from UUIDString.getID. The
	 * attachment is appended to the content's attach list, and the list is then set back on the
	 * content.
	 */
	public void addAttach(Doc doc, File file, boolean removeSource, String comment) throws Exception
	{
		PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(doc.getType().getSystemName());
		if (prop == null)
		{
			throw new EPFRDocumentPropertyUnknown(doc.getType().getSystemName());
		}
		String attachType = prop.getAttachType();
		List attachList = doc.getContent().getAttachList();
		DocAttach docAttach = DocAttach.createDocAttach(attachType);
		docAttach.setRemoveSource(removeSource);
		docAttach.setDataFile(file);
		PensUtil.setPFRAttachParams(docAttach, file.getName(), comment, UUIDString.getID(), (String) null);
		attachList.add(file.getName());

		List list = doc.getContent().getAttachList();
		if (null == list)
		{
			list = new ArrayList();
		}
		list.add(docAttach);
		doc.getContent().setAttachList(list);
	}

	/**
	 * Linear, case-insensitive search. init must have run, or the array is null.
	 */
	private boolean isImportedDoc(String as)
	{
		for (int i = 0; i < availiableImportTypes.length; i++)
			if (availiableImportTypes[i].equalsIgnoreCase(as))
			{
				return true;
			}
		return false;
	}

	/**
	 * Returns null when the file belongs to the current org, otherwise a message for the user.
	 * When the property Import.CheckSystemName is false, every file passes.
	 */
	protected String checkImportedDocSystemName(
		String regNumber,
		String fileName,
		String fileNameTag)
		throws SQLException
	{
		String prefix = "pzapiska";
		String orgSystemName;

		ConfigProp cp = ConfigProp.getDefaultConfig();
		// This runs before the config check, so a malformed pzapiska name fails even when checking
		// is disabled.
		orgSystemName = getOrgSystemName(regNumber, fileName, prefix);
		boolean temp;
		if (!cp.getProperty("Import.CheckSystemName", true))
		{
			return null;
		}

		LocalOrg lo = LocalOrg.getCurrentOrg();

		temp = lo.getSystemName().equals(orgSystemName);

		if (!temp)
		{
			return "Импортируемые документы в файле "
					+ fileName
					+ "\nпринадлежат Страхователю с регистрационным номером "
					+ orgSystemName;
		}

		// Files named with the pzapiska prefix pass on the org match alone.
		if (fileName.startsWith(prefix))
		{
			return null;
		}

		// temp is already true here. The non-short-circuit & requires both the uppercased file
		// name and the uppercased name tag to contain "ORG-" followed by the org name.
		temp =
				temp
						& (fileName.toUpperCase().indexOf("ORG-" + orgSystemName)
								!= -1)
						& (fileNameTag.toUpperCase().indexOf("ORG-" + orgSystemName)
								!= -1);
		if (!temp)
		{
			return "Нарушена структура импортируемого файла "
					+ fileName
					+ "\nПожалуйста, создайте файлы для импорта заново";
		}
		return null;
	}

	/**
	 * For pzapiska files the org number is rebuilt from the name; a name without ".doc" makes
	 * substring throw. For example, "pzapiska8700100000101.doc" takes "87001000001", dropping the
	 * two characters before ".doc". The prefix "0" gives "087001000001", "-0" at position 3 gives
	 * "087-0001000001", and "-" at position 7 gives "087-000-1000001". Other names use regNumber
	 * as is.
	 */
	private String getOrgSystemName(String regNumber, String fileName, String prefix)
	{
		String orgSystemName;
		if (fileName.startsWith(prefix))
		{
			StringBuffer temp =
					new StringBuffer(
							fileName.substring(
									prefix.length(),
									fileName.indexOf(".doc") - 2));
			temp.insert(0, "0");
			temp.insert(3, "-0");
			temp.insert(7, "-");
			orgSystemName = temp.toString();
		} else
		{
			orgSystemName = regNumber;
		}
		return orgSystemName;
	}

	/**
	 * Hook for subclasses; each call returns a new parser.
	 */
	protected IPensFileParser getParser()
	{
		return new PensFileParser();
	}

	/**
	 * Проверка корректности импортируемых документов
	 *
	 * @return boolean
	 */
	protected boolean checkDocs(List docList, List errorDocs, Doc mainDoc, Component parentComponent) throws Exception
	{
		// The year comes from the last main document's period. Empty, null or non-numeric text
		// leaves year as 0. The checks then run in order: same year, year against import type,
		// PACHADV and ZAPISKA counts, and finally the main type's CheckGroup. Each check shows its
		// own message, and on failure the whole list is copied to errorDocs.
		String period = mainDoc.getContent().getField(periodField).getValue();
		int year = 0;
		try
		{
			year = Integer.parseInt(period);
		} catch (NumberFormatException e)
		{
		}

		// DSV and REESTRDSV imports skip the same-period check.
		if (!"DSV".equalsIgnoreCase(importTypeStr) &&
			!"REESTRDSV".equalsIgnoreCase(importTypeStr) &&
			!checkSameYear(year, docList))
		{
			errorDocs.addAll(docList);
			return false;
		}

		if (!checkYearAndImportType(year))
		{
			errorDocs.addAll(docList);
			return false;
		}

		if (!checkAdvZapiska(docList, year))
		{
			errorDocs.addAll(docList);
			return false;
		}

		try
		{
			ProcessResult result =
					CheckGroup.getCheckGroup(mainDoc.getType()).checkDoc(mainDoc.getContent());
			if (!result.hasError())
			{
				return true;
			}

			// Check results go into a read-only 500 by 400 scroll area, so long reports stay
			// readable.
			JTextArea txt = new JTextArea();
			txt.setEditable(false);
			txt.setText(result.getResume() + "\n\nИМПОРТ ДАННЫХ НЕ ПРОИЗВЕДЕН !!!");
			JScrollPane sp = new JScrollPane(txt);
			sp.setPreferredSize(new Dimension(500, 400));
			JOptionPane.showMessageDialog(parentComponent,
					sp,
					"Сообщение об ошибках",
					JOptionPane.WARNING_MESSAGE);
			return false;
		} catch (ECheckFailed ex)
		{
			JOptionPane.showMessageDialog(parentComponent,
					ex.getMessage() + "\n\nИМПОРТ ДАННЫХ НЕ ПРОИЗВЕДЕН !!!",
					"Сообщение об ошибках",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}

	}

	/**
	 * Проверяет, что все документы относятся к одному отчетному периоду.
	 *
	 * @param year
	 *            отчетный год
	 * @param docList
	 * @return true, если отчетные периоды совпадают
	 */
	public boolean checkSameYear(int year, List docList)
	{
		// Compares the text of year with each document's period field exactly. A year of 0 from an
		// unparsable period therefore fails unless a field holds "0". Null entries are logged and
		// skipped. docList already includes the main documents, whose period was copied from a
		// member.
		String str = String.valueOf(year);
		Msg.logMessage("\nПроверка, что в посылке у всех док-тов одинаковый отчетный период");

		for (Iterator it = docList.iterator(); it.hasNext();)
		{
			Doc doc = (Doc) it.next();
			if (doc == null)
			{
				Msg.logMessage(
						"\nНе удалось получить документ. Поле не проверено!");
				continue;
			} else
			{
				if (!str.equals(doc.getContent().getField(periodField).getValue()))
				{
					Msg.logMessage(
							"поле отчетный период различно. Проверка не прошла");
					JOptionPane.showMessageDialog(ip.getParentComponent(),
							"У импортируемых документов различные отчетные периоды. \n"
									+ "Проверьте, пожалуйста, содержимое папки импорта.");
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Проверяет, что в посылке не более одной пачки АДВ и не более одной записки,
	 * а для периодов после 2001 года наличие пачки АДВ.
	 *
	 * @param docList
	 * @param year
	 *            отчетный год
	 * @return true, если проверка прошла
	 */
	public boolean checkAdvZapiska(List docList, int year)
	{
		// Type names are compared ignoring case. A second PACHADV or a second ZAPISKA fails at
		// once. A missing PACHADV fails only for years after 2001, so 2001, earlier years and 0
		// pass without one.
		boolean findADV = false;
		boolean findZapiska = false;
		for (Iterator it = docList.iterator(); it.hasNext();)
		{
			Doc doc = (Doc) it.next();
			String docType = doc.getType().getSystemName();
			if (docType.equalsIgnoreCase("PACHADV"))
			{
				if (findADV)
				{
					JOptionPane.showMessageDialog(ip.getParentComponent(),
							"Попытка импорта более одной пачки АДВ! Проверьте содержимое каталога импорта.");
					return false;
				}
				findADV = true;
			}
			if (docType.equalsIgnoreCase("ZAPISKA"))
			{
				if (findZapiska)
				{
					JOptionPane.showMessageDialog(ip.getParentComponent(),
							"Попытка импорта более одного файла с приложением к сведениям! Проверьте содержимое каталога импорта.");
					return false;
				}
				findZapiska = true;
			}
		}
		if (!findADV && (year > 2001))
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Не обнаружено файла с ведомостью. Импорт не произведен.");
			return false;
		}
		return true;
	}

	/**
	 * Проверяет соответствие отчетного года виду импорта.
	 *
	 * @return false, если год не заполнен или не подходит для вида импорта
	 */
	public boolean checkYearAndImportType(int year)
	{
		// Branches are tested in order. Every type except DSV and REESTRDSV rejects year 0. SZV1
		// needs 2000 or earlier, SZV3+ADV10 needs exactly 2001, and any other type except DSV or
		// REESTRDSV needs 2002 or later. For example, SZV1 with 2003 fails at the second branch.
		if (!"DSV".equalsIgnoreCase(importTypeStr)
				&& !"REESTRDSV".equalsIgnoreCase(importTypeStr)
				&& year == 0)
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(), "Не заполнено поле \"Отчетный период\". Импорт не произведен.");
			return false;
		} else if ("SZV1".equalsIgnoreCase(importTypeStr)
				&& (year > 2000))
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Попытка импорта сведений по формам до 2000 года с данными "
							+ year
							+ " года");
			return false;
		} else if ("SZV3+ADV10".equalsIgnoreCase(importTypeStr) && year != 2001)
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Попытка импорта сведений по формам 2001 года с данными "
							+ year
							+ " года");
			return false;
		} else if (!"DSV".equalsIgnoreCase(importTypeStr)
				&& !"REESTRDSV".equalsIgnoreCase(importTypeStr)
				&& !"SZV1".equalsIgnoreCase(importTypeStr)
				&& !"SZV3+ADV10".equalsIgnoreCase(importTypeStr)
				&& (year < 2002))
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"Попытка импорта сведений по формам после 2002 года с данными "
							+ year
							+ " года");
			return false;
		}

		return true;
	}

	/**
	 * Присваивает документам каждой группы следующий номер пачки (поле NUMBERPACHAGE).
	 */
	protected void addNumberPack(Map docsMap) throws Exception
	{
		// Each list must be non-empty. Its first document's period must parse as an integer, and
		// that document supplies the year and owning org for the next VEDUPL number. Every
		// document in the group that has a NUMBERPACHAGE field gets the same number and is saved.
		Iterator it = docsMap.keySet().iterator();
		while (it.hasNext())
		{
			String key = (String) it.next();
			List docs = (List) docsMap.get(key);
			Doc firstDoc = (Doc) docs.get(0);
			int number =
					PensUtil.getNextNumberWithYear(
							Integer.parseInt(firstDoc.getField(periodField).getValue()),
							firstDoc.getOrgOwned(),
							DocType.getType("VEDUPL"),
							true);
			for (Iterator docIt = docs.iterator(); docIt.hasNext();)
			{
				Doc doc = (Doc) docIt.next();
				if (doc.getContent().getFields().have("NUMBERPACHAGE"))
				{
					doc.getField("NUMBERPACHAGE").setValue(Integer.toString(number));
					doc.save();
				}
			}
		}
	}

	// откат импорта
	protected void deleteDocs(List docList) throws Exception
	{
		// Deletes in list order, including any main documents already appended. The first
		// exception stops the loop and propagates.
		for (Iterator docIt = docList.iterator(); docIt.hasNext();)
		{
			Doc doc = (Doc) docIt.next();
			doc.delete();
		}
	}

	/**
	 * Подсчитывает пачки в файлах папки импорта
	 *
	 * @return кол-во файлов папки импорта, являющихся пачками
	 */
	protected int checkDublVedUpl(File dir) throws Exception
	{
		// dir must be an existing directory, or listFiles returns null. Subdirectories are
		// skipped. A parse structure error is rethrown with the file name as its message.
		int retValue = 0;
		File[] files = dir.listFiles();
		IPensFileParser pfp = getParser();
		int countFiles = files.length;
		for (int i = 0; i < countFiles; i++)
		{
			File file = files[i];
			if (file.isDirectory()) continue;

			pfp.setFile(file);
			try
			{
				pfp.parse();
			} catch (IndexOutOfBoundsException ex)
			{
				throw new IndexOutOfBoundsException(file.getName());
			}
			if (pfp.isPack())
			{
				retValue++;
			}
		}

		return retValue;
	}

	/**
	 * Добавляет основной документ и связывает импортированные документы с ним через ссылочные реквизиты
	 */
	protected Doc addMainDocAndLinks(List docList, List docTypes) throws Exception
	{
		// Each document is linked to the current main document, saved and marked as imported. It
		// is then wrapped as an "xml" PFRDocumentOut and added to the open packet, if any. docType
		// tracks the DocPackage label: PACHADV gives "АДВ" unless "СЗВ" is already set, PACHIS
		// gives "СЗВ", REESTRDSV gives "ДСВ-3" and ZUplDSV gives "ДСВ-1". For example, [PACHIS,
		// PACHADV] keeps "СЗВ" and yields one main document. The last main document created is
		// returned.
		String docType = "";
		if (docList.size() == 0 || docTypes.size() == 0)
		{
			JOptionPane.showMessageDialog(ip.getParentComponent(),
					"В папке не обнаружено документов импортируемого типа, либо данные принадлежат другому страхователю");
			return null;
		}
		Doc mainDoc = new Doc(DocType.getDocTypeBySystemName((String) docTypes.get(0)));
		Doc newDoc = null;
		Doc prevDoc = null;
		PFRPacketOut packet = new PFRPacketOut();
		List newList = new ArrayList(1);
		for (Iterator it = docList.iterator(); it.hasNext();)
		{
			newDoc = (Doc) it.next();
			boolean createNewPacket = false;

			String docTypeSystemName = newDoc.getType().getSystemName();
			if (docTypeSystemName.equalsIgnoreCase("PACHADV") && !docType.equals("СЗВ"))
			{
				docType = "АДВ";
			}
			if (docTypeSystemName.equalsIgnoreCase("PACHIS"))
			{
				docType = "СЗВ";
			}

			// Each REESTRDSV starts its own packet and main document, which is saved right after
			// this document. An open packet of the documents before it is saved first. The packet
			// is then set to null, so the documents that follow join no packet until the next
			// REESTRDSV.
			if (docTypeSystemName.equalsIgnoreCase("REESTRDSV"))
			{
				if (packet != null && prevDoc != null)
				{
					saveMainDoc(mainDoc, packet, prevDoc, docType);
					newList.add(mainDoc);
				}
				createNewPacket = true;
				packet = new PFRPacketOut();
				mainDoc = new Doc(DocType.getDocTypeBySystemName((String) docTypes.get(0)));
				docType = "ДСВ-3";
			}

			if (docTypeSystemName.equalsIgnoreCase("ZUplDSV"))
			{
				docType = "ДСВ-1";
			}

			// A document equal to the current main document is not linked to itself.
			if (mainDoc.equals(newDoc)) continue;
			PensUtil.createLink(mainDoc, newDoc);
			// Сохраняем документ
			newDoc.save();
			// специальные действия, однократные установки
			newDoc.setImported(true);
			newDoc.setDefaultDestinations();
			// Добавляем в пакет
			PFRDocumentOut pfrDoc = new PFRDocumentOut(newDoc, "xml");
			if (newDoc.getType().getSystemName().equalsIgnoreCase("ZAPISKA"))
			{
				// ZAPISKA documents go into the packet flagged as attachments.
				pfrDoc.setAttachment(true);
			}
			if (packet != null)
			{
				packet.addDocument(pfrDoc);
			}

			if (createNewPacket)
			{
				saveMainDoc(mainDoc, packet, newDoc, docType);
				newList.add(mainDoc);
				packet = null;
			}
			prevDoc = newDoc;
		}
		// The packet still open after the loop is saved with the last document as the period
		// source. After a REESTRDSV, packet is null, so nothing more is saved.
		if (packet != null)
		{
			saveMainDoc(mainDoc, packet, newDoc, docType);
			newList.add(mainDoc);
		}
		// Добавляем основные документы в список импортированных
		docList.addAll(newList);
		return mainDoc;
	}

	/**
	 * The main document is saved once before the listing is generated from the packet. It is saved
	 * again after the listing is attached, with its source file marked for removal.
	 */
	private void saveMainDoc(Doc mainDoc, PFRPacketOut packet, Doc newDoc, String docType) throws Exception
	{
		if (newDoc != null && newDoc.getContent() != null)
		{
			// Uses the configured periodField on both documents.
			mainDoc.getContent().getField(periodField).setValue(newDoc.getContent().getField(periodField).getValue());
			mainDoc.getContent().getField("DocPackage").setValue(docType);
		}

		mainDoc.save();
		mainDoc.setDefaultDestinations();
		// Генерируем опись сведений.
		File file = PensUtil.getOpisSved(mainDoc, packet);
		// Присоединяем опись
		addAttach(mainDoc, file, true, "описаниеСведений");
		mainDoc.save();
	}

	/**
	 * One INSERT per name, each statement closed in finally. A failure is printed to standard
	 * output and the loop goes on, so it never aborts the import.
	 */
	protected void setExtendedDocAttributes(Doc doc, List attachs)
	{
		for (int i = 0; i < attachs.size(); i++)
		{
			logger.fine((String) attachs.get(i));
			PreparedStatement stmt = null;
			String query = ATTR_QUERY_INSERT_EXTENDED_DOC_ATTRIBUTES;
			logger.info("SQL(insert): " + query);
			try
			{
				try
				{
					stmt = db.prepareStatement(query);
					stmt.setInt(1, doc.getDBID());
					stmt.setString(2, (String) attachs.get(i));
					stmt.executeUpdate();
				} finally
				{
					if (stmt != null)
					{
						stmt.close();
						stmt = null;
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Returns a map from DocID to a line built from the type name, the creation date as dd.MM.yyyy
	 * (empty when null), the state and the folder. Query errors are printed and give a partial or
	 * empty map, which createDoc treats as no earlier import. Rows sharing a DocID overwrite one
	 * another.
	 */
	protected Map checkImportFile(File file)
	{
		Map checkrez = new HashMap();
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String query = new StringBuffer()
				.append(
						"SELECT ExtendedDocAttributes.DocId, ExtendedDocAttributes.FileName, Doc.State, DocType.DisplayName, State.Name, Doc.CreateDate, Folder.Name AS FolderName")
				.append(" FROM ExtendedDocAttributes, Doc, DocType, State, Folder")
				.append(" WHERE ExtendedDocAttributes.FileName=?")
				.append(" AND Doc.ID=ExtendedDocAttributes.DocID AND ")
				.append("DocType.ID=Doc.DocType AND ")
				.append("State.Id=Doc.State AND ")
				.append("Folder.Id=Doc.Folder")
				.toString();
		logger.info(new StringBuffer().append("SQL(select): ").append(query).toString());
		try
		{
			try
			{
				stmt = db.prepareStatement(query);
				stmt.setString(1, file.getName());
				rs = stmt.executeQuery();
				while (rs.next())
				{
					Date createDate = rs.getDate("CreateDate");
					checkrez.put(
							rs.getString("DocID"),
							new StringBuffer()
									.append(rs.getString("DisplayName").trim())
									.append(
											", Дата создания: ")
									.append(createDate == null ? "" :
											new SimpleDateFormat(
													"dd.MM.yyyy").format(
													createDate))
									.append(
											", Статус: ")
									.append(
											rs.getString("Name"))
									.append(
											", Папка: ")
									.append(
											rs.getString("FolderName"))
									.toString());
				}
			} finally
			{
				if (stmt != null)
				{
					stmt.close();
				}
			}
		} catch (Exception ex)
		{
			ex.printStackTrace(System.out);
		}

		return checkrez;
	}

	/**
	 * Сохраняет документ
	 *
	 * @param doc
	 *            документ
	 * @return boolean признак удачного сохранения
	 */
	protected boolean docSave(Doc doc, IProgressIndicator progressIndicator)
	{
		// Uses the current org when orgSystemName is empty or no indicator is given; otherwise it
		// looks the org up by system name. The org is cast to LocalOrg to get its default folder.
		// The document is then saved, registered in the cache and marked imported, and it gets
		// default destinations only if it has none. Any exception becomes a warning and a false
		// result.
		try
		{
			Org org;
			if (orgSystemName == null
					|| orgSystemName.length() == 0
					|| progressIndicator == null)
			{
				org = LocalOrg.getCurrentOrg();
			} else
			{
				org = LocalOrg.getLocalOrgBySystemName(orgSystemName);
			}
			logger.fine(new StringBuffer().append("org:").append(org).toString());

			Folder folder = ((LocalOrg) org).getDefaultFolder();
			doc.setOrg(org);
			doc.setFolder(folder);

			doc.save();
			DocumentFactory docFactory = DocumentFactory.getInstance();
			docFactory.registerDocumentInCache(doc);

			// специальные действия, однократные установки
			doc.setImported(true);
			if (doc.getDestinations().size() == 0)
			{
				doc.setDefaultDestinations();
			}
			return true;
		} catch (Exception ex)
		{
			importMessage(
					ex.toString(),
					"Ошибка при сохранении документа:",
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	/**
	 * Shows the message in a dialog when the progress indicator has a parent component.
	 */
	protected void importMessage(String message, String title, int errorLevel)
	{
		// A message with no parent component is dropped without any output. ip itself must be set.
		if (ip.getParentComponent() != null)
		{
			JOptionPane.showMessageDialog(
					ip.getParentComponent(),
					message,
					title,
					errorLevel);
		}
	}

	/**
	 * Hook for subclasses; here every parser passes.
	 */
	protected boolean checkDocCount(IPensFileParser pfp) throws Exception
	{
		return true;
	}

	/**
	 * Turns the checked ClassNotFoundException into an error, so the call can run inside a static
	 * field initializer.
	 */
	static Class classForName(String className)
	{
		try
		{
			return Class.forName(className);
		} catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Choices for the repeat-import dialog in createDoc, where index 0 continues.
	 */
	public Object[] options = {"Продолжить", "Отменить"};
	/**
	 * Shared system database used by both the insert and the repeat-import query.
	 */
	static final DBMS db = DBMS.getSystemDBMS();
	static Class importPensClass;
}
