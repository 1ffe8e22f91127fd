/*
 * Backs up the audit log by filling in the hooks of AbstractDatabaseTask with event-specific
 * pieces; "SystemEventsHistory" is passed to the superclass constructor. Rows from
 * SystemEventsHolder.SELECT_QUERY become SystemEventsHolder objects. An iterator over those
 * objects feeds a DataSAXDriver as XML input, and deleteObject removes one event through the
 * inherited db handle. The remaining methods supply identifier strings, a temp-file name and the
 * result message prefixes.
 */
package ru.priretec.backup.task.backup;

import java.sql.ResultSet;
import java.util.Iterator;

import org.xml.sax.XMLReader;

import ru.priretec.backup.task.AbstractDatabaseTask;
import ru.priretec.backup.utils.SystemEventsHolder;
import ru.priretec.backup.xml.DataSAXDriver;

public class SystemEventsBackUpTask
        extends AbstractDatabaseTask<SystemEventsHolder>
{
    /**
     * Each message prefix starts with four spaces. The saved and deleted prefixes end in a colon
     * and a space.
     */
    private final static String RESULT_SAVED           = "    Сохранено событий: ";
    private final static String RESULT_NODATAFORBACKUP = "    Нет событий для сохранения!";
    private final static String RESULT_DELETEDATA      = "    Удалено событий: ";

    public SystemEventsBackUpTask()
    {
        super("SystemEventsHistory");
    }

    public String toString()
    {
        return "Журнал аудита";
    }

    protected void deleteObject(SystemEventsHolder obj) throws Exception
    {
        obj.delete(db);
    }

    protected String getSelectQuery()
    {
        return SystemEventsHolder.SELECT_QUERY;
    }

    protected XMLReader getXMLReader(final Iterator<SystemEventsHolder> dataIterator)
    {
        // The holder's class name goes to the SAX driver along with the iterator.
        return new DataSAXDriver(dataIterator, SystemEventsHolder.class.getName());
    }

    protected SystemEventsHolder getDatabaseObject(final ResultSet rs) throws Exception
    {
        return new SystemEventsHolder(rs);
    }

    protected String getDocPublic()
    {
        return "Priretec Events History BackUp";
    }

    protected String getDocSystem()
    {
        return "backUpData.dtd";
    }

    protected String getTempFileName()
    {
        return "SystemEventsHistory";
    }

    protected String getSavedDescription()
    {
        return RESULT_SAVED;
    }

    protected String getDeletedDescription()
    {
        return RESULT_DELETEDATA;
    }

    protected String getNoDataDescription()
    {
        return RESULT_NODATAFORBACKUP;
    }
}
