/*
 * Holds a sent time and returns the same Date reference from getTime.
 */
package com.priretec.courier.search.search;

import java.util.Date;

public class SentDate
{
  private Date sentTime;

  public SentDate(Date sentTime)
  {
    this.sentTime = sentTime;
  }

  public Date getTime() {
    return this.sentTime;
  }
}
