package com.zenvatix.siobase.data.database;

// A column of a data source: its name, its DM_* domain and, for an unbound lookup field,
// the column whose value is looked up.
public class gsGenericDataField {

	public String Name;
	public String Domain;
	public String SourceField;
}
