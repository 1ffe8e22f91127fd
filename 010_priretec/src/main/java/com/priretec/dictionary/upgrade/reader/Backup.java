/*
 * Writes dictionary changes as events into generator files. When both dates are set,
 * change-history entries from the start of the start date's day to the end of the stop date's day
 * are sent; otherwise every record of each table in tableSet goes out as an insert event. An event
 * goes to the shared generator when its table's dispatch definition sends to all correspondents.
 * Otherwise it goes to the address generator, with addresses the table's event checker picks from
 * dispatch records of the configured correspondents. Generators are made on demand and closed when
 * execute ends; iterator() then wraps them in an AddressIterator.
 */
package com.priretec.dictionary.upgrade.reader;

import com.priretec.dictionary.extract.ChangeHistory;
import com.priretec.dictionary.extract.ChangeHistoryIterator;
import com.priretec.dictionary.extract.Extraction;
import com.priretec.dictionary.extract.ExtractionFactory;
import com.priretec.dictionary.extract.ITableRecordProcessor;
import com.priretec.dictionary.extract.TableEventTypes;
import com.priretec.dictionary.extract.TableModifyEvent;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.EUnknownTableName;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.model.dispatch.DispatchDefinition;
import com.priretec.util.Msg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

public class Backup {

    /**
     * Keys of mapGenerator, also passed as the generator's name.
     */
    static final String GENERATOR_ALL = "";
    static final String GENERATOR_ADDRESS = "address";

    private Map<String, Generator> mapGenerator = new HashMap<String, Generator>(2, 1f);
    private Collection<String> correspondents;
    /**
     * Every address that received at least one addressed event; AddressIterator makes one file per
     * entry.
     */
    private Set<String> pickedCorrespondents = new HashSet<String>();
    private Date startDate, stopDate;
    private Set<Table> tableSet;
    private LoaderTable loaderTable = new LoaderTable();
    private ScanerTable scanerTable = new ScanerTable();
    private Table currentTable;
    /**
     * Dispatch records of currentTable, cached so consecutive events of one table read the
     * dispatch table once.
     */
    private List<TableRecord> dispatchRecords;
    private AddressIterator addressIterator;
    private BackUpErrorListener errorListener;

    /**
     * Составы корреспондентов, отбираемых для дампа
     *
     * @param correspondents
     */
    public void setCorrespondents(Collection<String> correspondents) {
        this.correspondents = correspondents;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = stopDate;
    }

    public Set<String> getPickedCorrespondents() {
        return pickedCorrespondents;
    }

    /**
     * Built once and cached from the generators and addresses present at the first call, so it
     * should be called after execute.
     */
    public Iterator<IGenerator> iterator() throws Exception {
        if( addressIterator == null )
        addressIterator = new AddressIterator(mapGenerator.get(GENERATOR_ALL),
                mapGenerator.get(GENERATOR_ADDRESS),
                pickedCorrespondents);
        return addressIterator;
    }

    /**
     * Deletes the generated files; does nothing if iterator() was never called.
     */
    public void close() {
        if( addressIterator != null )
        addressIterator.clear();
    }

