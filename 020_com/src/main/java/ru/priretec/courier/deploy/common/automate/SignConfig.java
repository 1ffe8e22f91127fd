package ru.priretec.courier.deploy.common.automate;

/**
 * Signing settings read from configuration. Only the two password getters substitute a value for
 * null.
 */
public class SignConfig {
    private String publicKeyRef;
    private String algName;
    private String folder;
	private String provider;
	private String keyPassword;
	private String storePassword;

    /**
     * @param algName The algName to set.
     */
    public void setAlgName(String algName) {
        this.algName = algName;
    }
    /**
     * @return Returns the algName.
     */
    public String getAlgName() {
        return algName;
    }
	/**
	 * @param provider The provider to set.
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}
	/**
	 * @return Returns the provider.
	 */
	public String getProvider() {
		return provider;
	}

    /**
     * @return Returns the publicKeyRef.
     */
    public String getPublicKeyRef() {
        return publicKeyRef;
    }
    /**
     * @param publicKeyRef The publicKeyRef to set.
     */
    public void setPublicKeyRef(String publicKeyRef) {
        this.publicKeyRef = publicKeyRef;
    }

    /**
     * @return Returns the folder.
     */
    public String getFolder() {
        return folder;
    }
    /**
     * @param folder The folder to set.
     */
    public void setFolder(String folder) {
        this.folder = folder;
    }

    /**
	 * @return Returns the keyPassword.
	 */
	public String getKeyPassword() {
		// An unset password reads as an empty string, never null. The field itself keeps null.
		return keyPassword != null ? keyPassword : "";
	}
    
    /**
     * @param keyPassword The keyPassword to set.
     */
	public void setKeyPassword(String keyPassword) {
		this.keyPassword = keyPassword;
	}
    
    /**
	 * @return Returns the storePassword.
	 */
	public String getStorePassword() {
		// Same rule as the key password: null is returned as an empty string.
		return storePassword != null ? storePassword : "";
	}
    
    /**
     * @param storePassword The storePassword to set.
     */
	public void setStorePassword(String storePassword) {
		this.storePassword = storePassword;
	}
}
