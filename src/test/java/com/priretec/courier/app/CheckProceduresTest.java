package com.priretec.courier.app;

import static com.priretec.ui.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.stdproc.check.CheckAttach;
import com.priretec.courier.stdproc.check.CheckFieldByPattern;
import com.priretec.courier.stdproc.check.CheckFieldsForRepetition;
import com.priretec.courier.stdproc.check.CheckRelDictWithTermMNS;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * A document-type check procedure of the common modules, set up from its descriptor element,
 * checks a saved document's field against its own pattern, also when another check of the same kind
 * is set up after it.
 */
class CheckProceduresTest {

    @BeforeAll
    static void start() throws Exception {
        DocumentJobsTest.start();
    }

    static CheckFieldByPattern check(String field, String pattern) throws Exception {
        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
        e.setAttribute("field", field);
        e.setAttribute("pattern", pattern);
        CheckFieldByPattern check = new CheckFieldByPattern();
        check.init(e);
        return check;
    }

    @Test
    void fieldIsCheckedAgainstItsOwnPattern() throws Exception {
        int id = DocumentJobsTest.newLetter("Письмо 15");
        DocumentJobsTest.select("Подготовка", id);
        DocContent dc = onEdt(() -> DocumentJobsTest.frame.getCurrentDoc().getContent());

        CheckFieldByPattern subjectIsReport = check("Subject", "Отчёт .*");
        CheckFieldByPattern subjectIsNumbered = check("Subject", "Письмо [0-9]+");

        subjectIsNumbered.checkDoc(dc);
        assertThrows(ECheckFailed.class, () -> subjectIsReport.checkDoc(dc));
    }

    /** A document whose flag field asks for an attach type fails the attach check while it has no attaches at all. */
    @Test
    void documentWithoutTheRequiredAttachFails() throws Exception {
        int id = DocumentJobsTest.newLetter("Письмо 16");
        DocumentJobsTest.select("Подготовка", id);
        DocContent dc = onEdt(() -> DocumentJobsTest.frame.getCurrentDoc().getContent());
        dc.getField("Body").setValue("1");

        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
        Element type = (Element) e.appendChild(e.getOwnerDocument().createElement("AttType"));
        type.setAttribute("tp", "BinaryFile");
        type.setAttribute("name", "Файл");
        type.setAttribute("cf", "Body");
        CheckAttach check = new CheckAttach();
        check.init(e);

        assertThrows(ECheckFailed.class, () -> check.checkDoc(dc));
    }

    /** A document is repeated when one of the documents sharing its first check field matches it on all of them. */
    @Test
    void documentMatchingOneOfTwoCandidatesIsRepeated() throws Exception {
        int same = DocumentJobsTest.newLetter("Повтор 16");
        int other = DocumentJobsTest.newLetter("Повтор 16");
        int id = DocumentJobsTest.newLetter("Повтор 16");
        CourierTestHome.sql("DELETE FROM DocField WHERE Name = 'Body' AND Doc IN (" + same + ", " + other + ")",
                "INSERT INTO DocField (Doc, Name, ValueData) VALUES (" + same + ", 'Body', 'Текст 16'), (" + other + ", 'Body', 'Текст 17')");
        DocumentJobsTest.select("Подготовка", id);
        DocContent dc = onEdt(() -> DocumentJobsTest.frame.getCurrentDoc().getContent());
        dc.getField("Body").setValue("Текст 16");

        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
        e.appendChild(e.getOwnerDocument().createElement("checkfield")).setTextContent("Subject");
        e.appendChild(e.getOwnerDocument().createElement("checkfield")).setTextContent("Body");
        CheckFieldsForRepetition check = new CheckFieldsForRepetition();
        check.init(e);

        assertTrue(check.isRepeated(dc.getOwnedDoc()));
    }

    /** With "!", a document whose field equals one of the listed values does not meet the condition and skips the dictionary lookup. */
    @Test
    void notInListConditionSkipsLookupForListedValue() throws Exception {
        int id = DocumentJobsTest.newLetter("Письмо 17");
        DocumentJobsTest.select("Подготовка", id);
        DocContent dc = onEdt(() -> DocumentJobsTest.frame.getCurrentDoc().getContent());

        Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("check");
        e.setAttribute("qref", "Bnkseek");
        e.setAttribute("docfield", "Subject");
        e.setAttribute("text", "Письмо 17,Письмо 18");
        e.setAttribute("conditions", "!");
        Element key = (Element) e.appendChild(e.getOwnerDocument().createElement("keyfields"));
        key.setAttribute("doc", "Subject");
        key.setAttribute("dict", "NOSUCHCOLUMN");
        CheckRelDictWithTermMNS check = new CheckRelDictWithTermMNS();
        check.init(e);

        check.checkDoc(dc);
    }
}
