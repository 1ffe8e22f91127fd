/*
 * Exports documents from an iterator into a single-sheet .xls workbook. exportDocs first asks the
 * user for a target file, then reads each document's fields into a map keyed by field name and row
 * number, so no sheet exists during the pass. createWorkbook then lays out one row per document
 * and one column per distinct field name, and saveToFile writes the workbook. The last file
 * written is static state shared by all instances and becomes the starting folder of the next save
 * dialog.
 */
package com.priretec.courier.exchange.poi;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldType;
import com.priretec.courier.exchange.IExportListener;
import com.priretec.courier.exchange.IIteratorExport;
import com.priretec.ui.ExtensionFileFilter;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFDataFormat;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.w3c.dom.Element;

public class ExcelExporter implements IIteratorExport {
  
  /**
   * Type names are compared against DocFieldType.getTypeName() in createWorkbook to choose how a
   * value is written and styled.
   */
  public static final String FIELD_TYPE_BOOLEAN = "Boolean";
  public static final String FIELD_TYPE_CHAR = "Char";
  public static final String FIELD_TYPE_INTEGER = "Integer";
  public static final String FIELD_TYPE_CURRENCY = "Currency";
  public static final String FIELD_TYPE_DATE = "Date";
  public static final String FIELD_TYPE_TIMESTAMP = "Timestamp";
  
  private static final String EXPORT_CANCELLED_MESSAGE = "Экспорт был отменён";
  private static final String EXCEL_FILE_EXTENSION = ".xls";
  
  /**
   * Set only after a successful write; until then the dialog opens in the user.dir folder.
   */
  private static File lastFile;
  
  /**
   * Holds a converted field value with its type name, so the cell kind can be chosen after all
   * documents are collected.
   */
  private class FieldData {
    
    private final String fieldTypeName;
    private final Object fieldValue;
    
    FieldData (String fieldType, Object fieldValue) {
      fieldTypeName = fieldType;
      this.fieldValue = fieldValue;
    }
    
    public String getFieldTypeName() {
      return fieldTypeName;
    }
    
    public Object getFieldValue() {
      return fieldValue;
    }
    
  }
  
  /**
   * Must run on the Swing event thread; the caller reads isSelected and getSelectedFile only after
   * run has returned.
   */
  private class FileChooser implements Runnable {
    
    private final Component parentComponent;
    private boolean selected = false;
    private File selectedFile = null;
    
    public FileChooser(Component parentComponent) {
      this.parentComponent = parentComponent;
    }
    
    public void run() {
      File currPath = (lastFile != null) ? lastFile : new File(
          System.getProperty("user.dir"));
      JFileChooser fileChooser = new JFileChooser(currPath);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setDialogTitle("Выберите файл для экспорта");
      fileChooser.setFileFilter(new ExtensionFileFilter(new String[] { EXCEL_FILE_EXTENSION },
          "Книга Microsoft Excel"));
      fileChooser.setAcceptAllFileFilterUsed(false);
      int returnVal;
      // Each continue reopens the dialog, so the loop ends only with an accepted file or when the
      // user cancels.
      while ((returnVal = fileChooser.showSaveDialog(parentComponent)) == JFileChooser.APPROVE_OPTION) {
        File file = fileChooser.getSelectedFile();
        if ((file == null) || file.isDirectory())
          continue;
        // A name with no dot gets the extension, e.g. "report" becomes "report.xls"; a name with
        // any dot, such as "report.txt", is kept as typed.
        if (file.getName().lastIndexOf('.') == -1)
          file = new File(file.getParent(), file.getName() + EXCEL_FILE_EXTENSION);
        if (file.exists()) {
          if (!file.canWrite()) {
            JOptionPane.showMessageDialog(parentComponent, "Файл "
                + file.getPath() + " не может быть записан", "Ошибка",
                JOptionPane.WARNING_MESSAGE);
            continue;
          }
          returnVal = JOptionPane.showConfirmDialog(parentComponent, "Файл "
              + file.getPath() + " уже существует.\nЗаменить его?", "Подтверждение",
              JOptionPane.YES_NO_OPTION);
          // Answering "No" or closing the confirmation reopens the chooser instead of cancelling
          // the export.
          if (returnVal != JOptionPane.OK_OPTION)
            continue;
        }
        selectedFile = file;
        selected = true;
        break;
      }
    }
    
    public boolean isSelected() {
      return selected;
    }
    
    public File getSelectedFile() {
      return selectedFile;
    }
    
  }
  
