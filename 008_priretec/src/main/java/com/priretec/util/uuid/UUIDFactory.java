package com.priretec.util.uuid;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Factory for name-based and random-based UUIDs.
 */
public class UUIDFactory {
    /**
     * Instance generator.
     * @return Объект генератора.
     */
    public static UUIDFactory getInstance() {
    	return new UUIDFactory();
    }

    /**
     * Генератор V_TIME UUID.
     *
     * @return не возвращает значение, всегда выбрасывает
     * UnsupportedOperationException
     */
    public UUID newTimeUUID() {
    	throw new UnsupportedOperationException();
    }

    public UUID newNameUUID(UUID namespace, String _name) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            if (namespace != null) //null = NAMESPACE_NIL
                md5.update(namespace.toByteArray());
            md5.update(_name.getBytes(StandardCharsets.UTF_8));
            return new UUID(UUID.VERSION_NAME_BASED, md5.digest());
        }
        catch (NoSuchAlgorithmException ex) {
            throw (UnsupportedOperationException)
                    new UnsupportedOperationException(ex.toString()).initCause(ex);
        }
    }

    public UUID newRandomUUID() {
        SecureRandom sRandom = new SecureRandom();
        return newRandomUUID(sRandom);
    }

    /**
     * Generates a V_RANDOM_BASED UUID using the given random object.
     *
     * @return a V_RANDOM_BASED UUID
     */
    public UUID newRandomUUID(SecureRandom random) {
        byte[] rnd = new byte[UUID.VALUE_SIZE];
        random.nextBytes(rnd);

        return new UUID(UUID.VERSION_RANDOM_BASED, rnd);
    }
}
