package com.priretec.net.cscp.service.sid;

/** Functions of the SID service */
public interface ISIDConst {
    short SID_GET = 0;
}
