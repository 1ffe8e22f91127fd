/*
 * Fills a document through a FillerContent configured from the same XML element, using the
 * document as both source and target. Initialization errors are logged with their stack trace
 * instead of being thrown, so building the procedure does not stop on a bad configuration.
 */
package com.priretec.courier.ext.fill;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.tools.filler.FillerContent;
import com.priretec.courier.proc.fill.AbstractFillProc;
import com.priretec.util.Msg;

import org.w3c.dom.Element;

public class FillContent extends AbstractFillProc
{
    private FillerContent filler = new FillerContent();

    public FillContent()
    {
        super(MessagesExtUtil.getString("fill.FillContent.title"));
    }

    @Override
    public void init(Element xnode)
    {
        super.init(xnode);
        try
        {
            filler.init(xnode);
        }
        catch (Exception exc)
        {
            Msg.logMessage(MessagesExtUtil.getString("fill.FillContent.incorrectInitialize", exc.toString()));
            Msg.logStackTrace(exc);
        }
    }

    public void fillDoc(DocContent dc, String fieldName) throws Exception
    {
        filler.setDocument(dc);
        // The same document serves as the source and the destination of the fill.
        filler.setSource(dc);
        filler.fill();
    }

}
