/*
 * Builds a random UUID string with every hyphen removed, for packet, document and sign ids.
 */
package com.priretec.courier.format.legacy.exchange;

import com.priretec.util.uuid.UUIDFactory;

public class UUIDString {

   public static String getID(){
      String id = UUIDFactory.getInstance().newRandomUUID().toString();
      id = id.replaceAll("-","");
      return id;
   }
}
