/*
 * Holds access rights as a bit mask parsed from letters: R read, W write, C create, E delete and F
 * find, in any case and order, with other characters ignored. E.g. "rwe" sets 1|2|8 = 11, which
 * toString prints as Permission(11); each access method tests one bit.
 */
package com.priretec.net.cscp.server.security;

public class FilePermission {
    public static final int READ   = 0x0001;
    public static final int WRITE  = 0x0002;
    public static final int CREATE = 0x0004;
    public static final int DELETE = 0x0008;
    public static final int FIND   = 0x0010;

    private int permission = 0;

    /**
     * Grants nothing.
     */
    public FilePermission() {
    }

    public FilePermission(String value) {
        permission = 0;
        value = value.toUpperCase();

        if (value.indexOf('R', 0) != -1) {
            permission |= READ;
        }
        if (value.indexOf('W', 0) != -1) {
            permission |= WRITE;
        }
        if (value.indexOf('C', 0) != -1) {
            permission |= CREATE;
        }
        if (value.indexOf('E', 0) != -1) {
            permission |= DELETE;
        }
        if (value.indexOf('F', 0) != -1) {
            permission |= FIND;
        }
    }

    public boolean createAccess() {
        return (permission & CREATE) != 0;
    }

    public boolean readAccess() {
        return (permission & READ) != 0;
    }

    public boolean writeAccess() {
        return (permission & WRITE) != 0;
    }

    public boolean deleteAccess() {
        return (permission & DELETE) != 0;
    }

    public boolean findAccess() {
        return (permission & FIND) != 0;
    }

    public String toString() {
        return "Permission(" + permission + ")";
    }
}
