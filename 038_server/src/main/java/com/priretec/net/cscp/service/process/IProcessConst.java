package com.priretec.net.cscp.service.process;

/** Functions and states of the process service */
public interface IProcessConst {
    short PROCESS_ALL = 0;
    /** The automation server is not reachable or processing is off */
    int STATE_NO_CONNECTION = 1025;
    /** The processing failed */
    int STATE_FAILED = 1026;
}
