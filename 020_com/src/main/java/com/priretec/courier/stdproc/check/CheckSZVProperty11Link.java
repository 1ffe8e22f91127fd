package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

/**
 * Класс CheckSZVProperty11Link является в Courier'е процедурой для проверки привязанных  
 * к отчетному пакету пакетов СЗВ/ПАЧиС на идентичность реквизита 11 файла, при условии, 
 * что документ имеет вложение типа СЗВ/ПАЧиС.  
 *
 */
public class CheckSZVProperty11Link extends AbstractCheckProc{
	
	/**
	 * Массив, содержащий допустимые значения реквизита 11 файла
	 */
	private static final String[] type = 
	{"ИСХОДНАЯ",
		"ПЕНСИОННАЯ",
		"ОТМЕНЯЮЩАЯ",
		"КОРРЕКТИРУЮЩАЯ"};

	/**
	 * Конструктор для установки обязательных имени и описания
	 */
	public CheckSZVProperty11Link() {
		super("Проверка связанных документов на идентичность реквизита №11");
	}

	public void init(Element xnode) {
		super.init(xnode);
		// пока нет инициализируемых в params значений
	}

	/**
	 * Collects the type value of every attachment of linked PACHIS documents whose type name
	 * PensUtil also accepts. PFRNotSignAttach entries are skipped, and verify sees the values in
	 * link and attachment order.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		List prop = new ArrayList();
		Iterator it = dc.getLinkList().iterator();
		while (it.hasNext()) { //цикл по всем связанным документам основного (отчетного пакета)
			Link link = (Link) it.next();
			Doc doc = null;
			try {
				doc = link.getLinkDoc();
			} catch (Exception e) {
				fail(dc, "Ошибка получения связанного документа !");
			}
			//находим по идентификатору наш документ
			if (doc !=null && ("PACHIS".equalsIgnoreCase(doc.getType().getSystemName())) 
					&& PensUtil.isExistSubTypeDoc(doc.getType().getSystemName()) ) {		
				//ищем в нашем документе аттач
				Iterator iter = doc.getContent().getAttaches().iterator();
				while (iter.hasNext()) {
					DocAttach da = (DocAttach) iter.next();
					if (da instanceof PFRNotSignAttach) continue;
					File file = da.getDataFile();
					IPensFileParser parser = null;
					try {
						parser = PensUtil.getParser(file);
						parser.parse();
					} catch (Exception ex) {
						fail(dc, new StringBuffer("Ошибка при разборе файла ")
							.append((String)da.getParam(AttachParam.getParam("FileName")))
							.toString());
					}
					prop.add(parser.getTypeSZV());
				}
			}
		}
		verify(prop, dc);
	}

	/**
	 * Проверяет, что все значения совпадают с первым и являются допустимыми.
	 */
	protected void verify(List prop, DocContent dc) throws ECheckFailed {
		// The first value is the reference for all the others. An empty list skips the loop, so a
		// package with no matching attachments passes.
		String saveValue = "";
		if (prop.size() > 0)
			saveValue = (String)prop.get(0);
		for (Iterator i = prop.iterator(); i.hasNext();) {
			String value = (String)i.next();
				// A value passes when it equals the first and is one of the values in type. Two
				// nulls also pass, so a list of nulls gets through without the type check.
				if (!( (value == saveValue && value == null) ||
						(value != null && value.equals(saveValue) && verifyType(value)) ) ) {
					fail(dc,"");
				}
		}
	}
	
	/**
	 * Проверяет, входит ли значение в список допустимых значений реквизита 11.
	 */
	protected boolean verifyType(String value) {
		boolean ok = false;
		// Exact, case-sensitive match against the four allowed values, so null never matches.
		for (int i = 0, t = type.length; i < t; i++) {
			if (type[i].equals(value)) {
				ok = true;
				break;
			}
		}
		return ok;
	}

}