    /**
     * Truncates to midnight at the start of the start date's day.
     */
    private Date getStartDate() {
        if (startDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTime();
    }

    private Date getStopDate() {
        if (stopDate == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(stopDate);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // Hour 24 rolls over on the lenient default calendar, so 15:30 on some day becomes 00:00
        // of the following day, covering the whole stop date.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        return calendar.getTime();
    }

    public void setTableSet(Set<Table> tableSet) {
        this.tableSet = tableSet;
    }

    /**
     * Both dates are needed; with only one set, the full scan runs instead.
     */
    private boolean isUpdateAsDate() {
        return startDate != null && stopDate != null;
    }

    public void execute() throws Exception {
        // Start time of the whole run, the base for the time backup figure.
        time_backup = statisticTime();
        try {
            if( isUpdateAsDate() ) {
                ChangeHistory changeHistory = new ChangeHistory();
                ChangeHistoryIterator iterator = changeHistory.getChanges(getStartDate(), getStopDate());
                try {
                    executeUpdateAsDate(iterator);
                } finally {
                    iterator.close();
                }
            }
            else {
                executeFullUpdate();
            }
        }
        finally {
            // Statistics are printed and every generator closed even when the run fails.
            printStatistic();
            flush();
        }
    }

    private void executeUpdateAsDate(ChangeHistoryIterator iterator) throws Exception {
        assert iterator != null;
        TableModifyEvent event;
        // итерируем таблицу журнала из диапазона указанного в startDate - stopDate
        while ((event = iterator.next()) != null) {
            // Table names unknown to the registry are reported to errorListener, which must then
            // be set, and the loop moves on to the next event.
            try {
                // получаем описатель таблицы
                Table table = DictRegistry.getInstance().getTableByName(event.getTableSystemName());
                // A null tableSet lets events of every table through.
                if (tableSet != null && !tableSet.contains(table))
                    continue;
                event.setTable( table );
                sendEvent( event, table );
            } catch (EUnknownTableName e) {
                // если не найден, сообщаем и идем дальше
                errorListener.registerError("Таблица с системным именем '"
                        + event.getTableSystemName() + "' не найдена!\n");
            }
        }
    }

    private void executeFullUpdate() throws Exception {
        // Unlike the history path, tableSet must not be null here.
        for (Table table : tableSet) {
            scanerTable.load(table);
        }
    }

    private void sendEvent(TableModifyEvent event, Table table) throws Exception {
        // Timed in finally, so failed events are still counted.
        long time = statisticTime();
        try {
            if (isSendToAll(table)) {
                sendToAll(event);
            } else {
                sendTo(event);
            }
        }
        finally {
            statisticRecord(time);
        }
    }

    private boolean isSendToAll(Table table) {
        DispatchDefinition dispatchDefinition = table.getDispatchDefinition();
        return dispatchDefinition.isSendToAllCorrespondents();
    }

    private void sendToAll(TableModifyEvent event) throws Exception {
        Generator generator = getGeneratorByName(GENERATOR_ALL);
        generator.generateEvent(event);
    }

    private void sendTo(TableModifyEvent event) throws Exception {
        // Without correspondents, addressed events are dropped.
        if (correspondents == null) {
            return;
        }
        Table table = event.getTable();
        DispatchDefinition dispatchDefinition = table.getDispatchDefinition();
        Collection<TableRecord> dispatchCollection = getAllRecords(table);
        // The event checker picks, from the dispatch records of the chosen correspondents, the
        // addresses this event goes to; an empty set means the event is not written.
        Set<String> addresses = dispatchDefinition.getProperEventChecker().filterEvent(event, dispatchCollection);
        boolean empty = addresses.isEmpty();
        if (!empty) {

            Generator generator = getGeneratorByName(GENERATOR_ADDRESS);
            // One address generator serves all addressed events, so its addresses are set before
            // each event.
            generator.setAddresses(addresses);
            generator.generateEvent(event);
            pickedCorrespondents.addAll(addresses);
        }
    }

    private Generator getGeneratorByName(String name) {
        Generator generator = mapGenerator.get(name);
        if (generator == null) {
            // The second argument passes whether this run is date-based.
            generator = new Generator(name, isUpdateAsDate());
            mapGenerator.put(name, generator);
        }
        return generator;
    }

    private void flush() throws IOException {
        for (Generator generator : mapGenerator.values()) {
            generator.close();
        }
    }

    private List<TableRecord> getAllRecords(Table table) throws Exception {
        // Only the last table is cached; currentTable starts null, so the first call always loads,
        // and history events that alternate tables reload each time.
        if( !table.equals( currentTable ) ) {
            dispatchRecords = loaderTable.load(table);
            currentTable = table;
        }
        return dispatchRecords;
    }

    public void setErrorListener(BackUpErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    private class ScanerTable implements ITableRecordProcessor {

        private Table table;

        /**
         * proceedWithNextTableRecord turns each record into an insert event and sends it like a
         * history event; the extraction is closed even on failure.
         */
        void load(Table table) throws Exception {
            this.table = table;
            Extraction extract = ExtractionFactory.getInstance().extractAll(table);
            try {
                extract.iterateAllTableRecords(this);
            } finally {
                extract.close();
            }
        }

        public void proceedWithNextTableRecord(TableRecord tableRecord) throws SAXException, Exception {
            // создаем вспомогательный обьект, хранящий инфо об изменении в таюлице
            TableModifyEvent event = new TableModifyEvent(TableEventTypes.InsertRecord,  // код операции
                    table,    // таблица
                    tableRecord); // строка таблицы
            sendEvent(event, table);
        }
    }

    private class LoaderTable implements ITableRecordProcessor {

        private List<TableRecord> result;
        private TableColumn addressesColumn;

        public void proceedWithNextTableRecord(TableRecord tableRecord) throws SAXException, Exception {
            // Keeps a dispatch record only if its addressee column value is one of the configured
            // correspondents; sendTo has already checked that this list is not null.
            String value = tableRecord.getCell(addressesColumn).getValueAsString();
            if (correspondents.contains(value)) {
                result.add(tableRecord);
            }
        }

        /**
         * Reads the whole dispatch table named by this table's dispatch definition; result and
         * addressesColumn are reset per call and read by the callback above.
         */
        List<TableRecord> load(Table table) throws Exception {
            long time = statisticTime();
            Table dispatchTable = table.getDispatchDefinition().getDispatchTable();
            Extraction extract = ExtractionFactory.getInstance().extractAll(dispatchTable);
            addressesColumn = table.getDispatchDefinition().getAddresseeColumn();
            result = new ArrayList<TableRecord>();
            try {
                extract.iterateAllTableRecords(this);
            } finally {
                extract.close();
            }
            statisticDispatch(time);
            return result;
        }
    }

    private long count_record = 0;
    private long count_dispatch = 0;
    private long time_dispatch = 0;
    private long time_full = 0;
    private long time_backup = 0;

    /**
     * Количество записей, требуемых для построения статистики
     * Если Msg.isDebugLevel() == false - статистика не выводится
     */
    private long statistic_count_rows = 1000;

    private long statisticTime() {
        return System.currentTimeMillis();
    }

    /**
     * Counts one event; every statistic_count_rows events the figures are printed mid-run.
     */
    private void statisticRecord(long time) {
        ++count_record;
        // time_full covers whole sendEvent calls, which include dispatch loading, so time_dispatch
        // is a part of it.
        time_full += statisticTime() - time;
        if( count_record % statistic_count_rows == 0 ) {
            printStatistic();
        }
    }

    private void statisticDispatch(long time) {
        ++count_dispatch;
        time_dispatch += statisticTime() - time;
    }

    private void printStatistic() {
        // Counters are updated at any level; only the printing depends on the debug level.
        if( Msg.isDebugLevel() ) {
            // Example: t_all 10000 ms, time_full 8000 and time_dispatch 2000 give records 6000
            // (60%), dispatch 20%, full 80% and other 2000 (20%). With t_all 0 the double division
            // yields NaN or infinity instead of throwing.
            long time_record = time_full - time_dispatch;
            long t_stop = statisticTime();
            long t_all = t_stop - time_backup;
            long t_other = t_all - time_full;
            double p_record = (double)time_record / (double)t_all * 100;
            double p_dispatch = (double)time_dispatch / (double)t_all * 100;
            double p_full = (double)time_full / (double)t_all * 100;
            double p_other = (double)t_other / (double)t_all * 100;
            StringBuffer sb = new StringBuffer("\n--== backup ==--\n" );
            sb.append( "count records  " ).append( count_record ).append( '\n' );
            sb.append( "count dispatch " ).append( count_dispatch ).append( '\n' );
            sb.append( "time records   " ).append( time_record ).append( '\n' );
            sb.append( "time dispatch  " ).append( time_dispatch ).append( '\n' );
            sb.append( "time full      " ).append( time_full ).append( '\n' );
            sb.append( "time backup    " ).append( t_all ).append( '\n' );
            sb.append( "time other     " ).append( t_other ).append( '\n' );
            sb.append( "% record   " ).append( p_record ).append( '\n' );
            sb.append( "% dispatch " ).append( p_dispatch ).append( '\n' );
            sb.append( "% full     " ).append( p_full ).append( '\n' );
            sb.append( "% other    " ).append( p_other ).append( '\n' );
            Msg.logMessage( sb.toString() );
        }
    }
}
