/*
 * Counts stored documents that share the checked document's type, lie outside the folder types the
 * ignore condition excludes, and carry the same value in every configured field, then fails or
 * passes the check from that count. init reads the duplicate flag and the field names from the XML
 * element. checkDoc builds a DefaultSelectCriteria from these conditions, asks it for the count
 * and compares the count with one.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.ext.grouping.DocTypeSelectCondition;
import com.priretec.courier.ext.grouping.FieldValueSelectCondition;
import com.priretec.courier.ext.grouping.IgnoreFolderTypeSelectCondition;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.grouping.DefaultSelectCriteria;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Проверка на дублирование.
 */
public class CheckDuplicate extends AbstractCheckProc {

	private static final String ATTR_DUPLICATE = "duplicate";
	private static final String ATTR_NAME = "name";
	private static final String TAG_FIELD = "field";

	/**
	 * Configured from the same element as this check; when its condition does not hold for a
	 * document, checkDoc returns without querying.
	 */
	private CheckConditions checker = new CheckConditions();
	
	
    /**
     * Filled once in init; if it stays empty, checkDoc does nothing.
     */
    private List<String> fields = new ArrayList<>();
    private boolean duplicate;

    public CheckDuplicate() {
        super("Проверка дубликата документа");
    }

    @Override
    public void init(Element xnode) {
        super.init(xnode);
        
        checker.init(xnode);
        
        String text = xnode.getAttribute(ATTR_DUPLICATE);
        // A DOM element returns an empty string for a missing attribute, so the flag is true
        // unless the attribute reads "false" in any letter case.
        duplicate = !text.equalsIgnoreCase("false");
        NodeList xList = xnode.getChildNodes();
        int count = xList.getLength();
        // Only direct children are read, so deeper field elements are not used; the tag name is
        // compared ignoring case.
        for (int i = 0; i < count; i++) {
            Node xChild = xList.item(i);
            if (xChild.getNodeType() == Node.ELEMENT_NODE && xChild.getNodeName().equalsIgnoreCase(TAG_FIELD)) {
                fields.add(((Element)xChild).getAttribute(ATTR_NAME));
            }
        }
    }

    @Override
    public void checkDoc(DocContent dc) throws ECheckFailed {

    	checker.setDocContent(dc);
    	if( !checker.isGood() || fields.isEmpty() ) {
    		return;
    	}	
    	
        DefaultSelectCriteria criteria = new DefaultSelectCriteria();
        
        createDocTypeCondition(criteria, dc.getType());
        createFolderTrashCondition(criteria);
        // Each field adds its own condition, so all configured fields must match together.
        for (String name : fields) {
            String value = dc.getField(name).getValue();
            createFieldCondition(criteria, name, value);
        }
        
        int count = 0;
        try {
            count = criteria.getDocCount();
        }
        catch (Exception exc) {
            Msg.logStackTrace(exc);
            String msg = exc.getMessage();
            // Some exceptions carry no message; toString then keeps at least the exception class
            // in the failure text.
            if (msg == null) {
                msg = exc.toString();
            }
            throw new ECheckFailed(msg);
        }

        // With duplicate true the check fails when more than one document matches, e.g. 2 gives
        // true == true; with duplicate false it fails at 0 or 1, e.g. 1 gives false == false.
        if (duplicate == count > 1) {
            fail(dc, this.fieldName);
        }
    }

    private void createFieldCondition(DefaultSelectCriteria criteria, String name, String value) {
        final int type = 0;
        FieldValueSelectCondition condition = new FieldValueSelectCondition (name /*field*/, value /*value*/, type);
        criteria.addSelectCondition(condition);
    }

    private void createDocTypeCondition(DefaultSelectCriteria criteria, DocType docType) {
        List <DocType> types = new ArrayList<>();
        types.add(docType);
        DocTypeSelectCondition condition = new DocTypeSelectCondition(types);
        criteria.addSelectCondition(condition);
    }

    private void createFolderTrashCondition(DefaultSelectCriteria criteria) {
        IgnoreFolderTypeSelectCondition condition = new IgnoreFolderTypeSelectCondition();
        criteria.addSelectCondition(condition);
    }
}
