/*
 * Reads additional fields from a dictionary by a code, delegating the work to a dictionary Reader
 * configured from the same XML element in single-line mode. The document and action access are
 * forwarded to the reader as they are set. findDict and findDictByKey differ only in the show flag
 * placed on each ReaderTable before reading. Configuration errors are logged as a wrapped
 * exception, not thrown.
 */
package com.priretec.courier.ext.fill.dict;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.tools.dictionary.Reader;
import com.priretec.courier.ext.tools.dictionary.ReaderTable;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.Msg;

import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Прочитать дополнительные поля по указанному коду в словаре
 */
public class ReadDictToTableRow extends AbstractDictToTableRow
{
    private Reader reader = new Reader();

    @Override
    public void init(Element xNode)
    {
        super.init(xNode);
        try
        {
            reader.setMultiLines(false);
            reader.init(xNode);
        }
        catch (Exception e)
        {
            Exception error = new Exception("Ошибка чтения настроек", e);
            Msg.logStackTrace(error);
        }
    }

    @Override
    public void setDocContent(DocContent dc)
    {
        super.setDocContent(dc);
        reader.setDocContent(dc);
    }

    @Override
    public void setState(IActionAccess acc, String stateName)
    {
        super.setState(acc, stateName);
        reader.setActionAccess(acc);
    }

    @Override
    public void findDict() throws Exception
    {
        search(true);
    }

    @Override
    public void findDictByKey() throws Exception
    {
        search(false);
    }

    private void search(boolean show) throws Exception
    {
        // The reader reads the row recorded by setRow, so setRow must run before either search.
        reader.setRowInContent(getRow());
        setShow(show);
        reader.read();
    }

    private void setShow(boolean show)
    {
        // This loop's ReaderTable variable shadows the reader field inside the loop body.
        Iterator<ReaderTable> it = reader.getReaderTables();
        while (it.hasNext())
        {
            ReaderTable reader = it.next();
            reader.setShow(show);
        }
    }
}
