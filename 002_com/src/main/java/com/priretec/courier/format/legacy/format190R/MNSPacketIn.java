package com.priretec.courier.format.legacy.format190R;

/**
 * Входящий пакет налогового формата 1.9.0R, прочитанный из описания пакета: идентификатор
 * документооборота берется из описания, а не создается заново.
 */
public class MNSPacketIn extends MNSPacketOut {

   public MNSPacketIn(String aCryptoType, String aExchangeType, int aExchangeTypeID,
                      String aTransactionType, int aTransactionTypeID, String aPacketID) {
      super(aCryptoType, aExchangeType, aExchangeTypeID, aTransactionType, aTransactionTypeID);
      setDocId(aPacketID);
   }
}
