/*
 * Extends SaveCadRecord's per-document step: it fills SYSTEMNAME_S when that field is blank, then
 * runs selected edit-link procedures of the document type. init collects the "proc" attribute of
 * each "link" element. exportDoc matches those names against the links of the type's EditLinkGroup
 * by simple class name and invokes them in the configured order. CreateCardRecord is called
 * without an edit panel, and the others get the panel of the document's editor frame, which is
 * disposed afterwards.
 */
package com.priretec.courier.exchange;

import com.priretec.courier.action.docedit.DocEditController;
import com.priretec.courier.action.docedit.EditLink;
import com.priretec.courier.action.docedit.EditLinkGroup;
import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.docedit.IFrameManager;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.util.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.priretec.core.Log;

/**
 * класс для дообработки докумета "Новый клиент"
 */
public class CadRecordCreate extends SaveCadRecord
{


	/**
	 * Configured procedure names; their order is the call order, and a name listed twice is called
	 * twice.
	 */
	private  List<String> procs;

	@Override
	public void init(Element xnode) throws Exception
	{
		procs=new ArrayList<String>(1);
		NodeList xlist=xnode.getElementsByTagName("link");
			for(int i=0; i<xlist.getLength(); i++)
		{
			Element xfield=(Element)xlist.item(i);
			procs.add(xfield.getAttribute("proc"));
		}
	}

	/**
	 * Заполняет системное имя страхователя и вызывает заданные процедуры документа
	 */
	@Override
	public void exportDoc(Doc doc) throws Exception
	{
		try
		{
			Map<String, EditLink> editLinks=new HashMap<String, EditLink>(1);
			String orgSystemName=doc.getField("SYSTEMNAME_S").getValue();
			// Built with the same padding as elsewhere, e.g. "12", "5", "678" give
			// "012-005-000678", and saved at once.
			if(orgSystemName==null||orgSystemName.length()==0)
			{
				StringBuffer systemNameCorrespondent = new StringBuffer();
				systemNameCorrespondent.append(StringTools.padLeft(doc.getField("REGION_S").getValue(), 3, '0'));
				systemNameCorrespondent.append("-");
				systemNameCorrespondent.append(StringTools.padLeft(doc.getField("RAYON_S").getValue(), 3, '0'));
				systemNameCorrespondent.append("-");
				systemNameCorrespondent.append(StringTools.padLeft(doc.getField("REGNUM_S").getValue(), 6, '0'));
				doc.getField("SYSTEMNAME_S").setValue(systemNameCorrespondent.toString());
				DocumentFactory.getInstance().saveDocument(doc,true,true);
			}
			IFrameManager manager=FrameManager.getInstance();
			DocEditController controller=manager.findFrameForDoc(null, doc);
			// The frame is used only to give procedures an edit panel; the modified flag is
			// cleared before they run.
			controller.setModified(false);
			EditLinkGroup elg = EditLinkGroup.getEditLinkGroup(doc.getType());
			List<EditLink> links=elg.getLinks();
			for(EditLink link:links)
			{
				if((link.getProc()!=null)&&(link.getProc().getClass() !=null))
				{
					String procName=getProcName(link);
					// If several links share a class name, the last one wins.
					if(procs.contains(procName))
						editLinks.put(procName, link);
				}
			}
			try
			{
				for (String procName:procs)
				{
					EditLink link=editLinks.get(procName);
					if(link==null)
						continue;
					if("CreateCardRecord".equals(getProcName(link)))
					{
						link.invoke(null, doc.getContent(), "");
						continue;
					}
					link.invoke(controller.getEditPanel(), doc.getContent(), "");
				}
			}
			finally
			{
				// Disposed even when a procedure throws.
				controller.dispose();
			}
		}catch (Exception ex)
		{
			// Errors are logged, not rethrown, so exportDocs goes on with the next document.
			Log.error("Отработки страхователя: "+doc.getField("SYSTEMNAME_S").getValue(),ex);
		}
	}

	/**
	 * вернет имя проца
	 */
	private static String getProcName(EditLink link)
	{
		// Text after the last dot of Class.toString: "class a.b.CreateCardRecord" gives
		// "CreateCardRecord".
		return link.getProc().getClass().toString().substring(link.getProc().getClass().toString().lastIndexOf(".")+1);
	}




}
