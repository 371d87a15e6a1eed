package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditDateRange;

import java.util.Date;

public class gsAbstractEditDateRange extends gsAbstractEditBaseControl {

	public gsAbstractEditDateRange(gsEditDateRange theComponent) {
		super(theComponent);
	}

	public void setFromDate(Date d) {
		((gsEditDateRange) component).setFromDate(d);
	}

	public void setToDate(Date d) {
		((gsEditDateRange) component).setToDate(d);
	}

	public void setDateRangeMode(pEnum.DateRangeModeEnum mode) {
		((gsEditDateRange) component).setDateRangeMode(mode);
	}
}
