package com.zenvatix.siobase.components;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.gateway.gsAbstractEditBaseControl;

/**
 * Two-state switch: one option per value of the editor's domain; its value is the chosen one's.
 */
public class gsEditSwitch extends gsEditBaseControl {

	// Domain, then value and caption of each state
	static final String[][] DOMINIOS = {{"DM_DEMO", "L", "Licencia", "D", "Demo"}};

	public gsAbstractEditBaseControl.OnAbstractControlClickListener OnChange;
	private RadioGroup component;

	public gsEditSwitch(Context context) {
		super(context);
	}

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		component = new RadioGroup(theContext);
		component.setOrientation(HORIZONTAL);
		for (String[] D : DOMINIOS) {
			if (!D[0].equals(getEditor().Domain))
				continue;
			for (int i = 1; i < D.length; i += 2) {
				RadioButton RB = new RadioButton(theContext);
				RB.setId(generateViewId());
				RB.setTag(D[i]);
				RB.setText(psCommon.getMasterLanguageString(D[i + 1]));
				component.addView(RB);
			}
		}
		component.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (OnChange != null)
					OnChange.onClick(gsEditSwitch.this, getEditor());
			}
		});
		innerLayout.addView(component);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (int i = 0; i < component.getChildCount(); i++)
			component.getChildAt(i).setEnabled(enabled);
	}

	@Override
	public void SetValue(Object Valor) {
		for (int i = 0; i < component.getChildCount(); i++)
			if (pBasics.isEquals(Valor, component.getChildAt(i).getTag()))
				component.check(component.getChildAt(i).getId());
	}

	@Override
	public Object GetValue() {
		RadioButton RB = (RadioButton) component.findViewById(component.getCheckedRadioButtonId());
		return RB == null ? null : RB.getTag();
	}
}
