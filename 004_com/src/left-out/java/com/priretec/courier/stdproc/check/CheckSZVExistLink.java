/*
 * Checks that the linked documents of a package include at least one attachment whose parsed
 * information type is one of four listed codes. checkDoc walks the link list and resolves each
 * linked document. It keeps only documents whose type PensUtil reports as having subtypes, and
 * parses their attachments with the parser that getParser picks. The first matching code ends both
 * loops; if none is found the check fails.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.io.IOException;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

/**
 * проверка на наличие в пакете СЗВ и АДВ
 */
public class CheckSZVExistLink extends AbstractCheckProc {
	/**
	 * Конструктор
	 */
	public CheckSZVExistLink() {
		super("Проверка наличия в посылки СЗВ и АДВ");
	}

	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {

		// Set from inside the attachment loop; the break there leaves only that inner loop, so the
		// outer loop tests this flag to stop as well.
		boolean isSZV = false;
		for (Object obj : dc.getLinkList()) {
			Doc doc = null;
			Link link = (Link) obj;
			try {
				doc = link.getLinkDoc();
			} catch (Exception e) {
				fail(dc, "Ошибка получения связанного документа !");
			}
			String subType = null;
			if (doc != null && PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {
				for (DocAttach da : doc.getContent().getAttaches()) {
					// Attachments of base type PFRNotSign are never parsed or compared.
					if (da.getAttachType().getBaseSystemName().equals("PFRNotSign"))
						continue;
					File file = null;
					try {
						file = CommonUtils.getAttachDataFile(da);
					} catch (Exception e) {
						throw new ECheckFailed(e);
					}

					IPensFileParser pfp = null;
					try {
						pfp = getParser(file);
						pfp.parse();
					} catch (Exception e) {
						fail(dc, "Ошибка при проверке файла !");

					}
					subType = pfp.getTypeSved();
					// The comparison ignores case, so a lower-case form of any of these four codes
					// also counts as a match.
					if (subType.equalsIgnoreCase("ИН41")
							|| subType.equalsIgnoreCase("ИН42")
							|| subType.equalsIgnoreCase("ИС_СЗВ-4-1")
							|| subType.equalsIgnoreCase("ИС_СЗВ-4-2")) {
						isSZV = true;
						break;
					}
				}
			}
			if (isSZV)
				break;
		}
		if (!isSZV)
			fail(dc, "");
	}
	
	/**
	 * создание парсера
	 * @param file - файл для парсинга
	 * @return парсер
	 * @throws IOException В случае неудачи
	 */
	private IPensFileParser getParser(File file) throws IOException {
		// Files that PensUtil recognises as XML get the XML parser, and any other file gets the
		// plain one.
		if (PensUtil.isXML(file))
			return new PensFileParserXML(file);
		else
			return new PensFileParser(file);
	}

}
