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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.PensFileParser;

/**
 * Класс CheckSZVProperty12Link является в Courier'е процедурой для проверки привязанных  
 * к отчетному пакету пакетов СЗВ/ПАЧиС на идентичность реквизита 12 файла, при условии, 
 * что книга в подшивке имеет тип ИСХД, причем, если в книге тип отличен от ИСХД, не идет поиск
 * всего пакета. 
 *
 */
public class CheckSZVProperty12Link extends AbstractCheckProc {

	/**
	 * Строковая константа ИСХД сообщает о нахождении проверяемого тега файла.
	 */
	private final String ATTR_TYPE = "ИСХД";
	
	/**
	 * Конструктор для установки обязательных имени и описания
	 */
	public CheckSZVProperty12Link() {
		super("Проверка связанных документов на идентичность реквизита №12");
	}

	public void init(Element xnode) {
		super.init(xnode);
		// пока нет инициализируемых в params значений
	}

	/**
	 * One parser instance is pointed at each attachment in turn with setFile, so getTypeSZV and
	 * getType12 read the file parsed last.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		List prop = new ArrayList();
		PensFileParser parser = new PensFileParser();
		boolean runVerify = true;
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
			if (doc !=null && PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {		
				//ищем в нашем документе аттач
				Iterator iter = doc.getContent().getAttaches().iterator();
				while (iter.hasNext()) {
					DocAttach da = (DocAttach) iter.next();
					if (da instanceof PFRNotSignAttach) continue;
					File file = da.getDataFile();
					parser.setFile(file);
					// Only IOException is caught here, so any other exception from parse
					// propagates out of checkDoc.
					try {
						parser.parse();
					} catch (IOException e) {
						fail(dc, new StringBuffer("Ошибка при разборе файла ")
						.append((String)da.getParam(AttachParam.getParam("FileName")))
						.toString());
					}
					// A single attachment whose type value differs from ATTR_TYPE turns off the
					// comparison for the whole package, but collecting goes on.
					if (!ATTR_TYPE.equals(parser.getTypeSZV())) {
						runVerify = false;
					}
					prop.add(parser.getType12());
				}
			}
		}
		// With runVerify false the check passes whatever was collected.
		if (runVerify)
			verify(prop, dc);
	}

	/**
	 * Метод сравнения элементов списка с первым значением 
	 * @param prop
	 * @param dc 
	 * @throws ECheckFailed 
	 */
	protected void verify(List prop, DocContent dc) throws ECheckFailed {
		// Every collected value must equal the first, and an empty list passes.
		String saveValue = "";
		if (prop.size() > 0)
			saveValue = (String)prop.get(0);
		for (Iterator i = prop.iterator(); i.hasNext();) {
			String value = (String)i.next();
			if (!value.equals(saveValue)) 
				fail(dc,"");
		}
	}
}
