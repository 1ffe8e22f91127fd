/*
 * Clears the archive-period tables and rebuilds the periods from a list of date strings read from
 * the database, all inside one transaction, and reports each stage and per-date progress to the
 * indicator. execute drives the whole run. It deletes through the "ArchivePeriod.delete" query,
 * then takes the dates from the inherited getDataList. It hands each parsed date to the session's
 * ArchPeriodManager. getSelectQuery supplies the date-list query, and getDatabaseObject reads
 * column 1 of each row as a string. execute itself writes no archive file, and the archive hooks
 * return empty strings or null.
 */
package ru.priretec.backup.task.backup;

import com.priretec.courier.app.Session;
import com.priretec.courier.manager.ArchPeriodManager;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.XMLReader;

import ru.priretec.backup.task.AbstractDatabaseTask;
import ru.priretec.backup.utils.QueryHolder;

/**
 * Задание на обновление архивных периодов
 * (очистка таблиц архивных периодов с последующим построением архивных периодов 
 * на основании списка дат).
 */
public class ArchivePeriodUpdateTask extends AbstractDatabaseTask<String>{
    
    public ArchivePeriodUpdateTask() {
        super("");
    }

    public boolean execute(final IProgressIndicator pi) throws Exception {
        pi.setProcessedInfo(toString() + ". Очистка таблиц...");
        db.openTransaction();
        try {
            //Очищаем архивные периоды
            String query = QueryHolder.getQuery("ArchivePeriod.delete");
            // The statement is closed in the finally block, so it is released even when
            // executeUpdate throws.
            PreparedStatement stmt = db.prepareStatement(query);
            try {
                stmt.executeUpdate();
            }
            finally {
                stmt.close();
            }
            pi.setProcessedInfo(toString() + ". Отбор данных из базы...");
            //Берем из базы список дат
            List<String> dates = getDataList();
            // The size is the number of dates, and the counter starts at 1, so after the last date
            // the progress equals the size; three dates report 1, 2, 3.
            pi.setSize(dates.size());
            pi.setProcessedInfo(toString() + ". Выполнение обновления...");
            ArchPeriodManager manager = Session.getCoreManager().getArchPeriodManager();
            int i = 1;
            //Обновляем архивные периоды на основе полученных дат
            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd");
            for(Iterator<String> it = dates.iterator(); it.hasNext();){
                manager.createPeriods(df.parse(it.next()));
                pi.setProgress(i++);
            }
            // The commit comes only after every date is processed. With an empty date list the
            // delete is still committed and no periods are created.
            db.commitTransaction();
            pi.setProcessedInfo(toString() + ". Выполнено!");
        }
        finally {
            // closeTransaction runs whether or not the commit was reached.
            db.closeTransaction();
        }
        return true;
    }

    protected String getDocPublic() {
        return "";
    }

    protected String getDocSystem() {
        return "";
    }

    protected String getTempFileName() {
        return "";
    }

    protected String getSelectQuery() {
        return QueryHolder.getQuery("ArchivePeriod.getDateList");
    }

    protected int prepareStatement(int index,PreparedStatement stmt) throws Exception {
        return 0;
    }

    protected String getDatabaseObject(ResultSet rs) throws Exception {
        return rs.getString(1);
    }

    protected XMLReader getXMLReader(Iterator<String> dataIterator) {
        return null;
    }
    
    protected void deleteObject(String obj) throws Exception {
        //не нужно - реализация д. б. пустой
    }

    public String getDestination() {
        return "База данных системы";
    }

    public String toString() {
        return "Обновление архивных периодов";
    }

    public String getResultsDescription(){
        StringBuffer result = new StringBuffer(toString());
        result.append(": Архивные периоды обновлены!");
        return result.toString();
    }
    
}
