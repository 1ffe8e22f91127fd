package com.priretec.crypto.jca.provider.mscapi;

import com.priretec.crypto.jca.ext.SignatureBlockItem;

/**
 * Класс организации процесса хеширования-подписи документа.
 * Используемые алгоритмы хеширования и подписи отличаются
 */
public final class MSHashedMsgSign implements IMSMsgSign {
    private final MSHash hash;
    private final MSProviderContext providerContext;
    private long chainEngineOptions;
    private long certificateChainOptions;

    /**
     * Конструктор для процесса формированию подписи
     *
     * @param provider  Криптографический провайдер
     * @param hashAlg   Алгоритм хеширования сообщения
     */
    public MSHashedMsgSign(MSProvider provider, MSCryptoAlg hashAlg) {
        providerContext = MSProviderContextFactory.getInstance().getMSProviderContext(provider);
        hash = new MSHash(providerContext, hashAlg);
        chainEngineOptions = MSCertificateChain.getChainEngineOptions();
        certificateChainOptions = MSCertificateChain.getCertificateChainOptions();
    }

    /**
     * Констурктлор для процесса верификации подписи
     * @param cert      Сертификат подписчика сообщения
     * @param hashAlg   Алгоритм хеширование сообщения
     */
    public MSHashedMsgSign(MSCertificate cert, MSCryptoAlg hashAlg) {
        providerContext = MSProviderContextFactory.getInstance().getMSProviderContext(cert);
        hash = new MSHash(providerContext, hashAlg);
        chainEngineOptions = MSCertificateChain.getChainEngineOptions();
        certificateChainOptions = MSCertificateChain.getCertificateChainOptions();
    }

    @Override
    public void update(byte data) {
        hash.update(data);
    }

    @Override
    public void update(byte[] data, int offs, int len) {
        hash.update(data, offs, len);
    }

    @Override
    public byte[] sign(MSCryptoAlg hashAlg, MSCertificate cert) {
        cert.checkCacheEnabled();
        byte[] result = null;
        if (chainEngineOptions <= 0 && certificateChainOptions <= 0) {
            result = nativeSignMessage(hash.getHandle(), providerContext.getHandle(), cert.getHandle(), hashAlg.getID());
        } else {
            result = nativeSignMessageWithOptions(hash.getHandle(), providerContext.getHandle(), cert.getHandle(), hashAlg.getID(),
                                                  chainEngineOptions, certificateChainOptions);
        }
        return result;
    }

    @Override
    public boolean verify(byte[] sign, MSCertificate cert) {
        // Подпись хеша проверяется только через validate, по открытым хранилищам сертификатов
        throw new UnsupportedOperationException("Проверка подписи хеша по сертификату не поддерживается");
    }

    @Override
    public SignatureBlockItem validate(byte[] sign, int[] storeHandlers) {
        SignatureBlockItem result = null;
        if (chainEngineOptions <= 0 && certificateChainOptions <= 0) {
            result = nativeValidate(hash.getHandle(), sign, providerContext.getHandle(), storeHandlers);
        } else {
            result = nativeValidateWithOptions(hash.getHandle(), sign, providerContext.getHandle(), storeHandlers,
                                               chainEngineOptions, certificateChainOptions);
        }
        return result;
    }

    @Override
    public void release() {
        hash.destroy();

        chainEngineOptions = 0;
        certificateChainOptions = 0;
    }

    /**
     * Вызов метода CSP нативной библиотеки для подписи сообщения
     * @param hashHandle    Хендл хеша сообщения
     * @param providerHandle    Хендл криптопровайдера
     * @param certHandle    Хендл сертификата точки
     * @param algID Идентификатор алгоритма подписи
     * @return  Подпись документа
     */
    private static native byte[] nativeSignMessage(int hashHandle, int providerHandle, int certHandle, int algID);

    /**
     * Вызов метода CSP нативной библиотеки для подписи сообщения с параметрами создания цепочки сертификатов
     * @param hashHandle    Хендл хеша сообщения
     * @param providerHandle    Хендл криптопровайдера
     * @param certHandle    Хендл сертификата точки
     * @param algID Идентификатор алгоритма подписи
     * @param chainEngineOptions    Параметры движка
     * @param certificateChainOptions   Параметры создания цепочки сертификации
     * @return  Подпись документа
     */
    private static native byte[] nativeSignMessageWithOptions(int hashHandle, int providerHandle, int certHandle, int algID,
                                                              long chainEngineOptions, long certificateChainOptions);

    /**
     * Вызов метода CSP нативной библиотеки для валидации подписи сообщения
     * @param hashHandle    Хендл хеша сообщения
     * @param sign  Подпись сообщения
     * @param providerHandle    Хендл криптопровайдера
     * @param storeHandlers Хендлы хранилищ сертификатов
     * @return  Результат проверки подписи сообщения
     */
    private static native SignatureBlockItem nativeValidate(int hashHandle, byte[] sign, int providerHandle, int[] storeHandlers);

    /**
     * Вызов метода CSP нативной библиотеки для валидации подписи сообщения с учетом параметров создания цепочки сертификатов
     * @param hashHandle    Хендл хеша сообщения
     * @param sign  Подпись сообщения
     * @param providerHandle    Хендл криптопровайдера
     * @param storeHandlers Хендлы хранилищ сертификатов
     * @param chainEngineOptions    Параметры движка
     * @param certificateChainOptions   Параметры создания цепочки сертификации
     * @return  Результат проверки подписи сообщения
     */
    private static native SignatureBlockItem nativeValidateWithOptions(int hashHandle, byte[] sign, int providerHandle, int[] storeHandlers,
                                                                       long chainEngineOptions, long certificateChainOptions);
}
