package com.priretec.crypto.jca.provider.mscapi;

import java.util.List;

/**
 * Класс, выполняющий функции моста между классами не в пакете, в котором определен искомый класс.
 */
public class MSCertificateStoreHack {

    /**
     * Определение поддерживаемых типов магазинов сертификатов
     *
     * @return список описаний магазинов сертификатов
     */
    public static List<StoreConfig> getStoreConfig(){
        return MSCertificateStore.getStoreConfig();
    }


    /**
     * Поиск и получение сертификата в магазине по его ID
     *
     * @param id идентификатор искомого сертификата
     * @param config описание структуры набора магазинов сертификатов в которым производится поиск
     * @return искомый сертификат
     */
    public static MSCertificate findCertificateByID(String id, StoreConfig config){
        // The store is opened per lookup and closed in finally, so it is released even when the
        // search throws; the certificate is returned after close.
        MSCertificateStore store = MSCertificateStore.openStore(config);
        try{
            return store.findCertificateByID(id);
        }finally{
            store.close();
        }
    }
}
