package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.PFRNotSignAttach;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.w3c.dom.Element;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;
import ru.priretec.pens.parser.PensFileParser;
import ru.priretec.pens.parser.PensFileParserXML;

/**
 * Класс CheckSZVExistLink является в Courier'е процедурой для 
 * проверки  пакета смещенных отчетов на наличие в нем пакета СЗВ и АДВ.   
 *
 */
public class CheckSZVExistLink extends AbstractCheckProc{

	/**
	 * Конструктор для установки обязательных имени и описания
	 */
	public CheckSZVExistLink() {
		super("Проверка наличия в посылки СЗВ и АДВ");
	}
	
	public void init(Element xnode) {
		super.init(xnode);
		// пока нет инициализируемых в params значений
	}

	/**
	 * Passes only if a linked document of a subtype PensUtil accepts has an attachment whose
	 * typeSved is one of the four codes, compared ignoring case. No links or no match ends in fail
	 * with an empty message.
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		boolean isSZV = false;
		//получаем список всех связанных документов
		Iterator it = dc.getLinkList().iterator();
		while (it.hasNext()) { //цикл по всем связанным документам основного ( пакет смещ.отчетов)
			Link link = (Link) it.next();
			Doc doc = null;
			try {
				doc = link.getLinkDoc();
			} catch (Exception e) {
				fail(dc, "Ошибка получения связанного документа !");
			}
			//находим по идентификатору наш документ
			if (doc !=null && PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) {		
				//ищем в нашем документе СЗВ или АДВ по аттачу
				Iterator iter = doc.getContent().getAttaches().iterator();
				while (iter.hasNext()) {
					DocAttach da = (DocAttach) iter.next();
					if (da instanceof PFRNotSignAttach) continue;
					File file = da.getDataFile();
					IPensFileParser pfp = null;
					try {
						pfp = getParser(file);
						pfp.parse();
					} catch (Exception ex) {
						fail(dc, "Ошибка при проверке файла !");
					}
					String typeSved = pfp.getTypeSved();
					if (typeSved.equalsIgnoreCase("ИН41") || typeSved.equalsIgnoreCase("ИН42") 
							|| typeSved.equalsIgnoreCase("ИС_СЗВ-4-1") || typeSved.equalsIgnoreCase("ИС_СЗВ-4-2") ){
						isSZV = true;
						break;
					}
				}
				// Leaves the outer loop as well, so the first match stops all further parsing.
				if (isSZV){
					break;
				}
			}
		}
		if (!isSZV) {
			fail(dc, "");
		}
	}
	
    private IPensFileParser getParser( File file ) throws IOException {
    	// Files that PensUtil reports as XML get the XML parser, and every other file gets the
    	// plain-format parser.
    	if ( PensUtil.isXML( file )) {
    		return new PensFileParserXML( file );
    	} else {
    		return new PensFileParser( file );
    	}
    }
}
