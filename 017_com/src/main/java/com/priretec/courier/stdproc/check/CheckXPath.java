package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.format.xml.XPathOptimizedSingleDocSAXDriver;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLTools;
import com.priretec.util.xml.XPathTools;

import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;

import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Контроль XPath выражения.
 * Позволяет проверить истинность логического выражения в терминах XPath.
 * Если выражение истинно (или возвращает непустой результат), проверка не проходит.
 * Для задания xpath-выражения в описании используется специальный узел.
 * Пример описания: <br>
<pre>
 &lt;CorrectionProc class="com.priretec.courier.stdproc.check.CheckXPath" name="Проверка INN">
      &lt;XPathPredicate>//doc[not(matches(PAYERINN,"^\d{10}([\d]{2})?$"))]&lt;/XPathPredicate>
 &lt;/CorrectionProc>
</pre>
 * 
 */
public class 
CheckXPath extends AbstractCheckProc {
	/**
	 * Child element whose text holds the XPath expression.
	 */
	public static final String TAG_XPATH_PREDICATE = "XPathPredicate";
	
	private String xPathPredicate;
	
	/**	Создаёт корректировочный процессор контроля, используя XPath-выражение. */
	public
	CheckXPath() {
		super("Проверка с использованием XPath");
	} // CheckXPath()
	
	/**
        Инициализирует процессор контроля.

        @param xnode дескриптор XML-описания процедуры.
	*/
	public void
	init(Element xnode) {
            super.init(xnode);
            Element node = (Element)xnode.getElementsByTagName(TAG_XPATH_PREDICATE).item(0);
            // Whitespace around the element text is dropped before use.
            xPathPredicate = XMLTools.getNodeText(node).trim();
	} // init(Element)
	
	public void
	checkDoc(DocContent doc)
            throws ECheckFailed
        {
            boolean result = false;
            // Evaluation errors are only logged and leave result false, so the document passes.
            try {
                result = isTrue(doc);
            } catch (Exception ex) {
                Msg.message(Msg.ALERT, ex.toString());
                Msg.logStackTrace(ex);
            }
            // A true result means the predicate found an error, so the document fails with the
            // configured description.
            if (result)
                throw new ECheckFailed(errorDesc);
	} // checkDoc(DocContent)
	
	private boolean
	isTrue(DocContent dc)
            throws Exception
        {
            Source source = new SAXSource(new XPathOptimizedSingleDocSAXDriver(dc), new InputSource());
            List resultList = XPathTools.evaluateXPathQuery(source, xPathPredicate);
            // An empty result means false and a single Boolean is taken as is. A single value of
            // any other type, or several values, mean true.
            if (resultList.isEmpty()) return false;
            if (resultList.size() == 1) {
                try {
                    return ((Boolean)resultList.get(0)).booleanValue();
                } catch (ClassCastException ignore) {
                    return true; 
                }
            } else 
                return true;
	} // isTrue(DocContent)
}
