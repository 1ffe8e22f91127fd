/*
 * Verifies sums. Each "calc" element lists fields whose numeric values are added up and compared
 * with either a fixed number or another field's value. init builds one Info per calc element.
 * checkDoc binds each Info to the document, joins the messages of all mismatching Infos with
 * newlines and throws once.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.IFieldInfo;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * проверка суммы значений полей
 */
public class CheckPercent extends AbstractCheckProc
{

    private List<Info> listCalc = new ArrayList<Info>();

    public CheckPercent()
    {
        super("Проверка схождения сумм");
    }

    public void init(Element xnode)
    {
        super.init(xnode);

        // getElementsByTagName matches descendants at any depth, not only direct children.
        NodeList xList = xnode.getElementsByTagName("calc");
        int size = xList.getLength();
        for (int i = 0; i < size; i++)
        {
            listCalc.add(new Info((Element) xList.item(i)));
        }
    }

    public void checkDoc(DocContent dc) throws ECheckFailed
    {
        StringBuffer msg = new StringBuffer();
        
        for (Info info : listCalc)
        {
            info.setDocContent(dc);
            if (!info.equalsSum())
            {
                if (msg.length()>0)
                    msg.append('\n');
                msg.append(info.getMessage());
            }
        }
        if (msg.length() > 0)
            throw new ECheckFailed(msg.toString());
    }

    private class Info
    {
        /**
         * content holds the fields to sum. contentValue is set only when the value attribute names
         * a field in braces.
         */
        private ContentFieldInfo content = new ContentFieldInfo();
        private ContentFieldInfo contentValue = null;
        private String message;
        private BigDecimal value;
        private BigDecimal sum;
        private boolean ignoreEmpty;            

        Info(Element xnode)
        {
            // Field names may be separated by whitespace, commas or semicolons, so "A, B;C" gives
            // three fields.
            StringTokenizer st = new StringTokenizer(XMLTools
                    .getNodeText(xnode), " \t\n\r,;");
            while (st.hasMoreTokens())
            {
                content.add(new FieldInfo(st.nextToken()));
            }
            NodeList xList = xnode.getElementsByTagName("message");
            int size = xList.getLength();
            message = "";
            for (int i = 0; i < size; i++)
            {
                // The text of every nested message element is concatenated into one template.
                message += XMLTools.getNodeText((Element) xList.item(i));
            }
            String text = xnode.getAttribute("value");
            // "{TOTAL}" means the target is read from field TOTAL in each document. Any other text
            // is a literal number, and empty or unparsable text becomes 0.
            if (text.startsWith("{") && text.endsWith("}")) 
            {
                text = text.substring(1, text.length()-1);
                contentValue = new ContentFieldInfo();
                contentValue.add(new FieldInfo(text));
                value = null;
            }
            else
            {
                value = getValue(text);
                if (value == null)
                    value = new BigDecimal(0);
            }
            
            String s = xnode.getAttribute("ignoreEmpty");
            // An absent or empty attribute defaults to true. Otherwise only "true", in any letter
            // case, turns it on.
            ignoreEmpty = (s.length()>0)?Boolean.valueOf(s).booleanValue():true;
        }

        /**
         * Fields whose values are empty or not numeric are left out of the sum. empty stays true
         * only if no field parsed.
         */
        boolean equalsSum()
        {
            boolean empty = true; 
            sum = new BigDecimal(0);
            for (IFieldInfo fieldInfo : content)
            {
                if (fieldInfo.isFieldInfo())
                {
                    BigDecimal fieldValue = getValue(((FieldInfo) fieldInfo)
                            .getStringValue());
                    if (fieldValue != null)
                    {
                        empty = false;
                        sum = sum.add(fieldValue);
                    }
                }
            }
            // With ignoreEmpty set, a group in which no field has a numeric value passes without
            // being compared.
            if (ignoreEmpty && empty)
                return true;
            
            if (contentValue != null)
            {
                value = getValue(contentValue.getField(0).getStringValue());
                if (value == null)
                    value = new BigDecimal(0);
            }
            // compareTo ignores scale, so a sum of 10.0 matches a value of 10, which
            // BigDecimal.equals would reject.
            return (value!=null) && (sum.compareTo(value)==0);
        }

        String getMessage()
        {
            // The default template puts the sum at {0} and the target at {1}. The figures are the
            // ones left by the last equalsSum call. MessageFormat treats single quotes in a
            // template as quoting.
            if (message == null || message.trim().length() == 0)
            {
                message = "Несоответствие сумм {0} и {1}";
            }
            return MessageFormat.format(message, sum, value);
        }
        
        void setDocContent(DocContent dc)
        {
            content.setDocContent(dc);
            if (contentValue != null)
                contentValue.setDocContent(dc);
        }

        /**
         * Returns null for null or unparsable text, because every exception from the constructor
         * is caught.
         */
        private BigDecimal getValue(String text)
        {
            try
            {
                return new BigDecimal(text);
            }
            catch (Exception e)
            {
                return null;
            }
        }

    }

}
