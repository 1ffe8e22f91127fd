package com.priretec.net.cscp.service.access;

/** Functions and field sizes of the access service */
public interface IAccessConst {
    short ACCESS_GET_LOGIN_KEY = 0;
    short ACCESS_LOGIN = 1;
    short ACCESS_LOGOUT = 2;
    short ACCESS_GET_MARKANT = 3;
    /** Size of a name or a password field */
    int NAME_SIZE = 128;
}
