package com.priretec.net.cscp.server;

/** Abstract CSCP System Service */
public abstract class CSCPService {
    private short sid;
    private String serviceName;

    /** Constructor
     *  @param _sid service ID
     *  @param _serviceName service name
     */
    public CSCPService(short _sid, String _serviceName) {
        sid = _sid;
        serviceName = _serviceName;
    }

    /** Gets service ID */
    public short getID() {
        return sid;
    }

    /** Gets service name */
    public String getName() {
        return serviceName;
    }

    /** Processes CSCP request
     *  @param client client
     *  @param func function (service specific)
     *  @param data data
     *  @return reply data
     */
    public abstract byte[] process(CSClient client, short func, byte[] data);
        
    /** Closes service */
    public void close() throws Exception {}
    
    /** Notifies that client has been disconnected */
    public void clientClosed(CSClient client) throws Exception {}
}
