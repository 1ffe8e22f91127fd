/*
 * Builds the byte block that is signed for a document. It starts with UTF-8 text: an info header,
 * the sorted non-empty fields and, when any row has data, the tables. After that text come the
 * attachments whose type the document type marks as needing a signature, each written as a quoted
 * header line followed by its raw bytes. getDocContent sets this order: fillFieldList, fillTables
 * and fillColumnNames only return or fill text, while fillAttaches writes binary data straight to
 * the output stream, so attachments always follow the text.
 */
package com.priretec.courier.format.legacy;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.model.ObjectNotFoundException;
import com.priretec.courier.doc.model.Repository;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.TableColumnType;
import com.priretec.courier.format.sign.IDocSignFormat;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Реализация формата подготовки данных для фоновой подписи документов. Для
 * документов содержащих вложения, выделяются отдельные блоки данных в которых
 * указываются идентификаторы и размеры блоков вложений.
 */
public class EGRULSignFormat implements IDocSignFormat
{
    /**
     * Формат даты
     */
    private static final String DATE_FORMAT = "yyyyMMdd";

    /**
     * Символ разделителя строк
     */
    private static final String CARET_RETURN = "\n";

    /**
     * Используемая кодировка для конвертирования строковых значений
     */
    private static final String UTF_CODE_PAGE = "UTF8";

    public byte[] getDocContent(Doc doc) throws Exception
    {
        DocType type = doc.getType();
        
        StringBuilder sb = new StringBuilder(1000);
        sb.append("<info>").append(CARET_RETURN);
        sb.append("type=").append(type.getSystemName()).append(CARET_RETURN);
        sb.append("id=").append(doc.getDBCreatorID()).append(CARET_RETURN);
        // A new SimpleDateFormat is made on each call, so no formatter instance is shared between
        // threads. The creation date becomes eight digits: year, month, day.
        sb.append("created=").append(new SimpleDateFormat(DATE_FORMAT).format(doc.getCreateDate())).append(CARET_RETURN);
        sb.append("</info>").append(CARET_RETURN);
        
        DocFieldContent fcont = doc.getContent().getFields();
        
        // The fieldlist tags are always written, even when no field has a value.
        sb.append("<fieldlist>").append(CARET_RETURN);
        sb.append(fillFieldList(type, fcont));
        sb.append("</fieldlist>").append(CARET_RETURN);
        
        String tables = fillTables(doc.getContent().getTables());
        // fillTables returns an empty string when no row of any table holds data, and then the
        // whole tablelist block is left out.
        if (tables.length() != 0) {
            sb.append("<tablelist>").append(CARET_RETURN);
            sb.append(tables);
            sb.append("</tablelist>").append(CARET_RETURN);
        }
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The text is encoded with the UTF8 charset, so non-ASCII field values take several bytes
        // each.
        os.write(sb.toString().getBytes(UTF_CODE_PAGE));
        
        fillAttaches(doc.getContent().getAttaches(), doc.getType(), doc.getDBID(), os);
        
        // Closing a ByteArrayOutputStream has no effect, and toByteArray still returns everything
        // written.
        os.close();
        
        return os.toByteArray();
    }

    /**
     * Обработка вложений.
     */
    private void fillAttaches(DocAttachContent attaches, DocType type, int docDBID, ByteArrayOutputStream os) throws Exception
    {
        for (DocAttach docAttach : attaches) {
            // Attachments of types that need no signature are skipped and leave no trace in the
            // signed data.
            if (type.isSignNeeded(docAttach.getAttachType())) {
                StringBuffer attSb = new StringBuffer(1000);
                attSb.append("ATTACH \"");
                attSb.append(docAttach.getAttachType().getSystemName());
                attSb.append("\" \"");
                String fileName = docAttach.getData().getTextParam(AttachParams.FileName);
                // When the FileName parameter is absent, the attachment's anchor is used as the
                // name instead.
                if (fileName == null) {
                    fileName = docAttach.getData().getAnchor();
                }
                attSb.append(fileName);
                attSb.append("\" ");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The whole attachment is read into memory first, because its byte length must be
                // written in the header line before the data.
                docAttach.getData().readData(baos);
                baos.close();
                byte[] byteArray = baos.toByteArray();
                attSb.append(byteArray.length);
                // For example, type EGRULRequest, name req.xml and 1234 bytes give the line ATTACH
                // "EGRULRequest" "req.xml" 1234, a newline, and then exactly those 1234 bytes.
                attSb.append('\n');

                os.write(attSb.toString().getBytes(UTF_CODE_PAGE));
                os.write(byteArray);
            }
        }
    }

