/*
 * Renders the ticket given to SetTicket as a vertical stack of monospace TextViews, one for each
 * text item of the template preview, and rebuilds them on every Refresh. FROZEN is the only gate:
 * once FreezeView sets it, Refresh returns at once and the views stay as they are until SetTicket
 * clears it.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicket;

/**
 * The ticket on screen, as its printed template shows it (cTicket.zTicket.PreviewTicket).
 * FreezeView keeps what it shows while a payment completes; SetTicket shows a ticket again.
 */
public class cTicketPreview extends LinearLayout {

	private sdTicket TICKET;
	private boolean FROZEN;

	public cTicketPreview(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public void SetTicket(sdTicket ticket) {
		TICKET = ticket;
		FROZEN = false;
		Refresh();
	}

	public void Refresh() {
		// This is checked before removeAllViews so that a frozen preview keeps its old views
		// instead of going blank.
		if (FROZEN)
			return;
		removeAllViews();
		if (TICKET == null)
			return;
		try {
			// Items with no _AccessText are skipped, and only text, gravity and size are copied
			// from each of the others.
			for (TemplateManager.TemplateCreatedItem I : cTicket.getzTicket().PreviewTicket(TICKET, 1, false, 0)) {
				if (I._AccessText == null)
					continue;
				TextView TV = new TextView(getContext());
				TV.setText(I._AccessText.getText());
				TV.setGravity(I._AccessText.getGravity());
				TV.setTextSize(I._AccessText.getTextSize());
				TV.setTypeface(Typeface.MONOSPACE);
				addView(TV);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void FreezeView() {
		FROZEN = true;
	}
}
