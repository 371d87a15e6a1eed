/*
 * Collects a kind, a message and optional extra text, then shows them together in one modal dialog
 * when Run is called.
 */
package com.zenvatix.siobase.gateway;

import android.content.Context;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;

/**
 * A modal message with extended information below it.
 */
public class gsAbstractMessage {

	private final Context ctx;
	private pEnum.MensajeKind kind = pEnum.MensajeKind.Information;
	private String message = "";
	private String extendedInfo;

	public gsAbstractMessage(Context ctx) {
		this.ctx = ctx;
	}

	public void setKind(pEnum.MensajeKind kind) {
		this.kind = kind;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setExtendedInfo(String extendedInfo) {
		this.extendedInfo = extendedInfo;
	}

	public void Run() {
		// With null extended info the message shows alone; otherwise two line breaks separate the
		// two texts.
		pMessage.ShowMessageModal(ctx, null, extendedInfo == null ? message : message + "\n\n" + extendedInfo, kind);
	}
}
