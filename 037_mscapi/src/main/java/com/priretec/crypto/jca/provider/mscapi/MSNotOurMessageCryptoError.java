/*
 * Exception for a message that was not encrypted to our certificate. It collects the issuer and
 * serial number of each recipient. When asked for its text, it lists every recipient, naming the
 * subject wherever a matching certificate is found in the open stores.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.util.ArrayList;
import java.util.List;

public class MSNotOurMessageCryptoError extends MSCryptoError {
    private static final long serialVersionUID = 6719159582490892420L;
    private String message;
    private List<CertInfo> certInfos = new ArrayList<CertInfo>(1);

    /**
     * Конструктор ошибки закрытия сообщения не своим сертификатом
     */
    protected MSNotOurMessageCryptoError() {
        super("Получатели сообщения");
    }

    /**
     * Добавление информации об сертификате, несоответствие которого и привело к ошибке
     * @param certInfo    Информация об сертификате
     */
    public void addCertInfo(CertInfo certInfo) {
        certInfos.add(certInfo);
    }

    @Override
    public String getMessage() {
        // The text is built once and then cached, so recipients added after the first getMessage
        // call do not appear. With no recipients, the text is the base text followed by ': '.
        if (message == null) {
            StringBuilder sb = new StringBuilder(super.getMessage());
            sb.append(": ");
            for (CertInfo certInfo : certInfos) {
                // The stores are opened again for each recipient, and the first store holding a
                // certificate with that issuer and serial number is used.
                List<MSCertificateStore> openStores = MSCertificateStore.openStores();
                boolean finded = false;
                for (MSCertificateStore msCertificateStore : openStores) {
                    MSCertificate cert = msCertificateStore.findCertificateByIssuerAndSN(certInfo.getIssuer(), certInfo.getSerialNumber());
                    if (cert == null) {
                        continue;
                    }
                    sb.append("[Субъект: ").append(cert.getSubjectName());
                    sb.append(", Серийный номер: ").append(certInfo.getSerialNumberStr());
                    sb.append("]");
                    finded = true;
                    break;
                }
                // Entries are appended without a separator. For example, one found and one unknown
                // recipient give '...: [Субъект: ...][Издатель: ...]'.
                if (!finded) {
                    sb.append("[Издатель: ").append(certInfo.getIssuerStr());
                    sb.append(", Серийный номер: ").append(certInfo.getSerialNumberStr());
                    sb.append("]");
                }
            }
            message = sb.toString();
        }
        return message;
    }
}
