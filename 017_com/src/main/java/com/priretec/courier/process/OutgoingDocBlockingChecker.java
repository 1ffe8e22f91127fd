package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LockedDocTypes;
import com.priretec.courier.proc.check.ECheckFailed;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import ru.priretec.clf.Log;

/**
 * Проверяет список адресатов документа и удаляет те, для которых
 * блокированы исходящие.
 */
public class OutgoingDocBlockingChecker {

    /**
     * Removes blocked entries from the list returned by getDestinations and writes it back only if
     * it shrank. The assert runs only with assertions enabled; an empty list otherwise falls
     * through to ECheckFailed.
     */
    public void checkDocForBlocking(Doc doc) throws Exception {
        checkDocForBlocking(doc, doc.getDestinations());
    }

    /** The same check on the destinations the caller has already read. */
    public void checkDocForBlocking(Doc doc, List destinations) throws Exception {
        int initialDestinationsQuantity = destinations.size();
        assert initialDestinationsQuantity > 0;
        for (Iterator iterator = destinations.iterator(); iterator.hasNext();) {
            DocDestination docDestination = (DocDestination) iterator.next();
            // Organization-wide blocking is checked first and skips the per-type lookup when true.
            if ((allDocsAreBlockedForOrg(docDestination)) ||
			    (isDocTypeLocked(doc.getType(), docDestination))) {
                // The blocking is logged before the destination is removed.
                tryToLogMessageForAutomate(doc, docDestination);
                iterator.remove();
            }
        }
        // Проверка, есть ли адресаты для документа
        if (destinations.isEmpty()) {
            String message =
                    "Для всех адресатов данного документа "
                    + "этот тип (\"" + doc.getType().getName() + "\") "
                    + "заблокирован для отправки.";
            throw new ECheckFailed(message);
        }
        if (destinations.size() < initialDestinationsQuantity) {
            doc.setDestinations(destinations);
        }
    }

    /**
     * Проверяет, заблокирован ли тип документа {@code docType}
     * для отправки в организацию, на которую ссылается {@code docDestination}
     *
     * @param docType тип документа
     * @param docDestination ссылка на организацию, на которую нужно проверить
     *                       блокировку типа {@code docType}
     * @return {@code true}, если тип {@code docType} заблокирован для отправки
     *          в организацию, на которую ссылается объект
     *          {@link DocDestination docDestination}
     */
    boolean isDocTypeLocked(DocType docType, DocDestination docDestination) throws SQLException {
        ExternalOrg targetOrg = docDestination.getTargetOrg();
        return LockedDocTypes.isDocTypeLocked(docType, targetOrg,
                                               2);
    }

    private void tryToLogMessageForAutomate(Doc doc, DocDestination docDestination) {
        // Сообщение о блокировке пишется в журнал автомата
        try {
            Log logger = Log.getLogger("ru.priretec.courier.auto.common.rmi.RemoteAutoMateServer");
            logger.fine(createMessage(doc, docDestination));
        } catch (Exception ignored) {
            // ошибка журналирования не прерывает проверку
        }
    }

    /**
     * Проверяет, заблокированы ли все документы для отправки в организацию, на
     * которую ссылается объект {@link DocDestination docDestination}
     *
     * @param docDestination ссылка на организацию, на которую нужно проверить
     *                       блокировку
     * @return {@code true}, если все документы для отправки в организацию,
     *          на которую ссылается объект {@link DocDestination docDestination},
     *          заблокированы для отправки в эту организацию
     * @throws SQLException
     */
    boolean allDocsAreBlockedForOrg(DocDestination docDestination) throws SQLException {
        ExternalOrg targetOrg = docDestination.getTargetOrg();
        return targetOrg.isOutgoingDocsBlocking();
    }



    /**
     * Builds "Документ <type>-<name> ..." followed by the target's system name and name joined
     * with "-".
     */
    protected String createMessage(Doc doc, DocDestination docDestination) {
        return "Документ " + doc.getType() + "-" +
                doc.getName() + " заблокирован для отправки корреспонденту " +
                docDestination.getTargetOrg().getSystemName() +
                "-" + docDestination.getTargetOrg().getName();
    }
}
