/*
 * Reports table rows whose configured compare fields hold the same trimmed text. For each row that
 * the CheckConditions filter accepts, checkDoc takes a Values snapshot of the compare fields and
 * searches the snapshots of earlier accepted rows. When one matches, fail formats errorDesc with
 * the info fields of the earlier row and the repeating row and adds the result to msg. startInit
 * binds all three field holders and the checker to the same DocContent before the scan. The
 * collected messages become a single ECheckFailed once the loop ends.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.CheckConditions;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.courier.ext.tools.Message;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckRepeatRow extends AbstractCheckProc {

    /**
     * The values of these fields identify a row, and their row count also bounds the scan in
     * checkDoc.
     */
    private ContentFieldInfo compareFields;
    /**
     * Fields read from the earlier matching row; their values fill the first placeholders of
     * errorDesc.
     */
    private ContentFieldInfo infoFirstRow;
    /**
     * Fields read from the later, repeating row; their values follow the first row's values in the
     * format arguments.
     */
    private ContentFieldInfo infoSecondRow;
    private Message msg;
    private CheckConditions checker;

    public CheckRepeatRow() {
        super("Проверка на повтор статей");
        compareFields = new ContentFieldInfo();
        infoFirstRow = new ContentFieldInfo();
        infoSecondRow = new ContentFieldInfo();
        msg = new Message(null);
        checker = new CheckConditions();
    }

    public void init(Element xnode) {
        super.init(xnode);

        // getElementsByTagName searches all descendants, and only the first compare, firstrow or
        // secondrow element is used; if one is absent, that holder stays empty.
        NodeList xlist = xnode.getElementsByTagName("compare");
        if (xlist.getLength() > 0) {
            Element xinfo = (Element)xlist.item(0);
            addFieldsToContent(compareFields, xinfo.getElementsByTagName("field"));
        }

        xlist = xnode.getElementsByTagName("firstrow");
        if (xlist.getLength() > 0) {
            Element xinfo = (Element)xlist.item(0);
            addFieldsToContent(infoFirstRow, xinfo.getElementsByTagName("field"));
        }

        xlist = xnode.getElementsByTagName("secondrow");
        if (xlist.getLength() > 0) {
            Element xinfo = (Element)xlist.item(0);
            addFieldsToContent(infoSecondRow, xinfo.getElementsByTagName("field"));
        }

        // errorDesc goes through the same newline stripping as the field names before fail uses it
        // as the MessageFormat pattern.
        errorDesc = Message.removeFirstAndLastNewLine(errorDesc);

        checker.init(xnode);
    }

    private void addFieldsToContent(ContentFieldInfo content, NodeList xList) {
        int count = xList.getLength();

        for (int i = 0; i < count; i++) {
            Element xField = (Element)xList.item(i);
            // The field name is the element's text, so a name written on its own line inside a
            // field element is cleaned by the next call.
            String name = XMLTools.getNodeText(xField);
            name = Message.removeFirstAndLastNewLine(name);
            content.add(new FieldInfo(name));
        }
    }

    public void checkDoc(DocContent dc) throws ECheckFailed {
        startInit(dc);

        int countRows = compareFields.getRowCount();
        ArrayList<Values> list = new ArrayList<Values>();
        Values data;
        int index;
        // Each accepted row is compared only with rows kept so far. With three equal rows 0, 2 and
        // 5, the list keeps only row 0, and fail is called for (0,2) and (0,5).
        for (int row = 0; row < countRows; row++) {
            checker.setRow(row);
            // Rejected rows are neither reported nor stored, so they can never be the first row of
            // a repeat.
            if (!checker.isGood()) {
                continue;
            }

            compareFields.setRow(row);
            data = new Values(compareFields);
            // indexOf relies on Values.equals and searches the list linearly, so the scan grows
            // quadratically with the number of distinct rows.
            index = list.indexOf(data);
            if (index < 0) {
                list.add(data);
            } else {
                fail(list.get(index).getRow(), row);
            }
        }

        // Repeats are collected before anything is thrown, so one exception lists every pair
        // found.
        if (msg.getMessage().length() > 0) {
            throw new ECheckFailed(msg.getMessage().toString());
        }
    }

    private void startInit(DocContent dc) {
        compareFields.setDocContent(dc);
        infoFirstRow.setDocContent(dc);
        infoSecondRow.setDocContent(dc);
        checker.setDocContent(dc);
        // The same msg instance serves every call, so it is emptied before each document.
        msg.clear();
    }

    private void fail(int firstRow, int secondRow) {
        infoFirstRow.setRow(firstRow);
        infoSecondRow.setRow(secondRow);
        Values first = new Values(infoFirstRow);
        Values second = new Values(infoSecondRow);

        // The arguments hold the first row's values, then the second row's. For example, with two
        // info fields per row, errorDesc refers to {0} and {1} for the earlier row and {2} and {3}
        // for the repeating row.
        Object[] data = new Object[first.getValues().length + second.getValues().length];

        int lenFirst = first.getValues().length;
        int lenSecond = second.getValues().length;

        System.arraycopy(first.getValues(), 0, data, 0, lenFirst);
        System.arraycopy(second.getValues(), 0, data, lenFirst, lenSecond);

        msg.addMessage(MessageFormat.format(errorDesc, data));
    }

    /**
     * Holds the trimmed string values of one row plus its row index; equals ignores the index, so
     * rows with the same content match.
     */
    class Values {

        private int row;
        private String[] values;
        /**
         * Built as 31*h plus each value's hash in field order, and compared first in equals as a
         * quick reject.
         */
        private int hashCode;

        public Values(ContentFieldInfo content) {
            row = content.getRow();
            values = new String[content.size()];

            for (int i = 0; i < values.length; i++) {
                // Trimming makes values that differ only by surrounding whitespace compare as
                // equal.
                values[i] = content.getField(i).getStringValue().trim();
                hashCode = 31*hashCode + values[i].hashCode();
            }
        }

        public int getRow() {
            return row;
        }

        public String[] getValues() {
            return values;
        }

        public boolean equals(Object obj) {
            if (! (obj instanceof Values) ) return false;

            Values other = (Values)obj;

            if (hashCode != other.hashCode) return false;

            for (int i = 0; i < values.length; i++) {
                if (!values[i].equals(other.values[i])) return false;
            }

            return true;
        }

    }

}