    /**
     * Подготовка данных полей документа для подписи.
     * 
     * @param type
     *            тип документа
     * @param fcont
     *            контент полей документа
     * @return подготовленные данные в виде строки
     * @throws ObjectNotFoundException
     */
    private String fillFieldList(DocType type, DocFieldContent fcont) throws ObjectNotFoundException
    {
        StringBuffer result = new StringBuffer(100);
        // Fields come from the repository by document type, not from the content, and virtual
        // fields are excluded. Sorting by DocFieldInfo's natural order keeps the output order
        // stable.
        DocFieldInfo[] fields = Repository.getInstance().findFieldsWithoutVirtualByDocType(type.getDBID());
        Arrays.sort(fields);
        
        for (int i = 0; i < fields.length; i++) {
            DocFieldInfo fi = fields[i];
            // Every field the repository lists must exist in the content with a non-null value,
            // because its value is trimmed without any check.
            DocField field = fcont.getField(fi.getName());
            
			String val = field.getValue().trim();
            // Blank values are dropped, so a value of "  abc " for field NAME gives the line
            // NAME=abc.
            if (val.length() != 0) {
                result.append(fi.getName());
                result.append('=');
                result.append(val);
                result.append(CARET_RETURN);
            }
		}
        
        return result.toString(); 
    }

    /**
     * Обработка таблиц. Данные таблицы заполняются в том случае, если таблица не
     * пустая.
     */
    private String fillTables(DocTableContent tables)
    {
        StringBuffer tablesSB = new StringBuffer(1000);
        boolean tablesEmpty = true;
        
        for (IDocTable table : tables) {
            // A table header and its column list are written for every table, even one whose rows
            // are all empty. Only when all tables are empty is the text discarded.
            tablesSB.append("<table name=");
            tablesSB.append(table.getName());
            tablesSB.append(">").append(CARET_RETURN);
			// Получаем имена столбцов таблицы
            String[] columns = table.columnNames();
            
			// Сортируем по системному имени
            Arrays.sort(columns);
            tablesSB.append("<columns>");
            fillColumnNames(columns, tablesSB);
            tablesSB.append("</columns>").append(CARET_RETURN);
            
            StringBuffer rowLine = new StringBuffer(100);
            
            // формируем данные
            for (int row = 0; row < table.getRowCount(); row++) {
                boolean rowEmpty = true;
                
                // One buffer is reused, cleared at the start of each row.
                rowLine.setLength(0);
                for (int column = 0; column < columns.length; column++) {
                    // Commas are written even for empty cells, so positions stay aligned: values
                    // x, null and y give x,,y.
                    if (column > 0) {
                        rowLine.append(',');
                    }
                    Object value = table.getValue(row, columns[column]);
                    if (value != null) {
                        TableColumnType tc = table.getColumnType(columns[column]);
                        // Each cell is converted to text by its own column type and trimmed, so
                        // whitespace-only values count as empty.
                        String svalue = tc.object2String(value).trim();
                        if (svalue.length() != 0) {
                            rowEmpty = false;
                            rowLine.append(svalue);
                        }
                    }
                }
                // Rows in which every cell is null or blank are omitted.
                if (!rowEmpty) {
                    tablesEmpty = false;
                    tablesSB.append("<row>");
                    tablesSB.append(rowLine);
                    tablesSB.append("</row>").append(CARET_RETURN);
                }
            }
            
            tablesSB.append("</table>").append(CARET_RETURN);
        }
        
        return tablesEmpty ? "" : tablesSB.toString();
    }
    
    /**
     * Формируем список активных столбцов, разделенных запятыми.
     * 
     * @param columns
     *            массив имен столбцов, отсортированных по имени.
     */
    private void fillColumnNames(String[] columns, StringBuffer tablesSB)
    {
        // Produces the names joined by commas, for example A,B,C, with no trailing comma.
        for (int column = 0; column < columns.length; column++) {
            if (column > 0) {
                tablesSB.append(',');
            }
            tablesSB.append(columns[column]);
        }
    }
}
