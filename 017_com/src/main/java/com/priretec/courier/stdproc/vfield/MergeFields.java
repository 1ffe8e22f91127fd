/*
 * Builds a virtual field value by joining, in list order, the format text of each configured
 * Source against the document content. The sources list is filled in one of several ways: from
 * plugin parameters by init(ArrayList), from a DOM element by init(Element), or by the bean editor
 * through setSources or setResources. getParameters writes the list back as "source" parameters.
 * The resources list is a parallel editor view with one DocFieldOrText per source; it is rebuilt
 * lazily from sources and turned back into sources when it is set.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.courier.doc.vfield.Source;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MergeFields extends AbstractVFieldProc
{
	/**
	 * sources holds the Source objects that getFieldValue reads, and resources holds the
	 * DocFieldOrText objects that mirror it for the editor.
	 */
	private ArrayList sources, resources;

	/**
	 *  Constructor
	 */
	public MergeFields()
	{
		super("Объединение полей");
		
		sources = new ArrayList();
		resources = new ArrayList();
	}

	public void init(ArrayList params)
	{
		super.init(params);
		ArrayList list = Parameter.getParameters(params, "source");
		setSources(createSwitches(list));
	}
	
	/**
	 * Each "source" parameter becomes a Source built from its "field" and "format" sub-parameters.
	 * A missing sub-parameter is passed as null, so getParameters leaves it out again when writing
	 * back.
	 */
	private ArrayList createSwitches(ArrayList list)
	{
		ArrayList s = new ArrayList();
		for(int i = 0; i < list.size(); i++)
		{
			Parameter par = (Parameter)list.get(i);
			Object fe = par.getParameter("field");
			Object te = par.getParameter("format");
			s.add(new Source(
					fe != null ? fe.toString() : null,
					te != null ? te.toString() : null));
		}
		return s;
	}
	public ArrayList getParameters()
	{
		// The list is rebuilt on every call, so repeated calls do not duplicate entries.
		parameters = new ArrayList();
		ArrayList sw = getSources();
		for(int i = 0; i < sw.size(); i++)
		{
			Source s = (Source)sw.get(i);
			Parameter src = new Parameter("source", null);
			String d = s.getField();
			if(d != null)
				src.addParameter(new Parameter("field", d));
			d = s.getText();
			if(d != null)
				src.addParameter(new Parameter("format", d));
			parameters.add(src);
		}
		return parameters;
	}

	/**
	 *  Загрузка параметров из DOM-дерева
	 *
	 *@param  xnode           DOM-элемент
	 */
	public void init(Element xnode)
	{
		super.init(xnode);
		NodeList xlist = xnode.getElementsByTagName("source");
		int n = xlist.getLength();
		for (int i = 0; i < n; ++i)
		{
			Element xsrc = (Element)xlist.item(i);
			// Entries are appended to whatever sources already holds rather than replacing it, and
			// the text is read from the "text" attribute. DOM returns an empty string for an
			// absent attribute, not null.
			sources.add(new Source(xsrc.getAttribute("field"), xsrc.getAttribute("text")));
		}
	}

	/**
	 *  Получение значения поля
	 *
	 *@param  doc             Документ
	 *@param  dc              Содержимое из которого формируется поле
	 *@return                 Вычисленное значение поля
	 */
	public String getFieldValue(Doc doc, DocContent dc)
    {
        StringBuffer sb = new StringBuffer();

		Iterator i = sources.iterator();
		while(i.hasNext())
			sb.append(((Source)i.next()).getFormatText(dc));

        return sb.toString();
    }

	/**
	 * @return Returns the sources.
	 */
	public ArrayList getSources()
	{
		return sources;
	}
	/**
	 * @param sources The sources to set.
	 */
	public void setSources(ArrayList sources)
	{
		// A non-empty list whose first element is not a Source is ignored and the current list is
		// kept. Only the first element is checked.
		if(sources.size() > 0 && ! (sources.get(0) instanceof Source))
			return;
		this.sources = sources;
	}

	/**
	 * @return Returns the resources.
	 */
	public ArrayList getResources()
	{
		// The list is rebuilt only when the sizes differ, so a change to sources that keeps the
		// same length does not show up in a list built earlier.
		if(resources.size() != sources.size())
		{
			resources.clear();
			for(int i = 0; i < sources.size(); i++)
				resources.add(new DocFieldOrText((Source)sources.get(i)));
		}
		return resources;
	}
	/**
	 * @param resources The resources to set.
	 */
	public void setResources(ArrayList _resources)
	{
		resources = _resources;
		// sources is cleared in place, so a list obtained earlier from getSources is emptied and
		// refilled as well. Each entry sets only a field name or only a literal text, and the
		// other part stays the empty string given to the constructor.
		sources.clear();
		for(int i = 0; i < resources.size(); i++)
		{
			DocFieldOrText df = (DocFieldOrText)resources.get(i);
			String fieldName = df.getText();
			Source field = new Source("", ""); 
			if(df.isField())
				field.setField(fieldName);
			else
				field.setText(fieldName);
			sources.add(field);
		}
	}
}
