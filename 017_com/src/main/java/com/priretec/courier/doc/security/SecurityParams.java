/*
 * Keeps three security limits (password length, a day limit and a login history limit) and
 * converts them to a hex string and back. encode writes the object with Java serialization and
 * hex-encodes the bytes; decode reverses that. getDefaultParameters decodes the "SecurityParams"
 * property of the default configuration, and main prints such a hex string so it can be placed in
 * that configuration.
 */
package com.priretec.courier.doc.security;

import com.priretec.util.ConfigProp;
import com.priretec.util.StringTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Класс предназначен для хранения и кодирования/декодирования параметров безопасности 
 */
public class SecurityParams implements Serializable {

    /**
     * Fixed so that hex strings made earlier still decode after the class changes; changing it
     * makes those strings fail to deserialize.
     */
    static final long serialVersionUID = -4711163165084349720L;

    /**
     * Defaults used by the no-argument constructor: length 6, 90 days and a history of 5.
     */
    private int passLength = 6;
    private int dayLimit = 90;
    private int loginHistoryLimit = 5;

    public SecurityParams() {
    }

    public SecurityParams(int passLength, int dayLimit, int loginHistoryLimit) {
        this.passLength = passLength;
        this.dayLimit = dayLimit;
        this.loginHistoryLimit = loginHistoryLimit;
    }

    public int getPassLength() {
        return passLength;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    public int getLoginHistoryLimit() {
        return loginHistoryLimit;
    }

    public String encode() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        out.writeObject(this);

        // The result is the hex form of the whole serialization stream, stream header included.
        return StringTools.toHexString(baos.toByteArray());
    }

    public static SecurityParams getDefaultParameters() throws IOException, ClassNotFoundException {
        SecurityParams result = null;
        String hexParams = ConfigProp.getDefaultConfig().getProperty("SecurityParams", "");
        // A missing or empty property returns null, not the defaults, so callers must handle null.
        if (hexParams.length() != 0) {
            result = SecurityParams.decode(hexParams);
        }
        return result;
    }

    public static SecurityParams decode(String hexString) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bIn = new ByteArrayInputStream(StringTools.fromHexString(hexString));
        ObjectInputStream oi = new ObjectInputStream(bIn);

        // Throws ClassCastException if the stream holds an object of another class.
        return (SecurityParams)oi.readObject();
    }

    public static void main(String args[]) throws Exception {
        SecurityParams params;
        // Exactly three arguments are parsed as length, day limit and history limit. Any other
        // count falls back to the defaults, and a non-numeric argument throws
        // NumberFormatException.
        if (args.length == 3) {
            int passLength = Integer.parseInt(args[0]);
            int dayLimit = Integer.parseInt(args[1]);
            int loginHistoryLimit = Integer.parseInt(args[2]);

            params = new SecurityParams(passLength, dayLimit, loginHistoryLimit);
        } else {
            params = new SecurityParams();
            StringBuffer message = new StringBuffer("Default values is used: \n");
            message.append("  password length=");
            message.append(params.getPassLength());
            message.append("  password expire days= ").append(params.getDayLimit());

            System.out.println(message.toString());
        }

        System.out.println("params= " + params.encode());
    }
}
