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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.priretec.pens.PensUtil;
import ru.priretec.pens.parser.PensFileParser;

/**
 * Класс проверки связанных документов на идентичность реквизита №12
 */
public class CheckSZVProperty12Link extends AbstractCheckProc 
{
	/**
	 * Конструктор
	 */
	public CheckSZVProperty12Link() 
	{
		super("Проверка связанных документов на идентичность реквизита №12");
	}

	/**
	 * Проверка документа
	 * Проверка на связанные документы и на идентичность реквизита 12
	 * @param dc объект DocContent
	 * @throws ECheckFailed в случае провала проверки
	 */
	public void checkDoc(DocContent dc) throws ECheckFailed 
	{
		List prop = new ArrayList();
		File file = null;
		// One parser instance is reused for every attachment. setFile rebinds it before each
		// parse.
		PensFileParser pfp = new PensFileParser();
		boolean isVerify = true;
		for (Object obj : dc.getLinkList()) 
		{
			Doc doc = null;
			Link link = (Link) obj;
			try {
				doc = link.getLinkDoc();
			} catch (Exception e) {
				fail(dc, "Ошибка получения связанного документа !");
			}
			if (doc != null 
					&& PensUtil.isExistSubTypeDoc(doc.getType().getSystemName())) 
			{
				for (DocAttach da : doc.getContent().getAttaches()) 
				{
					if (da.getAttachType().getBaseSystemName().equals("PFRNotSign"))
						continue;
					try {
						file = CommonUtils.getAttachDataFile(da);
					} catch (Exception e) {
						throw new ECheckFailed(e);
					}

					pfp.setFile(file);
					try {
						pfp.parse();
					} catch (IOException e) {
						fail(dc, "Ошибка при разборе файла " + da.getData().getParam(AttachParams.FileName));
					}
                    // A single attachment whose SZV type differs from ATTR_TYPE skips the whole
                    // comparison, so the check passes. Values are still collected.
                    if(!ATTR_TYPE.equals(pfp.getTypeSZV()))
                    	isVerify = false;
					prop.add(pfp.getType12());
				}
			}
		}
		if(isVerify)verify(prop, dc); // Проверка на равенство в связанных документах сведений из реквизита 12
	}
	
	/**
	 * Поверка список на идентичность
	 * @param prop список для проверки
	 * @param dc DocContent
	 * @throws ECheckFailed в случае провала проверки
	 */
	protected void verify(List prop, DocContent dc) throws ECheckFailed 
	{
		// An empty list passes. Otherwise every value must equal the first one exactly, with case
		// counted. For example, values A, A, B fail on the third.
		String saveValue = "";
		if(prop.size() > 0) saveValue = (String)prop.get(0);
		
		for(Object el: prop) 
		{
			String value = (String)el;
			if(!value.equals(saveValue)) fail(dc, "");	
		}
	}

	/**
	 * Compared case-sensitively against getTypeSZV of each attachment.
	 */
	private final String ATTR_TYPE = "ИСХД";
}
