/*
 * Builds the exact byte sequence a document's signature is computed over. It starts with an info
 * block (type ID, creator ID, organisation system name, creation date as yyyyMMdd), then a
 * fieldlist of non-blank field values and an optional tablelist. Last comes each attachment whose
 * type needs signing, as a text header followed by its raw bytes. getDocContent encodes the whole
 * text part to UTF-8 before fillAttaches appends to the same stream, so attachments always come
 * last. Fields and table columns are sorted, so the text does not depend on the order the model
 * returns them in. Any change to separators, order or trimming changes the bytes produced for the
 * same document.
 */
package com.priretec.courier.format.sign;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocFieldContent;
import com.priretec.courier.doc.DocFieldInfo;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.doc.contents.DocTableContent;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.doc.table.TableColumnType;

import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class SignFormatNormal implements IDocSignFormat {
    /**
     * Shared by every call and thread, hence the synchronized block around format;
     * SimpleDateFormat keeps mutable state while formatting.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");;
    private static final String CARET_RETURN = "\n";
    private static final String UTF_CODE_PAGE = "UTF8";
    /**
     * Возвращает строковое представление документа. В результирующем тексте присутствует
     * только информация, которую необходимо подписать (заголовок документа, реквизиты и таблицы). Все
     * тексты представлены в кодировке UTF-8.
     *
     * @return byte[] строковое представление документа, в кодировке UTF-8
     *
     * @throws Exception       ошибка при формировании представления.
     */
    public byte[] getDocContent(Doc doc) throws Exception {
        DocType type = doc.getType();
        StringBuffer sb = new StringBuffer(1000);
        sb.append("<info>\n");
        sb.append("type=").append(type.getID()).append("\n");
        // The id line uses the creator-side ID, while attachment data below is fetched with
        // getDBID.
        sb.append("id=").append(doc.getDBCreatorID()).append("\n");
        sb.append("creator=").append(doc.getOrg().getSystemName()).append("\n");
        String created;
        synchronized (DATE_FORMAT) {
            created = DATE_FORMAT.format(doc.getCreateDate());
        }
        sb.append("created=").append(created).append("\n");
        sb.append("</info>\n");

        DocFieldContent fcont = doc.getContent().getFields();
        sb.append("<fieldlist>\n");
        sb.append(fillFieldList(type, fcont));
        sb.append("</fieldlist>\n");
        String tables = fillTables(doc.getContent().getTables());
        // fillTables returns an empty string when no table has a non-blank row, so the tablelist
        // wrapper is left out entirely rather than written empty.
        if (tables.length() != 0) {
            sb.append("<tablelist>\n");
            sb.append(tables);
            sb.append("</tablelist>\n");
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(sb.toString().getBytes(UTF_CODE_PAGE));
        fillAttaches(doc.getContent().getAttaches(), doc.getType(), doc.getDBID(), os);
        os.close();
        return os.toByteArray();
    }

    /**
     * For each attachment whose type the document type marks as needing a signature, writes a
     * header line ATTACH "TYPE" "name" N and then exactly N raw bytes, with no separator after the
     * data. For example, a 5-byte file a.txt gives a header ending in 5, then those 5 bytes, then
     * the next header. Attachments that need no signature leave no trace.
     */
    private void fillAttaches(DocAttachContent attaches, DocType type, int docDBID, ByteArrayOutputStream os) throws Exception {
        Iterator it = attaches.iterator();
        while (it.hasNext()) {
            DocAttach docAttach = (DocAttach) it.next();
            if (type.isSignNeeded(docAttach.getAttachType())) {
                StringBuffer attSb = new StringBuffer(1000);
                attSb.append("ATTACH ");
                attSb.append('"');
                attSb.append(docAttach.getAttachType().getSystemName());
                attSb.append("\" ");
                attSb.append('"');
                // The FileName parameter wins; the data file's own name is used only when that
                // parameter is absent.
                String fileName = docAttach.getTextFromParam("FileName");
                if (fileName == null)
                    fileName = docAttach.getDataFile().getName();
                attSb.append(fileName);
                attSb.append("\" ");
                byte[] data = docAttach.getDataContent(docDBID);
                // The number written is the byte length of data, so the header tells exactly where
                // the binary payload ends.
                attSb.append(data.length);
                attSb.append('\n');

                os.write(attSb.toString().getBytes(UTF_CODE_PAGE));
                os.write(data);
            }
        }
    }

    /**
     * Emits name=value lines for the fields the document type declares, in DocFieldInfo's natural
     * order. Values are trimmed and blank ones skipped: fields A = "  x " and B = "" give just
     * "A=x\n".
     */
    private String fillFieldList(DocType type, DocFieldContent fcont) {
        StringBuffer result = new StringBuffer(100);

        List fieldsV = type.getFieldsInfo();
        DocFieldInfo[] fields = new DocFieldInfo[fieldsV.size()];
        fieldsV.toArray(fields);
        Arrays.sort(fields);

        for (int i = 0; i < fields.length; i++) {
            DocFieldInfo fi = fields[i];
            DocField field = fcont.getField(fi.getName());
            String val = field.getValue().trim();

            if(val.length() != 0) {
                result.append(fi.getName());
                result.append('=');
                result.append(val);
                result.append('\n');
            }
        }
        return result.toString();
    }

    /**
     * Writes each table as a name header, its sorted column list and one comma-separated line per
     * row. Cells are trimmed, and an empty cell leaves only its comma. With columns sorted to [a,
     * b, c] and a row where a is null, b is blank and c is 7, the line is ",,7". Rows with no
     * non-blank cell are dropped. If every row of every table is dropped, the result is empty even
     * though the table headers were built.
     */
    private String fillTables(DocTableContent tables) {
        StringBuffer tablesSB = new StringBuffer(1000);
        boolean tablesEmpty = true;
        Iterator tableIt = tables.iterator();
        while (tableIt.hasNext()) {
            tablesSB.append("<table name=");
            IDocTable table = (IDocTable) tableIt.next();

            tablesSB.append(table.getName());
            tablesSB.append(">\n");

            String[] columns = table.columnNames();
            // String natural order, so uppercase names sort before lowercase; each row's cells
            // follow this sorted array.
            Arrays.sort(columns);
            tablesSB.append("<columns>");
            fillColumnNames(columns, tablesSB);
            tablesSB.append("</columns>\n");

            StringBuffer rowLine = new StringBuffer(100);
            for (int row = 0; row < table.getRowCount(); row++) {
                boolean rowEmpty = true;
                rowLine.setLength(0);
                for (int column = 0; column < columns.length; column++) {
                    if (column > 0) {
                        rowLine.append(',');
                    }
                    Object value = table.getValue(row, columns[column]);
                    if (value != null) {
                        TableColumnType tc = table.getColumnType(columns[column]);
                        String svalue = tc.object2String(value).trim();
                        if(svalue.length() != 0) {
                            rowEmpty = false;
                            rowLine.append(svalue);
                        }
                    }
                }
                if(!rowEmpty) {
                    tablesEmpty = false;
                    tablesSB.append("<row>");
                    tablesSB.append(rowLine);
                    tablesSB.append("</row>\n");
                }
            }
            tablesSB.append("</table>\n");
        }
        return tablesEmpty ? "" : tablesSB.toString();
    }

    private void fillColumnNames(String[] columns, StringBuffer tablesSB) {
        for (int column = 0; column < columns.length; column++) {
            if (column > 0) {
                tablesSB.append(',');
            }
            tablesSB.append(columns[column]);
        }
    }
}
