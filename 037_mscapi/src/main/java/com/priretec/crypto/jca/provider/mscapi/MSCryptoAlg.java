/*
 * Maps native algorithm IDs to JCA-style names and back, and wraps one algorithm ID as an
 * MSCryptoAlg. The static block fills two shared maps once, at class initialization.
 * Single-algorithm names are stored in both directions, while signature names are keyed by a
 * combined signature-and-hash long and can only be looked up from IDs to names. Instances resolve
 * their ID from a name through idMap, and the OID lookup and the hash, signature, key-exchange and
 * cipher checks go to native methods keyed by that ID.
 */
package com.priretec.crypto.jca.provider.mscapi;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public final class MSCryptoAlg
{
    // hash
    static final int CALG_MD2                           = 0x00008001;    
    static final int CALG_MD4                           = 0x00008002; 
    static final int CALG_MD5                           = 0x00008003; 
    static final int CALG_SHA1                          = 0x00008004; 
    static final int CALG_GOST_3411_94              =          0x0000801E; 
    static final int CALG_GOST_3411_94_SC      =          0x00008033; 
    static final int CALG_SHA0_LN                             = 0x00008067; 
    static final int CALG_GAS_48                              = 0x00008068; 
    static final int CALG_GOST_3411_94_LN      =          0x00008069; 

    // signature
    static final int CALG_RSA_SIGN                      = 0x00002400; 
    static final int CALG_DSS_SIGN                      = 0x00002200; 
    static final int CALG_GOST_3410_94_SIGN     = 0x00002E1E; 
    static final int CALG_GOST_3410_94_SIGN_SC = 0x00002E33;
    static final int CALG_GOST_3410_01_SIGN   = 0x00002E23;
    static final int CALG_GOST_3410_01_SIGN_SC = 0x00002E33; 

    static final int CALG_GOST_3410_94_SIGN_LN = 0x00002266; 
    static final int CALG_GOST_EC_SIGN_LN            = 0x0000226A; 
    static final int CALG_LANS_SIGN                         = 0x00002265;
    static final int CALG_LANS_EC_SIGN                  = 0x0000226B;
   
    // cipher
    static final int CALG_DES                               = 0x00006601; 
    static final int CALG_RC2                               = 0x00006602; 
    static final int CALG_3DES                            = 0x00006603; 
    static final int CALG_DESX                            = 0x00006604; 
    static final int CALG_IDEA                            = 0x00006605; 
    static final int CALG_CAST                            = 0x00006606; 
    static final int CALG_SAFERSK64                  = 0x00006607; 
    static final int CALG_SAFERSK128               = 0x00006608; 
    static final int CALG_3DES_112                    = 0x00006609; 
    static final int CALG_SKIPJACK                    = 0x0000660A; 
    static final int CALG_TEK                            = 0x0000660B; 
    static final int CALG_CYLINK_MEK               = 0x0000660C; 
    static final int CALG_RC5                            = 0x0000660D; 
    static final int CALG_GOST_28147_89      =            0x0000661E; 
    static final int CALG_GOST_28147_89_CHANGE_SC =       0x00006633; 
    static final int CALG_GOST_28147_89_CMS_WRAP_SC  =    0x00006636; 
    static final int CALG_WICKER                         = 0x0000666E; 
    static final int CALG_NUSH                              = 0x0000666F; 
    static final int CALG_FEAL                             = 0x00006671; 
    static final int CALG_GOST_28147_89_LN       =          0x00006672; 

    // STREAM ciphers
    static final int CALG_RC4                           = 0x00006801; 
    static final int CALG_SEAL                          = 0x00006802;
    static final int CALG_GOST_28147_89_GAMMA_SC   = 0x00006834; 
    static final int CALG_GOST_28147_89_GAMMAR_SC = 0x00006835; 

    static final int CALG_VESTA2M                       = 0x00006870; 
   
    // aliases keyed by algorithm ID (Integer) or by combined sign/hash ID (Long)
    private static Map<Number, String> jcaAliases = new HashMap<Number, String>();
    /**
     * Reverse of the Integer entries in jcaAliases. Only addAlias fills it, so signature names
     * such as "SHA1withRSA" cannot be resolved by getAlgIdByName.
     */
    private static Map<String, Number> idMap = new HashMap<String, Number>();
    
    private static void addAlias(int algID, String alias)
    {
        // Registers both directions. A second alias for the same ID would replace the forward
        // entry but leave both names in idMap.
        jcaAliases.put(Integer.valueOf(algID),alias);
        idMap.put(alias, Integer.valueOf(algID));
    }   

    private static String getAlias(int algID)
    {
        return jcaAliases.get(Integer.valueOf(algID));
    }
    
    
    /**
     * Integer and Long keys are never equal, so single-algorithm and signature entries share
     * jcaAliases without clashing.
     */
    private static void addSignAlias(int hashID, int signID, String alias)
    {
        // The signature ID fills the high 32 bits and the hash ID the low 32. For example,
        // CALG_SHA1 0x8004 with CALG_RSA_SIGN 0x2400 gives the key 0x0000240000008004. All IDs
        // here are positive, so widening to long adds no high bits.
        long key = ((long)signID << 32L) | (long)hashID;
        jcaAliases.put(Long.valueOf(key),alias);
    }

    private static String getSignAlias(int hashID, int signID)
    {
        long key = ((long)signID << 32L) | (long)hashID;
        return jcaAliases.get(Long.valueOf(key));
    }
    
    // hashes
    static
    {   
        // Runs once at class initialization, before any lookup. "SHA" is the name registered for
        // CALG_SHA1.
        addAlias(CALG_MD2,  "MD2");    
        addAlias(CALG_MD4,  "MD4"); 
        addAlias(CALG_MD5,  "MD5"); 
        addAlias(CALG_SHA1, "SHA");
        addAlias(CALG_GOST_3411_94, "GOST_3411_94");

        // Signature names depend on the pair, so one hash can map to several of them; CALG_SHA1,
        // for instance, appears with RSA, DSS and both Lans variants.
        addSignAlias(CALG_MD2,CALG_RSA_SIGN,  "MD2withRSA");
        addSignAlias(CALG_MD4, CALG_RSA_SIGN,  "MD4withRSA");
        addSignAlias(CALG_MD5, CALG_RSA_SIGN,  "MD5withRSA");
        addSignAlias(CALG_SHA1,CALG_RSA_SIGN, "SHA1withRSA");
        addSignAlias(CALG_SHA1,CALG_DSS_SIGN, "SHA1withDSA");
        addSignAlias(CALG_GOST_3411_94,CALG_GOST_3410_94_SIGN, "GOST_3410_94");
        addSignAlias(CALG_GOST_3411_94_SC,CALG_GOST_3410_94_SIGN_SC, "GOST_3410_94_SC");

        addSignAlias(CALG_GOST_3411_94,CALG_GOST_3410_01_SIGN, "GOST_3410_01");
        addSignAlias(CALG_GOST_3411_94_SC,CALG_GOST_3410_01_SIGN_SC, "GOST_3410_01_SC");

        addSignAlias(CALG_GOST_3411_94_LN,CALG_GOST_3410_94_SIGN_LN, "GOST_3410_94_LN");
        addSignAlias(CALG_GOST_3411_94_LN,CALG_GOST_EC_SIGN_LN, "GOST_EC_LN");
        
        addSignAlias(CALG_GAS_48, CALG_LANS_SIGN,  "Gas48withLans");
        addSignAlias(CALG_GAS_48, CALG_LANS_EC_SIGN,  "Gas48withLansEC");

        addSignAlias(CALG_SHA0_LN, CALG_LANS_SIGN,  "SHA0withLans");
        addSignAlias(CALG_SHA0_LN, CALG_LANS_EC_SIGN,  "SHA0withLansEC");

        addSignAlias(CALG_SHA1, CALG_LANS_SIGN,  "SHA1withLans");
        addSignAlias(CALG_SHA1, CALG_LANS_EC_SIGN,  "SHA1withLansEC");

        addSignAlias(CALG_MD5, CALG_LANS_SIGN,  "MD5withLans");
        addSignAlias(CALG_MD5, CALG_LANS_EC_SIGN,  "MD5withLansEC");
   
        // cipher
        addAlias(CALG_DES, "DES");      
        addAlias(CALG_DESX, "DESX");
        addAlias(CALG_3DES, "DESede");
        addAlias(CALG_3DES_112, "DESede112");

        addAlias(CALG_RC2, "RC2");      
        addAlias(CALG_RC5, "RC5");      

        addAlias(CALG_IDEA, "IDEA");    
        addAlias(CALG_CAST, "CAST");    
        addAlias(CALG_SAFERSK64, "SAFERSK64");
        addAlias(CALG_SAFERSK128, "SAFERSK128");
        addAlias(CALG_SKIPJACK, "SKIPJACK");  
        addAlias(CALG_TEK, "TEK");
        addAlias(CALG_CYLINK_MEK, "CYLINK_MEK");
        
        addAlias(CALG_GOST_28147_89, "GOST_28147_89"); 
        addAlias(CALG_GOST_28147_89_CHANGE_SC, "GOST_28147_89_CHANGE_SC");
        addAlias(CALG_GOST_28147_89_CMS_WRAP_SC, "GOST_28147_89_CMS_WRAP_SC");
        addAlias(CALG_WICKER, "Wicker");
        addAlias(CALG_NUSH, "Nush");
        addAlias(CALG_FEAL, "Feal");
        addAlias(CALG_GOST_28147_89_LN, "Gost28147");
        
            
        addAlias(CALG_RC4, "RC4");      
        addAlias(CALG_SEAL, "SEAL");    
        
        addAlias(CALG_GOST_28147_89_GAMMA_SC, "GOST_28147_89_GAMMA_SC");
        addAlias(CALG_GOST_28147_89_GAMMAR_SC, "GOST_28147_89_GAMMAR_SC");

        addAlias(CALG_VESTA2M, "Vesta2M");
    }

    static int getAlgIdByName(String algName)throws NoSuchAlgorithmException
    {
        // Accepts only names registered through addAlias, matched exactly as HashMap keys. For
        // example, "DESede" yields CALG_3DES, while "desede" or null throws
        // NoSuchAlgorithmException.
        if(!idMap.containsKey(algName))
        {
            throw new NoSuchAlgorithmException(algName);
        }
        return idMap.get(algName).intValue();
    }

    /**
     * The public constructor sets only algID and name, so the key lengths stay 0 and description
     * stays null. These fields still take part in equals and hashCode.
     */
    private int algID;
    private int defaultKeyLen;
    private int minKeyLen;
    private int maxKeyLen;
    private String name;
    private String description;

    
    public MSCryptoAlg(String name)throws NoSuchAlgorithmException
    {
        // The ID lookup runs first, so an unknown or null name throws before any field is set.
        this.algID = getAlgIdByName(name);
        this.name = name != null ? name : "";
    }
    
    private MSCryptoAlg( 
            int algID,
            int defaultKeyLen,
            int minKeyLen, 
            int maxKeyLen,
            int protocols,
            String name,
            String description) 
    {
        // Sets every descriptive field and turns null strings into "".
        super();
        this.algID = algID;
        this.defaultKeyLen = defaultKeyLen;
        this.minKeyLen = minKeyLen;
        this.maxKeyLen = maxKeyLen;
        this.name = name != null ? name : "";
        this.description = description != null ? description : "";
    }

    @Override
    public String toString()
    {
        return name;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + algID;
        result = prime * result + defaultKeyLen;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + maxKeyLen;
        result = prime * result + minKeyLen;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two objects are equal only when they are of the same concrete class and have identical
        // ID, key lengths, name and description. Two instances for one ID with different names are
        // therefore not equal.
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        MSCryptoAlg other = (MSCryptoAlg)obj;
        if (algID != other.algID)
        {
            return false;
        }
        if (defaultKeyLen != other.defaultKeyLen)
        {
            return false;
        }
        if (description == null)
        {
            if (other.description != null)
            {
                return false;
            }
        }
        else if (!description.equals(other.description))
        {
            return false;
        }
        if (maxKeyLen != other.maxKeyLen)
        {
            return false;
        }
        if (minKeyLen != other.minKeyLen)
        {
            return false;
        }
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!name.equals(other.name))
        {
            return false;
        }
        return true;
    }

    public int getID()
    {
        return algID;
    }
    
    
    public String getName()
    {
        return name;
    }
    
    public String getDescription()
    {
        return description;
    }
    
    public String getOID()
    {
        // Null when the native side has no OID for this ID; isMAC relies on that null.
        return algIdToOID(this.getID());
    }

    public String getJCAName()
    {
        // Returns the registered alias when one exists, otherwise the name given at construction.
        String alias = getAlias(this.getID());
        return (alias == null ? name : alias);
    }

    
    public String getJCASignName(MSCryptoAlg hashAlg)
    {
        // Call this on the signature algorithm and pass the hash. It returns null for a pair not
        // registered in the static block, such as GOST_3411_94 with RSA.
        return getSignAlias(hashAlg.getID(),this.getID());
    }

    
    public boolean isHash()
    {
        return isHash(this.getID());
    }

    /*
     * a hash algorithm without OID is treated as MAC
     */
    public boolean isMAC()
    {
        // For example, an ID the native side reports as a hash but with no OID counts as a MAC,
        // while a hash with an OID does not.
        return isHash(this.getID()) && this.getOID() == null;
    }

    public boolean isSignature()
    {
        return isSignature(this.getID());
    }

    public boolean isKeyExchange()
    {
        return isKeyExchange(this.getID());
    }

    public boolean isCipher()
    {
        return isCipher(this.getID());
    }

    public int getDefaultKeySize()
    {
        return defaultKeyLen;
    }

    public int getMinKeySize()
    {
        return minKeyLen;
    }

    public int getMaxKeySize()
    {
        return maxKeyLen;
    }

    //
    // native methods
    //
    private native static String algIdToOID(int algId);

    /**
     * Classification is done natively for each call; no result is cached.
     */
    private native static boolean isHash(int algId);

    private native static boolean isSignature(int algId);

    private native static boolean isKeyExchange(int algId);
    
    private native static boolean isCipher(int algId);

}
