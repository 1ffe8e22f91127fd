/*
 * Emits a full dump: for each table in the sequence, a table element with deleteAll followed by
 * one insert per stored record, streamed from the extraction. The no-argument constructor leaves
 * out dependent tables, unlike the base class default.
 */
package com.priretec.dictionary.upgrade.reader;

import com.priretec.dictionary.extract.ITableRecordProcessor;
import com.priretec.dictionary.model.Table;
import com.priretec.dictionary.model.TableRecord;

import java.util.Iterator;
import java.util.Set;

import org.xml.sax.SAXException;

public class FullBackupXMLReader extends BackupXMLReader {
  public FullBackupXMLReader() {
    this(false);
  }

  public FullBackupXMLReader(boolean includeDependend) {
    super(includeDependend);
  }

  public FullBackupXMLReader(Set tables, boolean includeDependend) {
    super(includeDependend);
    setTablesSet(tables);
  }

  @Override
  protected void generateContent() throws SAXException {

    // The content flag reflects only whether any tables were chosen, even if they hold no records.
    // getTableSequence stays null until setTablesSet runs.
    boolean	notEmpty = !getTableSequence().isEmpty();
    setContentGenerated(notEmpty);

    for (Iterator iterator = getTableSequence().iterator(); iterator.hasNext();) {
      Table table = (Table) iterator.next();

    	generateOpenTableTag(table);
      generateDeleteAll();
      // A SAXException passes through unchanged and other failures are wrapped; the finally block
      // closes the table element on every path.
      try {
    	  insertAllRecords(table);
      } catch (SAXException ex) {
        throw ex;
      } catch(	Exception ex ) {
    	  throw new SAXException(ex);
      } finally {
    	  generateCloseTableTagIfNeeded();
      }
    }
  }

private void insertAllRecords(final Table table) throws Exception {
	iterateAllTableRecords(table, new MyITableRecordProcessor(table));
}
  
/**
 * Forwards each streamed record as an insert for the table it was built with.
 */
private class MyITableRecordProcessor implements ITableRecordProcessor {
	private final Table table;
	
	public MyITableRecordProcessor(Table table) {
		this.table = table;
	}
	
	@Override
	public void proceedWithNextTableRecord(TableRecord tableRecord) throws Exception {
		generateInsert(table, tableRecord);
	}
}
  
}
