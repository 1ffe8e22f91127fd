package com.priretec.util.uuid;

import com.priretec.util.Messages;

import java.text.MessageFormat;
import java.util.Arrays;

/** Base class for UUID generation.
 */
public class UUID {

    public static final UUID NIL_UUID = new UUID();

    public static final UUID NAMESPACE_DNS =
            new UUID("6ba7b810-9dad-11d1-80b4-00c04fd430c8");

    public static final UUID NAMESPACE_URL =
            new UUID("6ba7b811-9dad-11d1-80b4-00c04fd430c8");

    public static final UUID NAMESPACE_OID =
            new UUID("6ba7b812-9dad-11d1-80b4-00c04fd430c8");

    public static final UUID NAMESPACE_X500 =
            new UUID("6ba7b814-9dad-11d1-80b4-00c04fd430c8");

    /**
     * The length of UUID <code>byte[]</code> values (16).
     */
    public static final int VALUE_SIZE = 16;

    /**
     * The length of UUID <code>String</code> values (36).
     */
    public static final int STRING_SIZE = 36;

    /**
     * The hex characters for display.
     */
    private final static char[] _hex =
            "0123456789abcdef".toCharArray();

    /**
     * The variant field.
     */
    private static final int VARIANT_FIELD = 8;

    /**
     * The version field.
     */
    private static final int VERSION_FIELD = 6;

    /**
     * Variant field mask.
     */
    private final static int VARIANT_MASK = 0x3F;

    /**
     * Variant field value for versions.
     */
    private final static int VARIANT_VALUE = 0x80;

    /**
     * Version field mask.
     */
    private final static int VERSION_MASK = 0x0F;


    static final int VERSION_NULL = 0;

    static final int VERSION_TIME_BASED = 1;

    static final int VERSION_DCE = 2;

    static final int VERSION_NAME_BASED = 3;

    static final int VERSION_RANDOM_BASED = 4;

    /**
     * The <code>byte[]</code> value.
     */
    private byte[] value;

    /**
     * Constructs a new UUID.
     */
    UUID() {
        value = new byte[VALUE_SIZE];
    }

    /**
     * Constructs a UUID from a <code>byte[]</code> value as is.
     *
     * @param _value the <code>byte[]</code> value.
     */
    public UUID(byte[] _value) {
        value = new byte[VALUE_SIZE];
        System.arraycopy(_value, 0, value, 0, VALUE_SIZE);
    }

    /**
     * Constructs a UUID from a <code>byte[]</code> and a
     * <code>int</code> version.
     *
     * @param _version the UUID version.
     * @param _value a <code>byte[]</code> value.
     */
    UUID(int _version, byte[] _value) {
        this(_value);

        setVersion(_version);
    }

    /**
     * Constructs a UUID from a <code>String</code> value.
     *
     * @param _value a <code>String</code> value composed of hex-numbers.
     * @throws NumberFormatException in case that <code>_value</code> is
     *         not a valid UUID.
     */
    public UUID(String _value) throws NumberFormatException {
        value = new byte[VALUE_SIZE];
        if (_value.length() != STRING_SIZE) {
            throw new NumberFormatException
                (MessageFormat.format(Messages.getString("UUID.invalidFormatOfUUID"),_value));
        }

        char[] buf = _value.toCharArray();
        int i = 0;
        for (int index = 0; i < STRING_SIZE;) {
            switch (i) {
            case 8:
            case 13:
            case 18:
            case 23:
                if (buf[i++] != '-') {
                    throw new NumberFormatException(MessageFormat.format(Messages.getString("UUID.invalidFormatOfUUID"),_value));
                }
                break;
            }

            int hi = Character.digit(buf[i++], 16);
            int lo = Character.digit(buf[i++], 16);

            if (hi < 0 || lo < 0) {
                throw new NumberFormatException(MessageFormat.format(Messages.getString("UUID.invalidFormatOfUUID"),_value));
            }

            value[index++] = (byte) ((hi << 4) | lo);
        }
    }

    /**
     * Sets the version field of the UUID.
     *
     * @param _version the UUID version
     */
    private void setVersion(int _version) {

        // setting variant (DCE)
        value[VARIANT_FIELD] &= VARIANT_MASK;
        value[VARIANT_FIELD] |= VARIANT_VALUE;

        // setting version
        value[VERSION_FIELD] &= VERSION_MASK;
        value[VERSION_FIELD] |= (_version << 4);
    }

    /**
     * Returns the version of the UUID.
     *
     * @return the UUID version
     */
    int getVersion() {
        return (value[VERSION_FIELD] & 0xFF) >> 4;
    }

    /* (non Java-doc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        char[] buf = new char[STRING_SIZE];
        int index = 0;
        for (int i = 0; i < VALUE_SIZE; i++) {

            // add dashes
            switch (i) {
            case 4:
            case 6:
            case 8:
            case 10:
                buf[index++] = '-';
                break;
            }

            int hex = value[i] & 0xFF;
            buf[index++] = _hex[hex >> 4];
            buf[index++] = _hex[hex & 0x0F];
        }
        return new String(buf);
    }

    /* (non Java-doc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (!(o instanceof UUID)) {
            return false;
        }

        if (this == o) {
            return true;
        }

        UUID uuid = (UUID)o;

        return Arrays.equals(value, uuid.value);
    }

    /* (non Java-doc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        int hash = 0;
        for (int i = 0; i < VALUE_SIZE; i++) {
            hash ^= ((value[i] & 0xFF) << ((i % 4) * 8));
        }
        return hash;
    }

    /**
     * Converts this UUID into a <code>byte[]</code>.
     *
     * @return the new <code>byte[]</code> value.
     */
    public byte[] toByteArray() {
        byte[] buf = new byte[VALUE_SIZE];
        return toByteArray(buf);
    }

    /**
     * Converts this UUID into a <code>byte[]</code> which is supplied
     * as an argument.
     *
     * @param buf the <code>byte[]</code> for storing the UUID value.
     * @return the supplied <code>byte[]</code>.
     */
    public byte[] toByteArray(byte[] buf) {
        System.arraycopy(value, 0, buf, 0, VALUE_SIZE);

        return buf;
    }

    /**
     * Converts this UUID into a <code>byte[]</code> which is supplied
     * as an argument.
     *
     * @param buf the <code>byte[]</code> for storing the UUID value.
     * @param offset the starting offset.
     * @return the supplied <code>byte[]</code>.
     */
    public byte[] toByteArray(byte[] buf, int offset) {
        System.arraycopy(value, 0, buf, offset, VALUE_SIZE);

        return buf;
    }
}
