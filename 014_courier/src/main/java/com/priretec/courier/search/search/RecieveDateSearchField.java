/*
 * Search field for the delivery date, whose getName maps it to SendPacket.DeliveredTime.
 */
package com.priretec.courier.search.search;

public class RecieveDateSearchField extends SearchField{
	
	public RecieveDateSearchField(){
		super("Дата доставки",null,"getDeliveredTime",true);
	}
	@Override
	String getName() {
		return "SendPacket.DeliveredTime";
	}
}
