/*
 * Imports rows of HTML report tables into T_KS_IN_RNK_BO, one insert per table row. doImport feeds
 * the file to an HTMLParser, whose tag and text callbacks track a title DIV, the table after it,
 * that table's TH header texts and each row's TD texts. When a row is complete, the parser calls
 * insertRNK, which maps each header to a column through htmlProperties. Only tables after a DIV
 * titled "Зачисленные документы" or "Контроль" are read. The first failed insert stops the import,
 * and its exception is thrown once parsing ends.
 */
package ru.priretec.gz.tools.exchange.ks.imports;

import com.priretec.util.DBMS;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.text.ChangedCharSetException;
import javax.swing.text.html.HTML;
import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Parser;
import javax.swing.text.html.parser.TagElement;

import ru.priretec.clf.Log;
import ru.priretec.gz.tools.exchange.ks.database.Table;

public class RNKImport extends Import
{
    private final static Log LOG = Log.getLogger(RNKImport.class.getName());
    /**
     * Maps trimmed TH header text to a target column name; headers without an entry are not
     * imported.
     */
    private Properties htmlProperties;

    public RNKImport(DBMS targetDB, String sync, List<Table> tables, String prefix, String dateField, String packageField, String messageField, Properties htmlProperties)
    {
        super(targetDB, sync, tables, prefix, dateField, packageField, messageField);
        this.htmlProperties = htmlProperties;
    }

    public void doImport(String pakage, File rnkFile) throws Exception
    {
        LOG.finest("importing RNK: '" + rnkFile + "'");
        HTMLParser parser = new HTMLParser(pakage, rnkFile.getName());
        FileReader reader = new FileReader(rnkFile);
        try {
            parser.parse(reader);
        } finally {
            reader.close();
        }
        // The parser callbacks cannot throw checked exceptions, so the stored insert error is
        // rethrown here, after the reader has been closed.
        if (parser.error != null)
            throw parser.error;
        LOG.finest("imported T_KS_IN_RNK_BO: " + parser.getCount() + " rows");
    }

    private void insertRNK(String pakage, String message, String tablename, List<String> names, List<String> values) throws Exception
    {
        // The SQL is rebuilt for every row. This loop and the binding loop below skip the same
        // unmapped headers, which keeps placeholders and values in step. For headers [A, B, C]
        // with only A and C mapped, there are 8 columns, and placeholders 7 and 8 get cells 0 and
        // 2.
        StringBuffer query = new StringBuffer("INSERT INTO T_KS_IN_RNK_BO (IMPORT_DATE, \"" + packageField + "\", \"" + messageField + "\", MESSAGE_TYPE");
        StringBuffer parameters = new StringBuffer("?, ?, ?, ?");
        query.append(", Komment, Remark_Type");
        parameters.append(", ?, ?");
        for (String name : names) {
            String columnname = htmlProperties.getProperty(name);
            if (columnname == null)
                continue;
            query.append(", ").append(columnname);
            parameters.append(", ?");
        }
        query.append(") VALUES (").append(parameters).append(")");
        PreparedStatement targetStatement = targetDB.prepareStatement(query.toString());
        try {
            int i = 1;
            targetStatement.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
            targetStatement.setString(i++, pakage);
            targetStatement.setString(i++, message);
            targetStatement.setInt(i++, 2); // MESSAGE_TYPE
            targetStatement.setString(i++, tablename);
            // The parser only sets tablename to one of the two titles, so Remark_Type is "3" or
            // "4" for rows coming from it.
            targetStatement.setString(i++, tablename.equalsIgnoreCase("Зачисленные документы") ? "3" : tablename.equalsIgnoreCase("Контроль") ? "4" : "");
            for (int j = 0; j < names.size(); ++j) {
                String name = names.get(j);
                String columnname = htmlProperties.getProperty(name);
                if (columnname != null) {
                    // Assumes the row has a cell for each header up to this one; a shorter row
                    // throws IndexOutOfBoundsException, which handleEndOfTR keeps as the import
                    // error.
                    String s = values.get(j);
                    if ("DateINReestr".equalsIgnoreCase(columnname) || "BODate".equalsIgnoreCase(columnname))
                        targetStatement.setDate(i++, getSQLDate(s));
                    else if ("Summa".equalsIgnoreCase(columnname))
                        targetStatement.setBigDecimal(i++, getBigDecimalValue(s));
                    else
                        targetStatement.setString(i++, s);
                }
            }
            targetStatement.executeUpdate();
            targetDB.commitTransaction();
        } finally {
            targetStatement.close();
        }
    }

