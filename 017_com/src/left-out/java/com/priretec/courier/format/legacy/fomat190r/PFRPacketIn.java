/*
 * Packet that passes its three constructor strings straight to PFRPacketOut and adds its own file
 * name, raw data bytes and packet id, each held in a plain field.
 */
package com.priretec.courier.format.legacy.fomat190r;

public class PFRPacketIn extends PFRPacketOut
{
    private String packetFileName;
    
    private byte[] packetData;
    
    private String packetID;
    
	public PFRPacketIn(String cryptoType, String typeExchange, String transactionType)
	{
	    super(cryptoType, typeExchange, transactionType);
	}

    public String getPacketFileName()
    {
        return packetFileName;
    }

    public void setPacketFileName(String packetFileName)
    {
        this.packetFileName = packetFileName;
    }
    
    /**
     * Returns the bytes stored by setPacketData; the getter and setter names differ but share the
     * field.
     */
    public byte[] getPacketDescriptionData()
    {
        return packetData;
    }
    
    public void setPacketData(byte[] packetData)
    {
        this.packetData = packetData;
    }
    
    public void setPacketID(String packetID)
    {
        this.packetID = packetID;
    }
    
    public String getPacketID()
    {
        return packetID;
    }
}
