package com.zenvatix.siobase.data;

import com.zenvatix.siobase.persistence.gsEditor;

import java.util.ArrayList;

/**
 * The editors of a page's view (EditorAdd), found by name.
 */
public class gsGenericDataView {

	public ArrayList<gsEditor> EditorCollection = new ArrayList<gsEditor>();

	public gsEditor EditorCollectionFindByName(String name) {
		for (gsEditor E : EditorCollection) {
			if (E.Name.equals(name))
				return E;
		}
		return null;
	}
}
