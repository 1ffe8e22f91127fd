/*
 * Adapts a generic database backup task to the document events history. The overridden hooks
 * supply the select query and build a DocEventsHolder from each result row. Each holder deletes
 * itself through the inherited db handle. A DataSAXDriver turns an iterator of holders into XML,
 * declared with the public and system identifiers returned here. The remaining overrides give the
 * display name and the Russian report texts for saved, deleted and empty results.
 */
package ru.priretec.backup.task.backup;

import java.sql.ResultSet;
import java.util.Iterator;

import org.xml.sax.XMLReader;

import ru.priretec.backup.task.AbstractDatabaseTask;
import ru.priretec.backup.utils.DocEventsHolder;
import ru.priretec.backup.xml.DataSAXDriver;

public class DocEventsHistoryBackUpTask extends AbstractDatabaseTask<DocEventsHolder> {

  /**
   * The saved and deleted texts end in a colon and a space, so a value can follow them; all three
   * start with four spaces of indentation.
   */
  private static final String RESULT_SAVED =
      "    Сохранено событий: ";

  private static final String RESULT_NODATA =
      "    Нет событий для сохранения!";

  private static final String RESULT_DELETEDATA =
      "    Удалено событий: ";

  public DocEventsHistoryBackUpTask() {
    super("DocEventsHistory");
  }

  protected String getSelectQuery() {
    return DocEventsHolder.SELECT_QUERY;
  }

  protected void deleteObject(DocEventsHolder obj)
      throws Exception
  {
    // Deletion is left to the holder itself, which uses the db field inherited from
    // AbstractDatabaseTask.
    obj.delete(db);
  }

  protected String getTempFileName() {
    return "DocEventsHistory";
  }

  protected XMLReader getXMLReader(Iterator<DocEventsHolder> dataIterator) {
    // The driver gets the class name of DocEventsHolder along with the iterator over the objects
    // being saved.
    return new DataSAXDriver(dataIterator, DocEventsHolder.class.getName());
  }

  protected DocEventsHolder getDatabaseObject(ResultSet rs)
      throws Exception
  {
    return new DocEventsHolder(rs);
  }

  public String toString() {
    return "Фискальный журнал";
  }

  protected String getDocPublic() {
    return "Priretec Events History BackUp";
  }

  protected String getDocSystem() {
    return "backUpData.dtd";
  }

  protected String getSavedDescription() {
    return RESULT_SAVED;
  }

  protected String getDeletedDescription() {
    return RESULT_DELETEDATA;
  }

  protected String getNoDataDescription() {
    return RESULT_NODATA;
  }

}
