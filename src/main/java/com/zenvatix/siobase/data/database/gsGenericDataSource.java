package com.zenvatix.siobase.data.database;

import java.util.ArrayList;

// A query on a named connection and the cursor it gives.
public class gsGenericDataSource {

	public interface OnDataSourceRefreshListener {
		void Refreshed();
	}

	public ArrayList<gsGenericDataField> FieldCollection = new ArrayList<gsGenericDataField>();
	public Object Owner;

	private String ConnectionId;
	private String Query;
	private boolean IsReadOnly;
	private gsGenericDataCursor DataCursor;
	private ArrayList<OnDataSourceRefreshListener> RefreshListeners = new ArrayList<OnDataSourceRefreshListener>();

	public gsGenericDataSource(Object owner) {
		Owner = owner;
	}

	public void setConnectionId(String connectionId) {
		ConnectionId = connectionId;
	}

	public void setQuery(String sql) {
		Query = sql;
	}

	public void setIsReadOnly(boolean isReadOnly) {
		IsReadOnly = isReadOnly;
	}

	public void addOnDataSourceRefreshListener(OnDataSourceRefreshListener listener) {
		RefreshListeners.add(listener);
	}

	public void ActivateDataConnection() {
		ActivateDataConnection(true);
	}

	// Runs the query; the cursor stays before its first row (no row selected).
	// notify = false opens it without telling the views bound to this source.
	public void ActivateDataConnection(boolean notify) {
		CloseDataConnection();
		DataCursor = new gsGenericDataCursor(gsGenericDataConnections.DataConnectionFindByName(ConnectionId).GetDatabase().rawQuery(Query, null));
		if (notify) {
			for (OnDataSourceRefreshListener L : RefreshListeners) {
				L.Refreshed();
			}
		}
	}

	public void RefreshCursor() {
		ActivateDataConnection(true);
	}

	public gsGenericDataCursor GetCursor() {
		return DataCursor;
	}

	public gsGenericDataField FieldCollectionFindByName(String name) {
		for (gsGenericDataField F : FieldCollection) {
			if (F.Name.equalsIgnoreCase(name))
				return F;
		}
		return null;
	}

	// Closes this source's cursor; the connection stays open for the other sources.
	public void CloseDataConnection() {
		if (DataCursor != null && !DataCursor.getCursor().isClosed())
			DataCursor.getCursor().close();
	}

	public void Destroy() {
		CloseDataConnection();
		DataCursor = null;
		FieldCollection.clear();
		RefreshListeners.clear();
	}
}