    /**
     * A state machine driven by the Swing HTML parser's callbacks. After the first failed insert
     * it sets broken, keeps the error for doImport to rethrow and ignores the rest of the document.
     */
    private class HTMLParser extends Parser
    {
        private String pakage, message, tablename;
        /**
         * emptyTag stays true from a start tag until the next text callback, so a closing TD with
         * no text in between records an empty cell.
         */
        private boolean broken, emptyTag;
        private boolean readDiv, readTable, readTH, readTD;
        private List<String> names, values;
        private int count;
        private Exception error;

        public HTMLParser(String pakage, String message) throws IOException
        {
            super(DTD.getDTD("html32"));
            this.pakage = pakage;
            this.message = message;
            broken = false;
            count = 0;
        }

        public int getCount()
        {
            return count;
        }

        @Override
        protected void handleEmptyTag(TagElement tag) throws ChangedCharSetException
        {
            if (broken)
                return;
            // An empty tag whose ENDTAG attribute is "true" is handled as a closing tag, and any
            // other as an opening tag. The attribute has to be read here, before the delegated
            // handler's flushAttributes clears it.
            String endtag = (String) getAttributes().getAttribute(HTML.Attribute.ENDTAG);
            if (endtag != null && "true".equalsIgnoreCase(endtag))
                handleEndTag(tag);
            else
                handleStartTag(tag);
        }

        @Override
        protected void handleStartTag(TagElement tag)
        {
            emptyTag = true;
            if (broken)
                return;
            HTML.Tag htmlTag = tag.getHTMLTag();
            if (tablename == null && HTML.Tag.DIV.equals(htmlTag)) {
                readDiv = true;
            } else if (tablename != null && HTML.Tag.TABLE.equals(htmlTag)) {
                readTable = true;
                names = new ArrayList<String>();
                values = new ArrayList<String>(names.size());
            } else if (readTable && HTML.Tag.TH.equals(htmlTag)) {
                readTH = true;
            } else if (names != null && names.size() > 0 && HTML.Tag.TR.equals(htmlTag)) {
                if (readTable)
                    handleEndOfTR();
                values.clear();
            } else if (readTable && names != null && names.size() > 0 && HTML.Tag.TD.equals(htmlTag)) {
                readTD = true;
            }
            flushAttributes();
        }

        @Override
        protected void handleEndTag(TagElement tag)
        {
            if (broken)
                return;
            HTML.Tag htmlTag = tag.getHTMLTag();
            if (HTML.Tag.DIV.equals(htmlTag)) {
                readDiv = false;
            } else if (HTML.Tag.TABLE.equals(htmlTag)) {
                if (names != null && names.size() > 0 && readTable)
                    handleEndOfTR();
                readTable = readTH = readTD = false;
                tablename = null;
                names = null;
                values = null;
            } else if (HTML.Tag.TH.equals(htmlTag)) {
                readTH = false;
            } else if (HTML.Tag.TD.equals(htmlTag)) {
                // Keeps cells aligned with headers: cells "A", empty, "C" give [A, "", C] instead
                // of [A, C].
                if (readTD && emptyTag)
                    values.add("");
                readTD = false;
            }
            flushAttributes();
        }

        @Override
        protected void handleText(char[] text)
        {
            emptyTag = false;
            if (broken)
                return;
            if (readDiv) {
                // Removes literal "&nbsp" text and surrounding blanks before the text is compared
                // with the titles.
                String s = new String(text).replaceAll("&nbsp", "").trim();
                if ("Зачисленные документы".equalsIgnoreCase(s) || "Контроль".equalsIgnoreCase(s)) {
                    tablename = s;
                }
            } else if (readTH) {
                String s = new String(text).replaceAll("&nbsp", "").trim();
                // Each text callback adds one entry, so names and values line up by position only
                // when each cell yields at most one piece of text.
                names.add(s);
            } else if (readTD) {
                String s = new String(text).replaceAll("&nbsp", "").trim();
                values.add(s);
            }
        }

        /**
         * Rows with no cells are skipped. An insert failure is logged and kept, and doImport
         * rethrows it after parsing; the rows inserted before it stay committed.
         */
        private void handleEndOfTR()
        {
            if (values.size() > 0) {
                try {
                    insertRNK(pakage, message, tablename, names, values);
                    ++count;
                } catch (Exception e) {
                    broken = true;
                    error = e;
                    LOG.severe(e.getMessage(), e);
                }
            }
        }
    }
}
