package ru.priretec.courier.deploy.nalog.exchange.check;

import com.priretec.mns.doc.MNSPayer;

import java.util.Iterator;

import ru.priretec.courier.deploy.util.IdDoc;

/**
 * Проверка на совпадение ИД документов в импортируемом файле с ИД в системе. Ошибка выдается, если документ уже
 * числится в системе.
 */
public class CheckIDDoc extends CheckIDFile {

	@Override
	public String check() throws Exception {
        // The first payer with a blank ИдДок, or with one IdDoc already knows (anything but -1),
        // rejects the file.
        for (Iterator i = parser.getMNSDocument().getPayers().iterator(); i.hasNext(); ) {
            MNSPayer payer = (MNSPayer) i.next();

			String idDoc = payer.getDocId();

			if (idDoc == null || idDoc.trim().isEmpty())
				return "Неверно заполнено значение параметра ИдДок в файле отчетности";
			else
				if (IdDoc.getID(idDoc) != -1)
					return "Файл с ИдДок: " + idDoc + " импортировался ранее.";
		}
		return null;
	}

}
