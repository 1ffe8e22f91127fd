/*
 * Wraps one delivery time; the stored Date is returned exactly as it was given.
 */
package com.priretec.courier.search.search;

import java.util.Date;

public class RecieveDate {
	
	private Date deliveredTime;
	
	
	public RecieveDate(Date date){
		deliveredTime = date;
	}
	
	public Date getDeliveredTime(){
		return deliveredTime;
	}
	

}
