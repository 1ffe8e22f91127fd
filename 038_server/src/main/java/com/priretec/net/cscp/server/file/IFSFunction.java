/*
 * Contract for one file request: parse the request bytes for a client and return the encoded
 * reply.
 */
package com.priretec.net.cscp.server.file;

public interface IFSFunction {

    abstract public byte[] process (FSClient c, byte[] buf);

}
