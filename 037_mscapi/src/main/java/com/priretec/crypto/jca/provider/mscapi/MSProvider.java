package com.priretec.crypto.jca.provider.mscapi;

import java.lang.reflect.Constructor;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.util.List;

/**
 * Обертка из MS CryptoAPI описывающая качества криптопровайдера
 */
public final class MSProvider {
    /** Имя поставщика */
    private String name;
    /** Идентификатор типа поставщика */
    private int typeId;
    /** Тип поставщика */
    private MSProviderType type;
    /** Алгоритмы, поддерживаемые криптопровайдером */
    private List<MSCryptoAlg> supportedAlgs;

    /**
     * Получение списка провайдеров присутствующих в ОС
     *
     * @return список провайдеров
     */
    public static List<MSProvider> getProviders() {
        return CryptEnumProviders();
    }

    /**
     * Получение провайдера присутствующего по умолчанию в ОС для имени пользователя "Machine"
     * @param providerType  Тип провайдера
     */
    static MSProvider getMachineDefaultProvider(MSProviderType providerType) {
        return CryptGetMachineDefaultProvider(providerType.getTypeID());
    }

    /**
     * Получение провайдера присутствующего по умолчанию в ОС для текущего пользователя
     * @param providerType  Тип провайдера
     */
    static MSProvider getUserDefaultProvider(MSProviderType providerType) {
        return CryptGetUserDefaultProvider(providerType.getTypeID());
    }

    MSProvider(String name, int type) {
        this.name = name == null ? "" : name;
        this.typeId = type;
    }

    /**
     * Представление объекта в виде имени + номера типа
     */
    public String toString() {
        return name + " (" + typeId + ')';
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + typeId;
        return result;
    }

    /**
     * Сравнение две обертки для криптопровайдера
     * Одинаковые значения provider name и provider type позволяют утверждать, что капи обертки содержат информацию
     * об одном и том же провайдере
     */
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

        MSProvider other = (MSProvider) obj;
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }

        if (typeId != other.typeId) {
            return false;
        }
        return true;
    }

    /**
     * Возврат имени провайдера
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    void setType(MSProviderType type) {
        this.type = type;
    }

    MSProviderType getType() {
        if (type == null) {
            List<MSProviderType> types = MSProviderType.getProviderTypes();
            for (MSProviderType msProviderType : types) {
                if (msProviderType.getTypeID() == getTypeId()) {
                    type = msProviderType;
                    break;
                }
            }
        }
        return type;
    }

    int getTypeId() {
        return typeId;
    }

	Provider getImplementation() throws Exception {
        return AccessController.doPrivileged(new RegisterAction());
    }

    class RegisterAction implements PrivilegedAction<Provider> {
        public Provider run() {
            Class<?> thisClass;
            ProviderClassLoader pcl;
            Provider result = null;

            thisClass = MSProvider.this.getClass();
            pcl = new ProviderClassLoader(thisClass.getClassLoader(), MSProvider.this);

            try {
                Class<?> implClass = pcl.stickyLoadClass(com.priretec.crypto.jca.provider.mscapi.ProviderImpl.class.getName());
                Constructor<?> init = implClass.getDeclaredConstructor(new Class[] { thisClass });
                result = (Provider) init.newInstance(new Object[] { MSProvider.this });

            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }

            return result;
        }
    }

    /**
     * Поиск в списке поддерживаемых криптопровайдером алгоритмов
     * @param algID Идентификатор алгоритма
     * @return  Алгоритм шифрования
     */
    MSCryptoAlg getAlgorithm(int algID) {
        checkAlgs();
        MSCryptoAlg result = null;
        for (MSCryptoAlg supportedAlg : supportedAlgs) {
            if (supportedAlg.getID() == algID) {
                result = supportedAlg;
                break;
            }
        }
        return result;
	}

    /**
     * Возвращает перечень поддерживаемых алгоритмов для криптопровайдера
     * Поиск осуществляется только при фактическом обращении.
     * Это позволяет создавать криптопровайдера без инициализации контекста. 
     * @return Перечень все поддерживаемых алгоритмов криптопровайдера
     */
    public List<MSCryptoAlg> getSupportedAlgs() {
        checkAlgs();
        return supportedAlgs;
    }

    private void checkAlgs() {
        if (supportedAlgs == null) {
            MSProviderContext context = new MSProviderContext(this,
                    MSProviderContext.CRYPT_VERIFYCONTEXT | MSProviderContext.CRYPT_SILENT);
            try {
                supportedAlgs = context.getSupportedAlgs();
            } finally {
                context.release();
            }
        }
    }

    /**
     * Вызов метода WinCAPI для чтения списка криптопровайдеров установленных в ОС
     *
     * @return Список криптопровайдеров
     */
	private static native List<MSProvider> CryptEnumProviders();

    /**
     * Возвращает провайдер по умолчанию в ОС для имени пользователя "Machine"
     *
     * @param providerType
     *            поставщик
     */
    private static native MSProvider CryptGetMachineDefaultProvider(int providerType);

    /**
     * Возвращает провайдер по умолчанию в ОС для текущего пользователя
     *
     * @param providerType
     *            поставщик
     */
    private static native MSProvider CryptGetUserDefaultProvider(int providerType);
}
