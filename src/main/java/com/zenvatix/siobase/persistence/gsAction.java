package com.zenvatix.siobase.persistence;

import com.zenvatix.siobase.common.pEnum;

/**
 * One action of a page (a button or toolbar command); executing it reaches the page's
 * OnDataActionExecuteListener.
 */
public class gsAction {

	public String Codigo;
	public String Nombre;
	public pEnum.ToolBarAction Action;

	public gsAction(String codigo, String nombre, pEnum.ToolBarAction action) {
		Codigo = codigo;
		Nombre = nombre;
		Action = action;
	}

	public pEnum.ToolBarAction getAction() {
		return Action;
	}

	public String getCodigo() {
		return Codigo;
	}
}
