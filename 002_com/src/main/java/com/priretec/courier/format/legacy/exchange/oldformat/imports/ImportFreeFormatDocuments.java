/*
 * Imports files chosen in a file dialog as documents of one configured type, creating one document
 * per file with that file as its attachment. init must run first: it reads the document type and
 * the attach-type masks. The masks both fill the dialog's filters and map a file extension to an
 * attachment type. Each document is saved before its default destinations are set, and progress
 * advances once per file.
 */
package com.priretec.courier.format.legacy.exchange.oldformat.imports;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.courier.deploy.nalog.exchange.SelectFiles;

/**
 * Импорт неформализованных документов в старом формате: каждый выбранный файл - один документ
 * типа doctype с файлом вложением (тип вложения - по окончанию имени файла, элементы attach-type),
 * адреса по умолчанию; файл-источник удаляется.
 */
public class ImportFreeFormatDocuments {
	/**
	 * Attachment type used when a file has no extension, or when its extension maps to no type or
	 * to an empty type.
	 */
	private static final String UNKNOWN_ATTACHE_TYPE = "MNSНеизвестный формат";
	private String docType;
	private final Map<String, String> attachTypes = new HashMap<String, String>();
	private String[] masks = new String[0];
	private String[] names = new String[0];

	public void init(Element xnode) {
		docType = xnode.getAttribute("doctype");
		NodeList xlist = xnode.getElementsByTagName("attach-type");
		masks = new String[xlist.getLength()];
		names = new String[masks.length];
		for (int i = 0; i < masks.length; i++) {
			Element xf = (Element) xlist.item(i);
			masks[i] = xf.getAttribute("mask");
			names[i] = xf.getAttribute("name");
			// Keys are the lowercased mask text, while importDoc looks up the file's suffix from
			// its last dot. So report.PDF finds an entry only when a mask is written as .pdf.
			attachTypes.put(masks[i].toLowerCase(), xf.getAttribute("type"));
		}
	}

	public int importDoc(IProgressIndicator pi, String importPath) throws Exception {
		SelectFiles selectFiles = new SelectFiles(pi.getParentComponent());
		selectFiles.init(importPath, masks, names);
		// Runs the dialog on the Swing event thread and waits until it finishes. A null file list
		// means nothing was chosen, and the method returns 0.
		SwingUtilities.invokeAndWait(selectFiles);
		if (selectFiles.flist == null)
			return 0;
		pi.setSize(selectFiles.flist.length);
		DocType type = Session.getCoreManager().getDocTypeManager().getType(docType);
		int count = 0;
		for (File file : selectFiles.flist) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			String attachType = dot < 0 ? null : attachTypes.get(name.substring(dot).toLowerCase());
			DocAttach attach = MNSUtils.getDocAttach(attachType == null || attachType.length() == 0 ? UNKNOWN_ATTACHE_TYPE : attachType, true);
			attach.setDataFile(file);
			attach.setRemoveSource(true);
			attach.getData().setTextParam(AttachParams.FileName, name);

			Doc doc = DocumentFactory.getInstance().createDocument(type);
			doc.setOrg(Session.getSession().getCurrentOrg());
			doc.setName(type.getName());
			doc.getContent().getAttaches().addAttach(attach);
			DocumentFactory.getInstance().saveDocument(doc);
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doc);
			pi.setProgress(++count);
		}
		return count;
	}
}
