package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.IPensFileParser;

/**
 * Проверки связанных документов на идентичность реквизита №11
 */
public class CheckSZVProperty11Link extends AbstractCheckProc 
{
	/**
	 * Конструктор
	 */
	public CheckSZVProperty11Link() 
	{
		super("Проверка связанных документов на идентичность реквизита №11");
	}

	/**
	 * Проверка документа
	 * Проверка на связанные документы и на идентичность реквизита 11
	 * @param dc объект DocContent
	 * @throws ECheckFailed в случае провала проверки
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed {
		List prop = new ArrayList();
		for (Object obj : dc.getLinkList()) {
			Doc doc = null;
			Link link = (Link) obj;
			try {
				doc = link.getLinkDoc();
			} catch (Exception e) {
				fail(dc, "Ошибка получения связанного документа !");
			}
			// Only linked documents of system type PACHIS (any case) that PensUtil reports as
			// having subtypes are read.
			if (doc != null 
					&& "PACHIS".equalsIgnoreCase(doc.getType().getSystemName()) 
					&& PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) 
			{
				for (DocAttach da : doc.getContent().getAttaches()) 
				{
					// Attachments of base type PFRNotSign add no value to the list.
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
						pfp = PensUtil.getParser(file);
						pfp.parse();
					} catch (Exception e) {
						fail(dc, "Ошибка при разборе файла " + da.getData().getParam(AttachParams.FileName));
					}
					// One value per remaining attachment, in link order and then attachment order.
					// The first one becomes the reference in verify.
					prop.add(pfp.getTypeSZV());
				}
			}
		}
		verify(prop, dc); // Проверка на равенство в связанных документах сведений из реквизита 11
	}

	/**
	 * Проверка на классификатор
	 * @param value значение реквизита проверяемое
	 * @return true если совпадение
	 */
	protected boolean verifyType(String value) 
	{
		boolean ok = false;
		int count = type.length;
		for(int i=0; i<count; i++) {
			if(type[i].equals(value)) {
				ok = true;
				break;
			}
		}
		return ok;
	}
	
	/**
	 * Поверка список на идентичность
	 * @param prop список для проверки
	 * @param dc DocContent
	 * @throws ECheckFailed в случае провала проверки
	 */
	protected void verify(List prop, DocContent dc) throws ECheckFailed 
	{
		// With an empty list the loop never runs, so a document without matching links passes.
		String saveValue = "";
		if(prop.size() > 0) saveValue = (String)prop.get(0);
		
		// Each value must equal the first value and also be one of the entries of type. For
		// example, two identical values taken from type pass, but two identical values outside it
		// fail.
		for(Object el: prop) 
		{
			String value = (String)el;
			if((saveValue == null && value == null) || (value != null && value.equals(saveValue) && verifyType(value))) 
				continue;
			else fail(dc, "");	
		}
	}
	
	/**
	 * Accepted values for verifyType.
	 */
	private static final String[] type = new String[]{"ИСХОДНАЯ",
											   "ПЕНСИОННАЯ",
											   "ОТМЕНЯЮЩАЯ",
											   "КОРРЕКТИРУЮЩАЯ"};
}
