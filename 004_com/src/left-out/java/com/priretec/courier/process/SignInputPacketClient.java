package com.priretec.courier.process;

/**
 * Подписание входящего пакета с уровнем подписи по умолчанию «бухгалтер».
 */
public class SignInputPacketClient extends SignInputPacketServer
{
    /**
     * Only the default level changes; key choice and signing are inherited from
     * SignInputPacketServer.
     */
    @Override
    protected String getDefaultSignLevel() {
    	return "бухгалтер";
    }
}
