/*
 * Forwards a page's settings to a date range editor: the two bounds, the selected mode, and which
 * mode pages can be used.
 */
package com.zenvatix.siobase.gateway;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.gsEditDateRange;

import java.util.Date;

/**
 * Every setter casts the stored component to gsEditDateRange, which the constructor guarantees.
 */
public class gsAbstractEditDateRange extends gsAbstractEditBaseControl {

	public gsAbstractEditDateRange(gsEditDateRange theComponent) {
		super(theComponent);
	}

	/**
	 * The date is passed on as given, so what a null date does is up to the component.
	 */
	public void setFromDate(Date d) {
		((gsEditDateRange) component).setFromDate(d);
	}

	public void setToDate(Date d) {
		((gsEditDateRange) component).setToDate(d);
	}

	public void setDateRangeMode(pEnum.DateRangeModeEnum mode) {
		((gsEditDateRange) component).setDateRangeMode(mode);
	}

	/**
	 * Each page setter passes its own DateRangeModeEnum value to setPageEnabled.
	 */
	public void setPage_All_Enabled(boolean enabled) {
		((gsEditDateRange) component).setPageEnabled(pEnum.DateRangeModeEnum.All, enabled);
	}

	public void setPage_Month_Enabled(boolean enabled) {
		((gsEditDateRange) component).setPageEnabled(pEnum.DateRangeModeEnum.Month, enabled);
	}

	public void setPage_Period_Enabled(boolean enabled) {
		((gsEditDateRange) component).setPageEnabled(pEnum.DateRangeModeEnum.Period, enabled);
	}

	/** The editor has no year page: months and periods cover years. */
	public void setPage_Year_Enabled(boolean enabled) {
	}

	public void setTabs() {
		((gsEditDateRange) component).setTabs();
	}
}
