/*
 * Imports voluntary-contribution application files from a fixed folder, creating and saving one
 * document with the file attached for each matching file. init fills the configuration fields
 * without calling the parent init. importDoc then groups saved documents by a key taken from the
 * type map, and addNumberPack gives each group a single package number. Files of any other record
 * type are skipped.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

public class ImportPensDSVXML extends ImportPensXML {

	private static final String ZAYAVLINIE_DSV = "ЗАЯВЛЕНИЕ_О_ДОБРОВОЛЬНОМ_ВСТУПЛЕНИИ_В_ПРАВООТНОШЕНИЯ_В_ЦЕЛЯХ_УПЛАТЫ_ДСВ";
	private static final String ATTR_COMMENT_FOR_FILENAME = "Данные для Пенсионного фонда";

	/**
	 * Unlike the parent, init does not call super.init; periodField defaults to PERIOD when the
	 * attribute is empty.
	 */
	public void init(Element element) throws Exception {
		importPath = element.getAttribute("importPath");
		periodField = element.getAttribute("periodField");
		if (periodField == null || periodField.length() == 0) {
			periodField = "PERIOD";
		}
		orgSystemName = element.getAttribute("orgSystemName");
		docTypes = setDocTypes();
	}

	public int importDoc(IProgressIndicator pi) throws Exception {
		// Stored in the ip field, which the rest of the import reads.
		this.ip = pi;
		int retValue = 0;
		File dir = new File(importPath);
		// A missing import folder imports nothing and shows no message.
		if (!dir.isDirectory()) {
			return 0;
		}
		File[] listFiles = dir.listFiles();
		int countFiles = listFiles.length;

		ip.setProcessedInfo("Импорт данных");
		ip.setSize(countFiles);
		IPensFileParser pfp = getParser();
		Map docsMap = new HashMap<>();

		for (int i = 0; i < countFiles; i++) {
			List attachList = new ArrayList<>();
			File file = listFiles[i];
			if (file.isDirectory()) {
				continue;
			}
			pfp.setFile(file);
			// An index error from a broken record layout is rethrown with the file name.
			try {
				pfp.parse();
			} catch (IndexOutOfBoundsException ex) {
				throw new Exception("В файле " + file.getName() + " нарушена структура записей !");
			}

			if (!pfp.getTypeSved().equalsIgnoreCase(ZAYAVLINIE_DSV)) {
				ip.setProgress(i);
				continue;
			}
			// check DocSystemName
			String message = checkImportedDocSystemName(pfp.getRegNumber(), file.getName(), pfp.getFileNameTag());
			// A failed system-name check stops the loop, yet documents saved so far still get
			// package numbers below.
			if (message != null) {
				JOptionPane.showMessageDialog(ip.getParentComponent(), message, "Ошибка!", JOptionPane.ERROR_MESSAGE);

				break;
			}
			// Type map entries are arrays of doc type system name, attachment type and an optional
			// group key; the empty-string entry is the fallback.
			Object[] docTypeObj = (Object[]) docTypes.get(pfp.getTypeSved());
			if (docTypeObj == null || docTypeObj.length == 0) {
				docTypeObj = (Object[]) docTypes.get("");
			}

			if (docTypeObj == null || docTypeObj.length == 0) {
				continue;
			}
			attachType = (String) docTypeObj[1];
			String docTypeStr = (String) docTypeObj[0];

			DocType docType = DocType.getDocTypeBySystemName(docTypeStr);
			Doc doc = new Doc(docType);
			// раскладываем по заполнения новому
			if (FillGroup.isFillGroupExist(docType, "New")) {
				FillGroup fill = FillGroup.getFillGroup(docType, "New");
				fill.processDoc(doc.getContent());
			}

			// Returns 0 at once, so documents already saved in this run get no package number.
			if (attachType == null) {
				JOptionPane.showMessageDialog(ip.getParentComponent(),
						"Файл " + file.getName() + " имеет некорректный формат !",
						"Комита Отчет JE. Внимание", JOptionPane.WARNING_MESSAGE);
				return 0;
			}
			DocAttach docAttach = DocAttach.createDocAttach(attachType);
			docAttach.setRemoveSource(removeSourceFile);
			docAttach.setDataFile(file);
			PensUtil.setPFRAttachParams(docAttach, file.getName(), ATTR_COMMENT_FOR_FILENAME, null, (String) null);
			attachList.add(file.getName());
			List list = doc.getContent().getAttachList();
			if (list == null) {
				list = new ArrayList<DocAttach>();
			}
			list.add(docAttach);
			doc.getContent().setAttachList(list);

			// A failed save also returns 0 without numbering earlier documents.
			if (!docSave(doc, ip)) {
				return 0;
			}

			// Documents are grouped by the group key when present, else by doc type name; e.g. two
			// types sharing one group key land in one list and share a number.
			if (docTypeObj[2] == null) {
				List docList = (List) docsMap.get((String) docTypeObj[0]);
				if (docList == null) {
					docList = new ArrayList<>();
				}
				docList.add(doc);
				docsMap.put(docTypeObj[0], docList);
			} else {
				List docList = (List) docsMap.get((String) docTypeObj[2]);
				if (docList == null) {
					docList = new ArrayList<>();
				}
				docList.add(doc);
				docsMap.put(docTypeObj[2], docList);
			}

			setExtendedDocAttributes(doc, attachList);

			ip.setProgress(i);
			retValue++;

			// On cancel the user confirms; answering No continues with the next file.
			ip.checkCancelled();
			if (ip.isCancelled()) {
				int res = JOptionPane.showConfirmDialog(ip.getParentComponent(), "Остановить импорт ?", "Внимание",
						JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (res == JOptionPane.YES_OPTION) {
					break;
				}
			}
		}

		// соберем пачки
		addNumberPack(docsMap);

		return retValue;
	}

	/**
	 * Each list is non-empty, since importDoc adds a document whenever it creates one. One number
	 * per list is drawn for the current calendar year, not the period, using the first document's
	 * organisation and type. Only documents with a NUMBERPACHAGE field are updated and saved
	 * again.
	 */
	protected void addNumberPack(Map docsMap) throws Exception {
		Iterator it = docsMap.keySet().iterator();
		while (it.hasNext()) {
			String key = (String) it.next();
			List docs = (List) docsMap.get(key);
			Doc _doc = (Doc) docs.get(0);
			Iterator docIt;
			int number = PensUtil.getNextNumberWithYear(Calendar.getInstance().get(Calendar.YEAR),
					_doc.getOrgOwned(), _doc.getType(), true);
			docIt = docs.iterator();
			while (docIt.hasNext()) {
				Doc doc = (Doc) docIt.next();
				if (doc.getContent().getFields().have("NUMBERPACHAGE")) {
					doc.getField("NUMBERPACHAGE").setValue(Integer.toString(number));
					doc.save();
				}
			}
		}
	}
}
