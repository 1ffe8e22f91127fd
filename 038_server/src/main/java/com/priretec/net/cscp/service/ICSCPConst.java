package com.priretec.net.cscp.service;

/** Constants of the CSCP protocol */
public interface ICSCPConst {
    /** ID of the service that gives the IDs of the others by name */
    short SID_SERVICE = 0;
    /** Service names */
    String ACCESS_SERVICE = "ACCESS";
    String FILE_SERVICE = "FILE";
    String PROCESS_SERVICE = "PROCESS";
    /** Encoding of names and paths */
    String CSCP_ENCODING = "Cp866";
}
