package com.zenvatix.siobase.common;

import java.util.Date;

/**
 * Value of a DateRange editor: both dates inclusive; AllDates drops the filter.
 */
public class pDateRange {

	public Date FromDate = new Date();
	public Date ToDate = new Date();
	public boolean AllDates = false;
}
