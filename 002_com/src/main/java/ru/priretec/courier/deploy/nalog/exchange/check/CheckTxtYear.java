/*
 * Compares the two-character year at file-name positions 31–32 with each payer's TDL_PERIOD_YEAR
 * in documents whose format version starts with "3."; other formats pass.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.mns.db.MNSTaxDeclaration;
import com.priretec.mns.doc.MNSPayer;

import java.util.Map;

public class CheckTxtYear extends AbstractCheck {

    @Override
    public String check() throws Exception {
        // Names shorter than 33 characters make substring throw.
        String twoCharYear = file.getName().substring(31, 33);
        if (parser.getMNSDocument().getFormatVersion().startsWith("3.")) {
            for (int i = 0; i < parser.getDocPayersSize(); i++) {
                int formID = i + 1;
                MNSPayer payer = parser.getMNSDocument().getPayers().get(i);
                Map form = payer.getFormInfo(new MNSTaxDeclaration(), formID);
                // Form IDs are 1-based. A year of "2023" is cut to "23" before comparison, and a
                // missing form fails the check.
                if (form == null || !twoCharYear.equals(((String) form.get("TDL_PERIOD_YEAR")).substring(2)))
                    return "Год отчетного периода в имени файла не соответствует указанному в файле";
            }
        }
        return null;
    }
}
