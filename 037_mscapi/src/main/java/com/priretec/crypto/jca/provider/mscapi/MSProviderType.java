package com.priretec.crypto.jca.provider.mscapi;

import java.util.List;

/**
 * Класс для идентификации провайдеров в ОС
 */

class MSProviderType {
    /** Идентификатор провайдера RSA_FULL */
	static final int PROV_RSA_FULL = 1;
    /** Идентификатор провайдера RSA_SIG */
	static final int PROV_RSA_SIG = 2;
    /** Идентификатор провайдера DSS */
	static final int PROV_DSS = 3;
    /** Идентификатор провайдера FORTEZZA */
	static final int PROV_FORTEZZA = 4;
    /** Идентификатор провайдера MS_EXCHANGE */
	static final int PROV_MS_EXCHANGE = 5;
    /** Идентификатор провайдера SSL */
	static final int PROV_SSL = 6;
    /** Идентификатор провайдера STT_MER */
	static final int PROV_STT_MER = 7;
    /** Идентификатор провайдера STT_ACQ */
	static final int PROV_STT_ACQ = 8;
    /** Идентификатор провайдера STT_BRND */
	static final int PROV_STT_BRND = 9;
    /** Идентификатор провайдера STT_ROOT */
	static final int PROV_STT_ROOT = 10;
    /** Идентификатор провайдера STT_ISS */
	static final int PROV_STT_ISS = 11;
    /** Идентификатор провайдера RSA_SCHANNEL */
	static final int PROV_RSA_SCHANNEL = 12;
    /** Идентификатор провайдера DSS_DH */
	static final int PROV_DSS_DH = 13;
    /** Идентификатор провайдера EC_ECDSA_SIG */
	static final int PROV_EC_ECDSA_SIG = 14;
    /** Идентификатор провайдера EC_ECNRA_SIG */
	static final int PROV_EC_ECNRA_SIG = 15;
    /** Идентификатор провайдера EC_ECDSA_FULL */
	static final int PROV_EC_ECDSA_FULL = 16;
    /** Идентификатор провайдера EC_ECNRA_FULL */
	static final int PROV_EC_ECNRA_FULL = 17;
    /** Идентификатор провайдера DH_SCHANNEL */
	static final int PROV_DH_SCHANNEL = 18;
    /** Идентификатор провайдера SPYRUS_LYNKS */
	static final int PROV_SPYRUS_LYNKS = 20;
    /** Идентификатор провайдера RNG */
	static final int PROV_RNG = 21;
    /** Идентификатор провайдера INTEL_SEC */
	static final int PROV_INTEL_SEC = 22;
	
    // Идентификатор типа провайдера
	private int typeID;
    /** Наименование типа провайдера */
	private String name;

    /**
     * Получение списка всех установленных типов провайдеров
     */
	static List<MSProviderType> getProviderTypes() {
		return CryptEnumProviderTypes();
	}

    public MSProviderType(int typeID) {
        this.typeID = typeID;
	}

	private MSProviderType(int _typeID, String _name) {
		this.typeID = _typeID;
		this.name = _name;
	}

	public String toString() {
		if (name == null) {
			return Integer.toString(typeID);
		}
		return typeID + ", " + name;
	}

	int getTypeID() {
		return typeID;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + typeID;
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

		MSProviderType other = (MSProviderType) obj;
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (typeID != other.typeID) {
			return false;
		}

		return true;
	}

    /**
     * Вызов метода WinCAPI для чтения списка доступных криптопровайдеров
     *
     * @return Список доступных типов криптопровайдеров
     */
	private static native List<MSProviderType> CryptEnumProviderTypes();
}
