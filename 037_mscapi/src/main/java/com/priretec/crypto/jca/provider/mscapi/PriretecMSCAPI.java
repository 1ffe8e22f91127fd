/*
 * JCA provider that bridges to a native library. Loading the class loads jcamscapi, checks its
 * version and initializes native IDs. Constructing the provider, as a privileged action, registers
 * key factory, key store, file cipher and certificate service classes. Registration also builds
 * further providers from MSProvider entries, either listed in the MSCAPI.Providers security
 * property or enumerated natively, and adds them to Security. It then installs a shutdown hook
 * that closes the certificate stores if they are still open.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import ru.priretec.clf.Log;

public final class PriretecMSCAPI extends Provider {
    private static final long serialVersionUID = 4162458989669710425L;

    protected static final Log LOGGER = Log.getLogger("com.priretec.crypto.jca.provider.mscapi.PriretecMSCAPI");

    // описание компонентов и их связи
    public static final String PACKAGE = "com.priretec.crypto.jca.provider.mscapi.";

    private static final String PROVIDER_INFO = "Priretec JCA-MS Crypto API bridge provider";
    private static final int DLL_VERSION = 9;
    private static final double PROVIDER_VERSION = 1.04;

    static {
        // Runs once, when the class is initialized. If getNativeVersion differs from DLL_VERSION,
        // the error aborts class initialization, so the provider cannot be used with a mismatched
        // library.
        System.loadLibrary("jcamscapi");
        // может быть, поставить в зависимость версию Java-класса и версию dll? хм...
        if (getNativeVersion() != DLL_VERSION) {
            throw new IncompatibleClassChangeError("Incompatible version of native library (jcamscapi)");
        }
        // initIDs runs only after the version check has passed.
        initIDs();
    };

    private static native int getNativeVersion(); // use on static initialization

    private static native void initIDs();

    /**
     * The body is empty; calling it only forces the static initializer above to run.
     */
    static void initJNI() {
    }

    public PriretecMSCAPI() {
        super("PriretecMSCAPI", PROVIDER_VERSION, PROVIDER_INFO);
        // Registration runs privileged because it reads a security property and adds providers to
        // Security.
        AccessController.doPrivileged(new RegisterAction());
    }

    class RegisterAction implements PrivilegedAction<Object> {
        @Override
        public Object run() {
            // KeyFactory
            put("KeyFactory.MSCertKeyFactory", PACKAGE + "CertKeyFactoryImpl");
            // KeyStore
            put("KeyStore.MSCertKeyStore", PACKAGE + "CertKeyStoreImpl");
            // FileCipher
            put("FileCipher.MSCAPI_ASN_BER", PACKAGE + "LLMsgFileCipherImpl");
            // HashFileCipher
            put("FileCipher.MSCAPI_MNS_ASN_BER", PACKAGE + "LLMsgHashFileCipherImpl");
            // CertificateValidator
            put("CertificateValidator.MSCertKeyStore", PACKAGE + "MSCAPICertificateValidator");
            // CertificateView
            put("CertificateView.MSCertKeyStore", PACKAGE + "MSCAPICertificateView");
            // CertificateInfoFactory
            put("CertificateInfoFactory.MSCertKeyStore", PACKAGE + "MSCertificateInfoFactory");

            // create list of providers...
            createProviders();

            // show list of stores
            if (LOGGER.isDebugEnabled()) {
                // Store names are listed only when debug is enabled, although each name is logged
                // at info level.
                List<String> list = MSCertificateStore.getSystemStoresList();
                for (String name : list) {
                    LOGGER.info("MSCertificateStore.Name= " + name);
                }
            }

            // Each constructed provider adds its own hook. Each hook closes the stores only if
            // isStoresOpen still reports them open.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    if (MSCertificateStore.isStoresOpen()) {
                        MSCertificateStore.closeStores();
                    }
                }
            });

            return "Done!"; // точка выхода
        }

        /**
         * create list of providers, defined in java.security. See properties..
         * keys: MSCAPI.Providers
         */
        private void createProviders() {
            // When the property is defined it replaces native enumeration entirely. When it is
            // absent and enumeration returns null, no extra providers are added.
            String providersList = Security.getProperty("MSCAPI.Providers");

            List<MSProviderType> providerTypes = MSProviderType.getProviderTypes();

            if (providersList != null) {
                addDefinedProviders(providerTypes, providersList);
            } else {
                List<MSProvider> list = MSProvider.getProviders();
                if (list != null) {
                    for (MSProvider msProvider : list) {
                        msProvider.setType(getTypeByID(providerTypes, msProvider.getTypeId()));
                        addProvider(msProvider);
                    }
                }
            }
        }

        /**
         * An unknown type ID gets a new MSProviderType(id) instead of null, so every provider
         * receives a type.
         */
        MSProviderType getTypeByID(List<MSProviderType> providerTypes, int id) {
            MSProviderType result = null;
            for (Iterator<MSProviderType> i = providerTypes.iterator(); i.hasNext();) {
                MSProviderType type = i.next();
                if (type.getTypeID() == id) {
                    result = type;
                    break;
                }
            }
            if (result == null) {
                result = new MSProviderType(id);
            }
            return result;
        }

        private void addDefinedProviders(List<MSProviderType> providerTypes, String providersList) {
            StringTokenizer tokenizer = new StringTokenizer(providersList, ";");

            while (tokenizer.hasMoreTokens()) {
                // Tokens are read in name/type pairs separated by semicolons, so "Alpha;1;Beta;24"
                // yields providers Alpha of type 1 and Beta of type 24. An odd token count makes
                // the second nextToken throw NoSuchElementException, and a non-numeric type throws
                // NumberFormatException.
                String providerName = tokenizer.nextToken().trim();
                String providerType = tokenizer.nextToken().trim();
                MSProvider provider = new MSProvider(providerName, Integer.parseInt(providerType));
                provider.setType(getTypeByID(providerTypes, provider.getTypeId()));
                addProvider(provider);
            }
        }

        /**
         * A failure for one provider is logged and skipped, so the remaining providers still load.
         * InvocationTargetException is reported as a creation failure, and any other exception as
         * a load failure.
         */
        private void addProvider(MSProvider provider) {
            try {
                LOGGER.info("Загружаем: " + provider.toString());
                Security.addProvider(provider.getImplementation());
            } catch (InvocationTargetException ex) {
                LOGGER.severe("Can't create provider " + provider, ex);
            } catch (Exception ex) {
                LOGGER.severe("Can't load provider " + provider, ex);
            }
        }

    }
}
