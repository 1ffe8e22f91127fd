package com.priretec.crypto.jca.provider.mscapi;

import java.util.List;

/**
 * Логическая привязка поставщика криптографических услуг. Является характеристикой
 * сеанса работы пользователя с конкретным криптопровайдером
 * Включает в себя: хендл контекста и ссылку на контейнер закрытого ключа.
 */
public final class MSProviderContext {
    /** Контекст без доступа к закрытым ключам */
    final static int CRYPT_VERIFYCONTEXT = 0xF0000000;
    /** Создать новый контейнер с закрытым ключом */
    final static int CRYPT_NEWKEYSET = 0x00000008;
    /** Удалить контейнер с закрытым ключом */
    final static int CRYPT_DELETEKEYSET = 0x00000010;
    /** Открыть компьютерный набор ключей (по умолчанию пользовательский) */
    final static int CRYPT_MACHINE_KEYSET = 0x00000020;
    /** Не выводить окно с запросом действий пользователю */
    final static int CRYPT_SILENT = 0x00000040;
    //Дескриптор контекста провайдера
    private int handle;
    //Освобождать ли при закрытии
    private boolean release;
    //Поставщик криптографических услуг
    private MSProvider provider;
    private MSCertificate.PrivateKeyLink keyLink;

    MSProviderContext(MSProvider provider) {
        this(provider, CRYPT_VERIFYCONTEXT);
    }

    MSProviderContext(MSProvider provider, int dwFlags) {
        this(null, provider, provider.getType(), dwFlags);
    }

    MSProviderContext(MSCertificate privateCert) {
        boolean[] relPtr = new boolean[] { false };
        handle = CryptAcquireCertificatePrivateKey(privateCert.getHandle(), relPtr);
        System.out.println("MSProviderContext.MSProviderContext(): CryptAcquireCertificatePrivateKey= " + handle);
        release = relPtr[0];
    }

    MSProviderContext(MSCertificate.PrivateKeyLink keyLink) {
        this(keyLink.getProvider());
        this.keyLink = keyLink;
    }

    private MSProviderContext(String container, MSProvider provider, MSProviderType type, int dwFlags) {
        handle = CryptAcquireContext(container, provider == null ? null : provider.getName(), type.getTypeID(), dwFlags);
        release = true;
        this.provider = provider;
    }

    /**
     * release Освобождает контекст крипропровайдера
     */
    public void release() {
        if (release && handle != 0) {
            CryptReleaseContext(handle);
            handle = 0;
            release = false;
        }

        if (keyLink != null) {
            keyLink.release();
        }
    }

    /**
     * Представление контекста в виде текста (Имя провайдера + номер типа | Сообщение об освобождении)
     */
    public String toString() {
        return provider != null ? provider.toString() : "MSProviderContext: release=" + release;
    }

    int getHandle() {
        return handle;
    }

    MSProvider getProvider() {
        return provider;
    }

    List<MSCryptoAlg> getSupportedAlgs() {
        return CryptEnumAlgs(handle);
    }

    List<?> getUserContainers() {
        return CryptEnumContainers(handle, 0);
    }

    List<?> getMachineContainers() {
        return CryptEnumContainers(handle, CRYPT_MACHINE_KEYSET);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + handle;
        result = prime * result + ((provider == null) ? 0 : provider.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        MSProviderContext other = (MSProviderContext) obj;
        if (handle != other.handle) {
            return false;
        }

        if (provider == null) {
            if (other.provider != null) {
                return false;
            }
        } else if (!provider.equals(other.provider)) {
            return false;
        }
        return true;
    }

    /**
     * Вызов функции нативной CAPI бибилиотеки для получения хендла контейнера
     *
     * @param container
     *            имя контейнера с ключом
     * @param provider
     *            имя провайдера
     * @param providerType
     *            идентификатор подключаемого провайдера
     * @param flags
     *            Набор параметров получения хендла
     * @return Идентификатор хендла
     */
    private static native int CryptAcquireContext(String container, String provider, int providerType, int flags);

    private static native int CryptAcquireCertificatePrivateKey(int certificateHandle, boolean[] released);

    /**
     * Вызов функции нативной CAPI бибилиотеки для освобождения хендла контейнера
     *
     * @param hProv
     *            идентификатор контейнера
     */
    private static native void CryptReleaseContext(int hProv);

    /**
     * Возвращает перечень поддерживаемых провайдером алгоритмов
     *
     * @param hProv
     *            хендл провайдера
     * @return список поддерживаемых алгоритмов
     */
    private static native List<MSCryptoAlg> CryptEnumAlgs(int hProv);

    /**
     * Возвращает список контейнеров provider'а .
     *
     * @param hProv
     *            идентификатор провайдера
     * @param flags
     *            набор значений флага
     */
    private static native List<?> CryptEnumContainers(int hProv, int flags);
}