  /**
   * Blocks the calling thread until the dialog closes, so it cannot be called from the event
   * thread itself; returns null when the user cancels.
   */
  private File getFileName(Component parent) throws InterruptedException,
      InvocationTargetException {
    FileChooser fileChooser = new FileChooser(parent);
    SwingUtilities.invokeAndWait(fileChooser);
    if (fileChooser.isSelected())
      return fileChooser.getSelectedFile();
    return null;
  }
  
  /**
   * Reads exactly size documents from the iterator, which must yield at least that many; the file
   * is chosen before any document is read.
   */
  public String exportDocs(IProgressIndicator pi, Iterator docIter, int size) throws Exception {
    File file = getFileName(pi.getParentComponent());
    if (file == null)
      return EXPORT_CANCELLED_MESSAGE;
    
    pi.setSize(size);
    pi.setProcessedInfo("Экспорт документов...");
    
    // TreeMap orders columns by field name; each value maps a row number (Short) to the FieldData
    // for that cell.
    SortedMap columns = new TreeMap();
    // Entry i is the type name of document i, later written to column 0 of row i + 1.
    List docTypeList = new ArrayList();
    
    boolean cancelled = false;
    for (int docNumber = 0; docNumber < size; docNumber++) {
      if (pi.isCancelled()) {
        cancelled = true;
        break;
      }
      
      Doc doc = (Doc) docIter.next();
      docTypeList.add(doc.getType().getName());
      
      DocContent content = doc.getContent();
      Iterator fieldNamesIter = content.getFields().elementNames();
      short rowNumber = (short) (docNumber + 1); // оставляем первую строку для
                                                 // названий полей документа
      while (fieldNamesIter.hasNext()) {
        String fieldName = (String) fieldNamesIter.next();
        DocField docField = content.getField(fieldName);
        DocFieldType fieldType = docField.getType();
        String fieldTypeName = fieldType.getTypeName();
        Map columnData = (Map) columns.get(fieldName);
        if (columnData == null) {
          columnData = new HashMap();
          columns.put(fieldName, columnData);
        }
        // The stored string is converted by the field's own type; a null result leaves that cell
        // empty in the sheet.
        Object fieldValue = fieldType.string2Object(docField.getValue());
        columnData.put(new Short(rowNumber), new FieldData(
            fieldTypeName, fieldValue));
      }
      
      pi.setProgress(docNumber + 1);
    }
    
    // On cancellation nothing is written, so an existing file chosen in the dialog stays
    // unchanged.
    if (cancelled)
      return EXPORT_CANCELLED_MESSAGE;
    
    HSSFWorkbook workbook = createWorkbook(columns, docTypeList);
    pi.setProcessedInfo("Запись в файл...");
    saveToFile(file, workbook);
    
    return new StringBuffer().append(
        "Экспортировано документов: ").append(
        size).toString();
  }
  
  public void setExportListener(IExportListener listener) {}

  public void init(Element xnode) throws Exception {}

  public void exportDoc(Doc doc) throws Exception {}
  
  public String exportDocs(IProgressIndicator pi,
      Vector docList) throws Exception {
    return "";
  }
  
