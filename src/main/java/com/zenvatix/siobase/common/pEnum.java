package com.zenvatix.siobase.common;

public class pEnum {

	public enum EditorKindEnum {
		Edit, Button, Label, Grid, DateRange, Switch, Chart
	}

	public enum MensajeKind {
		Information, Error, Alert
	}

	public enum gsGenericDataKindEnum {
		Grid
	}

	public enum pageLayout {
		Manual, Single
	}

	public enum ToolBarAction {
		Custom
	}

	public enum ColumnOperationKindEnum {
		None, Sum, Count
	}

	public enum PrintAction {
		ExportCSV, PrintTicket, ExportPDF, SendEmail, PrintTicketEmail, GooglePrint
	}

	public enum ChartType {
		Pie
	}

	public enum DateRangeModeEnum {
		All, Month, Period
	}

	public enum DeviceConnectionKindEnum {
		Internal, Serial, Network, Bluetooth
	}

	public enum DeviceKindEnum {
		PRT
	}

	/** Serial port speeds; the number is the baud rate. */
	public enum SpeedEnum {
		S9600, S19200, S38400, S57600, S115200
	}

	/** What the backup screen allows; the index is the "PERMISOS" extra. */
	public enum BackupRestoreOperations {
		Backup, Restore, BackupAndRestore;

		public static BackupRestoreOperations getByIndex(int i) {
			return values()[i];
		}
	}

	public enum CardKind {
		Unbound
	}

	/** Who prints a card payment's voucher: the terminal within the ticket, the app apart, or nobody. */
	public enum printVoucherEnum {
		Embedded, Standalone, Never
	}
}
