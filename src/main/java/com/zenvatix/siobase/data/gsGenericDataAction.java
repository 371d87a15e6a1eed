package com.zenvatix.siobase.data;

import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

/**
 * A set of actions of a page (ActionAdd), found by name.
 */
public class gsGenericDataAction {

	public interface OnDataActionExecuteListener {
		Boolean OnDataActionExecute(gsAction action);
	}

	public ArrayList<gsAction> ActionCollection = new ArrayList<gsAction>();

	public gsAction ActionCollectionFindByName(String name) {
		for (gsAction A : ActionCollection) {
			if (A.Nombre.equals(name))
				return A;
		}
		return null;
	}
}