  private HSSFWorkbook createWorkbook(SortedMap columns, List docTypeList) {
    HSSFWorkbook workbook = new HSSFWorkbook();
    HSSFSheet sheet = workbook.createSheet("Export");
    HSSFCellStyle textCellStyle = createTextCellStyle(workbook);
    HSSFCellStyle currencyCellStyle = createCurrencyCellStyle(workbook);
    HSSFCellStyle dateCellStyle = createDateCellStyle(workbook);
    HSSFCellStyle timestampCellStyle = createTimestampCellStyle(workbook);
    Map createdRows = new HashMap();
    
    // Data rows are created first and kept in createdRows so the column loop can find any row by
    // number; every row number in columns lies in 1..docTypeList.size(), so each lookup finds a
    // row.
    for (int i = 0; i < docTypeList.size(); i++) {
      HSSFRow row = sheet.createRow(i + 1); //оставляем первую строку для названий полей документа
      createdRows.put(new Short((short) (i + 1)), row);
      HSSFCell fieldNameCell = ExcelHelper.createCell(row, (short) 0);
      fieldNameCell.setCellValue((String) docTypeList.get(i));
      fieldNameCell.setCellStyle(textCellStyle);
    }
    
    // Row 0 holds the header: "Тип документа" in column 0, field names from column 1 on.
    HSSFRow namesRow = sheet.createRow((short) 0); // первая строка
    createdRows.put(new Short((short) 0), namesRow);
    HSSFCell firstRowNameCell = ExcelHelper.createCell(namesRow, (short) 0);
    firstRowNameCell.setCellValue("Тип документа");
    firstRowNameCell.setCellStyle(textCellStyle);
    
    Set fieldNameSet = columns.keySet();
    
    // Column 0 holds the document type, so the first field name goes to column 1 and the next ones
    // follow in sorted order.
    short columnNumber = 1;
    
    Iterator fieldNameIter = fieldNameSet.iterator();
    while (fieldNameIter.hasNext()) {
      String fieldName = (String) fieldNameIter.next();
      HSSFCell fieldNameCell = ExcelHelper.createCell(namesRow, columnNumber);
      fieldNameCell.setCellValue(fieldName);
      fieldNameCell.setCellStyle(textCellStyle);
      
      Map columnData = (Map) columns.get(fieldName);
      // Only documents that have this field get a cell; for the others the cell is never created
      // and stays blank.
      Iterator iter = columnData.keySet().iterator();
      while(iter.hasNext()) {
        Short rowNumberShort = (Short) iter.next();  
        HSSFRow row = (HSSFRow) createdRows.get(rowNumberShort);
        HSSFCell cell = ExcelHelper.createCell(row, columnNumber);
        FieldData fieldData = (FieldData) columnData.get(rowNumberShort);
        String fieldTypeName = fieldData.getFieldTypeName();
        Object fieldValue = fieldData.getFieldValue();
        if (fieldValue != null) {
          // Each cast expects string2Object to return the matching Java class for that type name;
          // any unlisted type falls back to its toString text.
          if (fieldTypeName.equals(FIELD_TYPE_BOOLEAN)) {
            cell.setCellValue(((Boolean)fieldValue).booleanValue());
          } else if (fieldTypeName.equals(FIELD_TYPE_CHAR)) {
            cell.setCellValue((String)fieldValue);
            cell.setCellStyle(textCellStyle);
          } else if (fieldTypeName.equals(FIELD_TYPE_INTEGER)) {
            cell.setCellValue(((Integer)fieldValue).intValue());
          } else if (fieldTypeName.equals(FIELD_TYPE_CURRENCY)) {
            // The currency value is written as its string form, with the currency style attached
            // to the cell.
            cell.setCellValue(fieldValue.toString());
            cell.setCellStyle(currencyCellStyle);
          } else if (fieldTypeName.equals(FIELD_TYPE_DATE)) {
            cell.setCellValue((Date)fieldValue);
            cell.setCellStyle(dateCellStyle);
          } else if (fieldTypeName.equals(FIELD_TYPE_TIMESTAMP)) {
            cell.setCellValue((Timestamp)fieldValue);
            cell.setCellStyle(timestampCellStyle);
          } else {
            cell.setCellValue(fieldValue.toString());
            cell.setCellStyle(textCellStyle);
          }
        }
      }
      
      columnNumber++;
    }
    
    return workbook;
  }
  
  private void saveToFile(File file, HSSFWorkbook workbook)
      throws FileNotFoundException, IOException {
    FileOutputStream fileOut = null;
    try {
      fileOut = new FileOutputStream(file);
      workbook.write(fileOut);
      // Updated inside the try after write returns, so a failed write leaves the previous start
      // folder for the next dialog.
      lastFile = file;
    } finally {
      // The stream is closed even when write throws; that exception still reaches exportDocs.
      if (fileOut != null)
        fileOut.close();
    }
  }

  private HSSFCellStyle createTextCellStyle(HSSFWorkbook workbook) {
    HSSFCellStyle cellStyle = workbook.createCellStyle();
    cellStyle.setDataFormat((short) 49); // встроенный текстовый формат "@"
    return cellStyle;
  }

  private HSSFCellStyle createDateCellStyle(HSSFWorkbook workbook) {
    HSSFCellStyle cellStyle = workbook.createCellStyle();
    // getBuiltinFormat maps the format string to one of the workbook's predefined format indexes,
    // so no custom format is added.
    cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy"));
    return cellStyle;
  }

  private HSSFCellStyle createTimestampCellStyle(HSSFWorkbook workbook) {
    HSSFCellStyle cellStyle = workbook.createCellStyle();
    cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("m/d/yy h:mm"));
    return cellStyle;
  }

  private HSSFCellStyle createCurrencyCellStyle(HSSFWorkbook workbook) {
    HSSFCellStyle cellStyle = workbook.createCellStyle();
    cellStyle.setDataFormat(HSSFDataFormat.getBuiltinFormat("0.00"));
    return cellStyle;
  }
  
}
