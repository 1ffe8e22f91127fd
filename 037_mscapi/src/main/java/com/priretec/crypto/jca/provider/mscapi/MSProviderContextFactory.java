package com.priretec.crypto.jca.provider.mscapi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Фабрика для обслуживания всех контекстов криптопровайдеров участвующих в работе адаптера CAPI
 */
public class MSProviderContextFactory {
    private static MSProviderContextFactory instance;
    private Map<Object, MSProviderContext> cache = new HashMap<Object, MSProviderContext>(5);

    /**
     * Синглтон для текущего экземпляра фабрики
     */
    public static synchronized MSProviderContextFactory getInstance() {
        if (instance == null) {
            instance = new MSProviderContextFactory();
            Runtime.getRuntime().addShutdownHook(new Thread() {

                @Override
                public void run() {
                    MSProviderContextFactory.getInstance().releaseMSProviderContexts();
                }
            });
        }
        return instance;
    }

    private MSProviderContextFactory() {
    }

    /**
     * Возвращает текущий контекст для требуемого провайдера
     */
    public synchronized MSProviderContext getMSProviderContext(MSProvider provider) {
        MSProviderContext result = cache.get(provider);
        if (result == null) {
            result = new MSProviderContext(provider);
            cache.put(provider, result);
        }
        return result;
    }

    /**
     * Возвращает текущий контекст для требуемого сертификата
     */
    public synchronized MSProviderContext getMSProviderContext(MSCertificate certificate) {
        MSProviderContext result = cache.get(certificate);
        if (result == null) {
            result = new MSProviderContext(certificate);
            cache.put(certificate, result);
        }
        return result;
    }

    /**
     * Возвращает текущий контекст для закрытого ключа используя
     * в приоритете провайдер CSP, если он не указан - сертификат CAPI
     */
    public MSProviderContext getMSProviderContext(MSProvider provider, MSCertificate certificate) {
        return provider == null ? getMSProviderContext(certificate) : getMSProviderContext(provider);
    }

    /**
     * Возвращает текущий контекст для заданного контейнера закрытого ключа
     */
    public MSProviderContext getMSProviderContext(MSCertificate.PrivateKeyLink keyLink) {
        return getMSProviderContext(keyLink.getProvider());
    }

    /**
     * Освобождает все контексты под управлением фабрики
     */
    public synchronized void releaseMSProviderContexts() {
        for (MSProviderContext msProviderContext : cache.values()) {
            msProviderContext.release();
        }
    }

    /**
     * Удаляет контекст провайдера из кеша и освобождает его.
     * Передавать контекст, который был получен посредством фабрики, нет необходимости вызывать для него release()
     * @param context   Контекст криптопровайдера
     */
    public synchronized void releaseMSProviderContext(MSProviderContext context) {
        Set<Map.Entry<Object, MSProviderContext>> cacheByProviderEntrySet = cache.entrySet();
        for (Iterator<Map.Entry<Object, MSProviderContext>> it = cacheByProviderEntrySet.iterator(); it.hasNext(); ) {
            Map.Entry<Object, MSProviderContext> entry = it.next();
            if (entry.getValue().equals(context)) {
                it.remove();
                context.release();
                break;
            }
        }
    }
}
