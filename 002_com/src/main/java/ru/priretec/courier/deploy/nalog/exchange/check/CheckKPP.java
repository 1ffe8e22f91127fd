/*
 * Checks each non-blank payer KPP against the dictionary list loaded once from getDictValue,
 * without CheckINN's ISUP skip. The first unlisted KPP returns a message; null means pass.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.mns.doc.MNSPayer;

import java.util.Iterator;
import java.util.List;

public class CheckKPP extends CheckINN {

	@Override
	public String check() throws Exception {
		List<Object> dict = getDictValue();
        for (Iterator i = parser.getMNSDocument().getPayers().iterator(); i.hasNext(); ) {
            MNSPayer payer = (MNSPayer) i.next();

			String kpp = payer.getKPP();

			if (kpp == null || kpp.trim().isEmpty())
				continue;
			else
				if (!dict.contains(kpp))
					return "Неверно задан КПП налогоплательщика ("
							+ kpp + ") в файле";
		}
		return null;
	}

}
