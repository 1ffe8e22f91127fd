/*
 * Abstract base for process procedures that handle a batch of documents in a defined order.
 * processDocList filters the batch with getApplicableDocList and sorts the result with the
 * comparator given at construction. It then passes both the sorted and the original lists to
 * processApplicableDocList. The default comparator orders by an integer field: ND, unless a
 * fieldName setting from XML or parameters names another. A creation-date comparator is also
 * available to subclasses.
 */
package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.plugin.Parameter;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;


abstract
public class ProcessOrderedDocs extends AbstractProcessProc {

    private static final String DEFAULT_FIELD_NAME_ND = "ND";
    public static final String ATTR_FIELD_NAME = "fieldName";
    private Comparator docComparator;

    protected ProcessOrderedDocs(String desc) {
        this(desc, new DocNumberComparator());
    }

    protected ProcessOrderedDocs(String desc, Comparator docComparator) {
        super(desc);
        this.docComparator = docComparator;
    }

    public void init(Element xnode) {

        super.init(xnode);

        // A blank attribute leaves the comparator's current field name unchanged, unlike
        // init(ArrayList), which falls back to ND.
        String fieldName = xnode.getAttribute(ATTR_FIELD_NAME).trim();

        if (docComparator instanceof DocNumberComparator)
            if (fieldName != null && fieldName.trim().length() != 0) {
                ((DocNumberComparator) docComparator).setFieldName(fieldName.trim());
            }
    }

    public void init(ArrayList params) {

        super.init(params);

        if (docComparator instanceof DocNumberComparator) {
            Object obj = Parameter.getParameterFor(params, ATTR_FIELD_NAME);
            // A missing or blank parameter resets the field to ND, even if an earlier init set a
            // different name.
            String fieldName = ((obj != null && obj.toString().trim().length() != 0) ? obj.toString().trim() : DEFAULT_FIELD_NAME_ND);

            ((DocNumberComparator) docComparator).setFieldName(fieldName);
        }
    }

    public void processDocList(List docList, List results, IProgressIndicator iw)
        throws Exception {

        List  applicableDocList = getApplicableDocList(docList);

        // Sorting is skipped for zero or one document; otherwise the filtered list is sorted in
        // place.
        if (applicableDocList.size() > 1) {
            Collections.sort(applicableDocList, docComparator);
        }

        processApplicableDocList(applicableDocList, docList, results, iw);
    }

    static class DocNumberComparator implements Comparator {

        private String fieldName;

        public DocNumberComparator() {
            setFieldName(DEFAULT_FIELD_NAME_ND);
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public int compare(Object o1, Object o2) {

            int ND1, ND2;

            try {
                Doc doc1 = (Doc) o1;
                Doc doc2 = (Doc) o2;

                // A document without the field counts as 0, so it sorts before documents with
                // positive numbers.
                ND1 = ND2 = 0;

                if (doc1.getContent().getFields().have(fieldName))
                    ND1 = Integer.parseInt(doc1.getField(fieldName).getValue());

                if (doc2.getContent().getFields().have(fieldName))
                    ND2 = Integer.parseInt(doc2.getField(fieldName).getValue());
            }
            catch (NumberFormatException e) {
                // A non-numeric field value aborts the whole sort with an unchecked exception.
                throw new RuntimeException("Ошибка при сортировке документов: " + e, e);
            }

            return ND1 - ND2;
        }
    }

    static class DocCreatedComparator implements Comparator {

        public int compare(Object o1, Object o2) {

            Doc doc1 = (Doc) o1;
            Doc doc2 = (Doc) o2;

            Date date1 = doc1.getCreateDate();
            Date date2 = doc2.getCreateDate();

            // Only the sign of the millisecond difference is returned. Casting the long delta to
            // int could overflow or flip its sign.
            long delta = date1.getTime() - date2.getTime();
            int result = 0;

            if (delta > 0) {
                result = 1;
            }
            else if (delta < 0) {
                result = -1;
            }

            return result;
        }
    }
}
