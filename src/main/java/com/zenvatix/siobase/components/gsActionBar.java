package com.zenvatix.siobase.components;

import android.content.Context;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvatix.siobase.data.gsGenericDataAction;
import com.zenvatix.siobase.persistence.gsAction;

import java.util.ArrayList;

/**
 * A bar of action buttons shown in a parent view; a click executes the action on the context (the
 * screen) when it listens for actions.
 */
public class gsActionBar {

	public enum gsActionBarKindEnum {
		Anchored
	}

	public Menu ActivityMenu;

	private Context theContext;
	private LinearLayout Parent;
	private gsActionBarKindEnum Kind = gsActionBarKindEnum.Anchored;
	private ArrayList<gsAction> Actions = new ArrayList<gsAction>();
	private LinearLayout Bar;

	public gsActionBar(Context ctx) {
		theContext = ctx;
	}

	public void setParentView(LinearLayout parent) {
		Parent = parent;
	}

	public void setActionBarKind(gsActionBarKindEnum kind) {
		Kind = kind;
	}

	public void AddAction(gsAction act) {
		Actions.add(act);
	}

	/** One button per action, captioned with its name. */
	public void CreateVisualComponent() {
		Bar = new LinearLayout(theContext);
		for (final gsAction A : Actions) {
			Button B = new Button(theContext);
			B.setText(A.Nombre);
			B.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (theContext instanceof gsGenericDataAction.OnDataActionExecuteListener)
						((gsGenericDataAction.OnDataActionExecuteListener) theContext).OnDataActionExecute(A);
				}
			});
			Bar.addView(B);
		}
	}

	/** Anchored: the bar takes the place of the parent's content. */
	public void Show() {
		Parent.removeAllViews();
		Parent.addView(Bar);
	}
}
