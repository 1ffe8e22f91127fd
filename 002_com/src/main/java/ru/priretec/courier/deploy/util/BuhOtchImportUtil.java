/*
 * Streams the report XML once and looks at every attribute of every element. Each attribute whose
 * local name starts with ИмяФайл names a file in the import folder, and each such file that exists
 * is added to the document as an MNS attachment. The document is saved once at the end, and only
 * if something was attached.
 */
package ru.priretec.courier.deploy.util;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.util.MNSUtils;

import java.io.File;
import java.io.FileInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

/**
 * Приложения бухгалтерской отчетности: файлы, имена которых отчет называет в атрибутах ИмяФайл...,
 * берутся из папки импорта и присоединяются к документу отчета вложениями типа MNS; отсутствующие
 * в папке пропускаются.
 */
public class BuhOtchImportUtil {
	private final String importPath;
	private final File reportFile;
	private final Doc doc;

	public BuhOtchImportUtil(String importPath, File reportFile, Doc doc) {
		this.importPath = importPath;
		this.reportFile = reportFile;
		this.doc = doc;
	}

	/**
	 * При импорте отчета.
	 */
	public void execute() throws Exception {
		attach();
	}

	/**
	 * Присоединяет найденные приложения и сохраняет документ; число присоединенных.
	 */
	public int attach() throws Exception {
		int count = 0;
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// External entities are switched off, so the parser does not resolve entity references to
		// outside resources while reading the report.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		FileInputStream in = new FileInputStream(reportFile);
		try {
			XMLStreamReader reader = factory.createXMLStreamReader(in);
			while (reader.hasNext()) {
				if (reader.next() != XMLStreamConstants.START_ELEMENT)
					continue;
				for (int i = 0; i < reader.getAttributeCount(); i++) {
					if (!reader.getAttributeLocalName(i).startsWith("ИмяФайл"))
						continue;
					// Surrounding spaces are trimmed from the attribute value, which is then
					// resolved against importPath and not against the report's own folder.
					File enclosure = new File(importPath, reader.getAttributeValue(i).trim());
					// Names with no matching file, and names that point to a directory, are
					// skipped without an error. If the same name appears in two attributes, the
					// file is attached twice.
					if (!enclosure.isFile())
						continue;
					DocAttach attach = MNSUtils.getDocAttach("MNS", true);
					attach.setDataFile(enclosure);
					// The file in the import folder is left in place after it is attached.
					attach.setRemoveSource(false);
					attach.getData().setTextParam(AttachParams.FileName, enclosure.getName());
					doc.getContent().getAttaches().addAttach(attach);
					count++;
				}
			}
			// The reader is closed on the normal path only, while the underlying stream is closed
			// in finally even if parsing throws.
			reader.close();
		} finally {
			in.close();
		}
		// With zero matches no save happens, and the method returns 0.
		if (count > 0)
			DocumentFactory.getInstance().saveDocument(doc);
		return count;
	}
}
