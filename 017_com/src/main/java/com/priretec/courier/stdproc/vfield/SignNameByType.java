/*
 * Produces the names of the signature keys on a document whose key level matches one of the
 * configured type names. The type names come from a single ";"-separated "typeName" parameter in
 * init, and getParameters joins them back the same way. getFieldValue collects the keys of the
 * document's signatures and walks the key levels defined for the document's organization. For each
 * signed key whose level name is in the list, it appends the key's name.
 */
package com.priretec.courier.stdproc.vfield;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.doc.sign.ISignInfo;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.doc.vfield.AbstractVFieldProc;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class SignNameByType extends AbstractVFieldProc
{
    public static final String ATTR_TYPE_NAME = "typeName";

    /**
     * Список названий соответствующих типов подписи
     */
    private List typeNames;
    

    public SignNameByType()
    {
        super("Наименование подписи по типу");
    }

    public List getTypeNames()
    {
        return typeNames;
    }

    public void setTypeNames(List typeNames)
    {
        this.typeNames = typeNames;
    }
    
	public void init(ArrayList params)
	{
		super.init(params);
        
		Object obj = Parameter.getParameterFor(params, ATTR_TYPE_NAME);
		// Only the whole string is trimmed, so "A; B" yields "A" and " B". Empty pieces, as in
		// "A;;B", are skipped by the tokenizer.
		String names = obj != null ? obj.toString().trim() : "";
        List list = new ArrayList(1);
        StringTokenizer st = new StringTokenizer(names, ";");
        while (st.hasMoreTokens())
            list.add(st.nextToken());
        
        setTypeNames(list);
	}
    
	public ArrayList getParameters()
	{
		// typeNames must already be set by init or setTypeNames, because it is iterated directly.
		parameters = new ArrayList(1);

        StringBuffer sb = new StringBuffer(10);
        for (Iterator it = typeNames.iterator(); it.hasNext();)
        {
            sb.append(it.next());
            if (it.hasNext())
                sb.append(";");
        }
        Parameter par = new Parameter(ATTR_TYPE_NAME, sb.toString());
        parameters.add(par);

        return parameters;
	}
    
    /**
     * возвращает значение - найденые названия ключей для нужного типа подписи
     * @param doc -документ
     * @param dc -содержимое документа
     */
	public String getFieldValue(Doc doc, DocContent dc)
	{
        StringBuffer sb = new StringBuffer(5);
        // With no document, or with no type names, the result is empty.
        if (doc != null && getTypeNames() != null && !getTypeNames().isEmpty()) try
        {
            Iterator signInfoIterator = doc.getContent().getSigns().iterator();
            List keys = new ArrayList(2);
            while (signInfoIterator.hasNext())
            	keys.add(((ISignInfo) signInfoIterator.next()).getSignKey());
            List list = SignKeyLevel.getListByOrg(doc.getOrg());
            for (Iterator it = list.iterator(); it.hasNext();)
            {
                SignKeyLevel signKeyLevel = (SignKeyLevel) it.next();
                // Only levels whose key is among the document's signature keys are considered, and
                // the match relies on equals of the key objects.
                if(keys.contains(signKeyLevel.getKey()))
                {
                	String name = signKeyLevel.getLevel().getName();
                	for (Iterator iterator = typeNames.iterator(); iterator.hasNext();)
                    {
						if (name.equals(iterator.next()))
						{
	                		// Matching names are appended with no separator, in the order of the
	                		// organization's key level list. The break stops at the first matching
	                		// type name, so each level entry adds its key name at most once.
	                		sb.append(signKeyLevel.getKey().getName());
	                		break;
	                	}
                    }
                }
            }
        } catch (Exception ex)
        {
            // On any failure, the names found so far are still returned after the alert.
            Msg.message(Msg.ALERT, "Ошибка получения имен ключей!");
            Msg.logStackTrace(ex);
        }
		return sb.toString();
	}
}
