/*
 * Checks a whole document by running a configured SQL query. init reads the query from the sql
 * attribute. checkDoc(Doc) binds the document's database id as its single parameter and reads only
 * the first result row, comparing its first two columns as sums. A null or unparsable column
 * counts as zero. The DocContent overload does nothing, so the check acts only through
 * ICheckDocument. Errors other than ECheckFailed are logged and rethrown as ECheckFailed carrying
 * the exception's message or, failing that, its string form.
 */
package com.priretec.courier.ext.checkdoc;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

public class CheckSqlSum extends AbstractCheckProc implements ICheckDocument
{
    private String sql;

    public CheckSqlSum()
    {
        super("Проверка сумм документа");
    }

    public void init(Element xnode)
    {
        super.init(xnode);
        sql = xnode.getAttribute("sql");
    }

    public void checkDoc(DocContent doc) throws ECheckFailed
    {
    }

    public void checkDoc(final Doc doc) throws ECheckFailed
    {
        try
        {
            PreparedStatement stmt = Session.getCoreManager().getDBMS().getStatement(sql);

            try
            {
                // The query must declare exactly one parameter, the document's database id.
                stmt.setInt(1, doc.getDBID());
                ResultSet rs = stmt.executeQuery();

                try
                {
                    // An empty result means the check passes.
                    if (rs.next())
                    {
                        BigDecimal sumA = getSum(rs.getString(1));
                        BigDecimal sumB = getSum(rs.getString(2));

                        // the first sum must not exceed the second one
                        if (sumA.compareTo(sumB) > 0)
                        {
                            // For example, 150 against 100 reaches here, while 100 against 100
                            // passes.
                            fail(doc.getContent(), fieldName);
                        }
                    }
                }
                finally
                {
                    // Closing in finally blocks releases the result set and statement even when
                    // the comparison reports a failure.
                    rs.close();
                }

            }
            finally
            {
                stmt.close();
            }

        }
        catch (ECheckFailed exc)
        {
            // Rethrown unchanged so a check failure is not wrapped again by the generic handler
            // below.
            throw exc;
        }
        catch (Exception exc)
        {
            String msg = exc.getMessage();
            // Exceptions without a message fall back to toString, so the reported text is not
            // "null".
            if (null == msg) msg = exc.toString();
            Msg.logStackTrace(exc);
            throw new ECheckFailed("Ошибка: " + msg);
        }
    }

    private BigDecimal getSum(String value)
    {
        try
        {
            // A null column makes the constructor throw, so a null sum is caught and becomes zero.
            return new BigDecimal(value);
        }
        catch (Exception exc)
        {
            return new BigDecimal(0);
        }
    }
}
