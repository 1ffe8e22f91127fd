/*
 * Pairs a script condition with a failure message, both read from one XML element, and evaluates
 * the condition against document content row by row. init must run first: it parses the element's
 * own text into the script and reads the first message child. setDocContent then gives the script
 * this object's own ContentFieldInfo, so rows chosen through setRow are the rows the script sees.
 * isGood evaluates the condition, and getText renders the message for the current content and row.
 */
package com.priretec.courier.ext.tools.script;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.util.xml.XMLTools;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Comparator {

    private ContentFieldInfo content = new ContentFieldInfo();
    private String text;
    private Script script = new Script();

    protected ContentFieldInfo infoFields = new ContentFieldInfo();
    protected Message msg = new Message(infoFields);
        
    public void init(Element xNode) throws Exception {

        String line = XMLTools.getNodeText(xNode).trim();
        
        if(line != null && line.trim().length() > 0) {
            script.parse(line);
        }
        
        NodeList xList = xNode.getChildNodes();
        int size = xList.getLength();
        // Only the first element named message, in any letter case, is used; the method returns
        // once it is handled.
        for(int i=0; i<size; i++) {
            Node xChild = xList.item(i);
            // Text and comment nodes are skipped.
            if(xChild.getNodeType()==Node.ELEMENT_NODE && xChild.getNodeName().equalsIgnoreCase("message")) {

               NodeList xSubList = xChild.getChildNodes();
               int subSize = xSubList.getLength();
               for(int subNumber=0; subNumber<subSize; subNumber++) {
                   Node xSubChild = xSubList.item(subNumber);
                   if(xSubChild.getNodeType()==Node.ELEMENT_NODE) {
                       String name = xSubChild.getNodeName();
                       // Unlike message, info is matched case-sensitively.
                       if(name.equals("info")) {
                          infoFields.addField((Element)xSubChild);
                       }
                   }
               }

               text = Message.removeFirstAndLastNewLine(XMLTools.getNodeText((Element)xChild));
               return;
            }
        }
    }

    public String getText() {
        // Copies the current content and row into the message fields so the rendered text reflects
        // the row being checked.
        infoFields.setDocContent(content.getDocContent());
        infoFields.setRow(content.getRow());

        // With no message text the message is neither cleared nor filled, and is returned as it
        // stands.
        if(text!= null && text.length() > 0) {
            msg.clear();
            msg.fail(text);
        }
        
        return msg.getMessage().toString();
    }

    /**
     * Call after init, since Script passes content to its tag only when a tag already exists.
     */
    public void setDocContent(DocContent dc) {
        content.setDocContent(dc);
        script.setContent(content);
    }

    public boolean isGood() throws Exception {
        Object value = script.getValue();

        // Only a Boolean true counts as good; null or any other result type gives false.
        return value instanceof Boolean ? ((Boolean)value).booleanValue() : false;
    }

    public int getRowCount() {
        return content.getRowCount();
    }

    public int getRow() {
        return content.getRow();
    }

    public void setRow(int row) {
        content.setRow(row);
    }

    public void setVariables(Map<String, Object> variables) {
        script.getVariables().putAll(variables);
    }

    protected ContentFieldInfo getContent() {
        return content;
    }
    

}
