/*
 * Validates a document's contract fields. init reads a type field, a sum field, the type value to
 * compare with, a failure text (the node's own text) and a list of info fields from the XML node.
 * checkDoc binds both field groups to the document content and then tests them. When the type does
 * not match the configured value and the sum is zero or unparsable, it builds a Message from the
 * info fields and throws ECheckFailed with its text. init must run before checkDoc.
 */
package com.priretec.courier.ext.check.regkkon;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import java.math.BigDecimal;

import org.w3c.dom.Element;

public class CheckFrameContract extends AbstractCheckProc
{
    /**
     * Shared zero used both as the fallback for unparsable sums and as the value the sum is
     * compared with.
     */
    private static BigDecimal ZERO = new BigDecimal(0);

    private String message;
    private String valueType;

    ContentFieldInfo content = new ContentFieldInfo();
    ContentFieldInfo info = new ContentFieldInfo();
    private FieldInfo fieldType;
    private FieldInfo fieldSum;

    public CheckFrameContract()
    {
        super("Преверка заполнения полей рамочного договора");
    }

    public void init(Element xnode)
    {
        super.init(xnode);

        valueType = xnode.getAttribute("valueType");

        fieldType = new FieldInfo(xnode.getAttribute("fieldType"));
        fieldSum = new FieldInfo(xnode.getAttribute("fieldSum"));
        // Both fields go into one group so the single setDocContent call in checkDoc binds them
        // together.
        content.add(fieldType);
        content.add(fieldSum);

        message = XMLTools.getNodeText(xnode);
        info.addAll(xnode.getElementsByTagName("info"));
    }

    public void checkDoc(DocContent dc) throws ECheckFailed
    {
        // Binding must come before isEmptyFields, which reads the current document's values
        // through these field objects.
        content.setDocContent(dc);
        info.setDocContent(dc);
        if (isEmptyFields())
        {
            Message msg = new Message(info);
            msg.fail(message);
            throw new ECheckFailed(msg.getMessage().toString());
        }
    }

    private boolean isFrame()
    {
        // Case is ignored, so a configured valueType of "frame" matches a field value of "FRAME".
        return fieldType.getStringValue().equalsIgnoreCase(valueType);
    }

    private BigDecimal getSum(String value)
    {
        try
        {
            // Any parse failure, including an empty string, yields ZERO, so such a sum counts as
            // empty.
            return new BigDecimal(value);
        }
        catch (Exception exc)
        {
            return ZERO;
        }
    }

    // Fails when the contract is not a frame one and its sum is zero or unparsable
    private boolean isEmptyFields()
    {
        boolean empty = isFrame();
        BigDecimal val = getSum(fieldSum.getStringValue());
        // compareTo is used instead of equals because equals also compares scale: "0.00" compares
        // equal to ZERO here but would not be equal by equals.
        return !(empty) && (val.compareTo(ZERO) == 0);
    }
}
