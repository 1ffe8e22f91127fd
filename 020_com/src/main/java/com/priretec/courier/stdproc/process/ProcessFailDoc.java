package com.priretec.courier.stdproc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.process.AbstractProcessProc;

import java.util.Iterator;
import java.util.List;

import ru.priretec.pens.PensUtil;

/**
 * Обработка отказа в приеме индивидуальных сведений
 */
public class ProcessFailDoc extends AbstractProcessProc
{
    private List listTypeDoc;

    public ProcessFailDoc()
    {
        super("Обработка отказа в приеме индивидуальных сведений");
    }
    /**
     * обработать документ.
     * @param doc документ.
     */
    public void processDoc(Doc doc) throws Exception
    {
        // The type list is reloaded on every call.
        listTypeDoc = PensUtil.getListTypeDoc();
        LinkContent linkContent = doc.getContent().getLinks(); // список ссылок на документы
        for (Iterator iter = linkContent.iterator(); iter.hasNext();)
        {
            Link link = (Link) iter.next();
            Doc docLink = link.getLinkDoc(); // документ по ссылке
            // Only the first link to a non-null VEDUPL document is handled, because of the break
            // below. The type name is compared ignoring case.
            if (docLink != null && docLink.getType().getSystemName().equalsIgnoreCase("VEDUPL")) // проверяем тип документа - если Ведомость, то хорошо)))
            {
                DocState docState = DocState.getDocStateByID(6);
                docLink.setState(docState); // устанавливаем документу новый статус

                LinkContent linkContentDocLink = docLink.getContent().getLinks(); // пробегаемся по ссылкам ведомости и меняем статус документов из списка типов
                for (Iterator itDocLink = linkContentDocLink.iterator(); itDocLink.hasNext();)
                {
                    Link linkVedUpl = (Link) itDocLink.next();
                    Doc docLinkVedUpl = linkVedUpl.getLinkDoc();
                    // The statement's links get the same state only when their type system name is
                    // in the list. Here the comparison is exact.
                    if (docLinkVedUpl != null && listTypeDoc.contains(docLinkVedUpl.getType().getSystemName()))
                        docLinkVedUpl.setState(docState);
                }
                break;
            }
        }
    }
}
