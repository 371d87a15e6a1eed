/*
 * A keyboard key view that keeps a code, text, image, colour and column span, and can switch to a
 * second, alternate state. setText, setImage and setButtonColor update the child views, found by
 * id, straight away. AddKeyOnFill stores the alternate code, text, image and kind and turns on
 * state handling. After that, setFillState swaps the shown text and image between the two sets,
 * and getCode returns the code of the state in force. Text size depends on doubleSize, which the
 * constructor sets from the screen size, so it must be settled before setText is called.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.customize.api.cInterface;

public class gsKeyboardPanelKey extends RelativeLayout {

	/**
	 * Code of the normal state; getCode returns altCode instead while the alternate state is
	 * filled.
	 */
	private String code;
	private gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum buttonKind;
	/**
	 * Starts as Common, but no colour background is applied until setButtonColor is called.
	 */
	private gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum buttonColor = gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum.Common;
	private String text;
	private Drawable image;
	private boolean enabled = true;
	/**
	 * Number of columns the key spans. It is only stored and returned here; this class does not
	 * use it for layout.
	 */
	private int colspan = 1;
	/**
	 * True while the alternate state is shown. It can only change once hasStates is true.
	 */
	private boolean fillState = false;
	/**
	 * Set only by AddKeyOnFill. While it is false, setFillState is ignored and getCode returns
	 * code.
	 */
	private boolean hasStates = false;
	/**
	 * Chooses 32 rather than 18 as the normal text size; the constructor overwrites this default.
	 */
	private boolean doubleSize = true;
	private boolean altEnabled = true;
	

	
	public void setButtonColor(
			gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum buttonColor) {
		
		this.buttonColor = buttonColor;
		
		switch (this.buttonColor) {
		case Red:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(R.id.RelativeLayout1).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred", "")));
			} else {
				findViewById(R.id.RelativeLayout1).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardred", "")));
			}
			break;
		case Green:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(R.id.RelativeLayout1).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
			} else {
				findViewById(R.id.RelativeLayout1).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardgreen", "")));
			}
			break;
		case Blue:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(R.id.RelativeLayout1).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			} else {
				findViewById(R.id.RelativeLayout1).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardblue", "")));
			}
			break;
		case Common:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				findViewById(R.id.RelativeLayout1).setBackground(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			} else {
				findViewById(R.id.RelativeLayout1).setBackgroundDrawable(getResources().getDrawable(cInterface.getDrawableElementAsResource(psCommon.currentPragma.PRAGMAKIND, "drawablebuttonkeyboardstandard", "")));
			}
			break;
		default:
			break;
		
		}
		

		
	}
	public gsKeyboardPanel.gsKeyboardPanelKeyButtonColorEnum getButtonColor() {
		return buttonColor;
	}
	
	public int getColspan() {
		return colspan;
	}

	public void setColspan(int value) {
		this.colspan = value;
	}
	
	/**
	 * @return the fill state
	 */
	public boolean getFillState() {
		return fillState;
	}

	/**
	 * @param value the fill state to set
	 */
	public void setFillState(boolean value) {
		// Without an alternate state set up by AddKeyOnFill, the call is ignored; setting the
		// value already in force redraws nothing.
		if(!hasStates)
			return;
		if(fillState!=value)
		{
			fillState = value;
			
			// The alternate text is always drawn at size 18, whatever doubleSize says, while the
			// normal text goes back to 32 or 18. A missing image is replaced with a transparent
			// one so the previous image does not stay visible.
			if(fillState)
			{
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setText(getAltText());
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setSingleLine(false);
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextSize(18);
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setTypeface(psCommon.tf_Bold);
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextColor(Color.WHITE);

				if(getAltImage()!=null)
				{
					((ImageView)findViewById(R.id.button_botonera_item_imagemain)).setImageDrawable(getAltImage());
				}
				else
				{
					((ImageView)findViewById(R.id.button_botonera_item_imagemain)).setImageResource(android.R.color.transparent);
				}				
			}
			else
			{
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setText(getText());
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setSingleLine(false);
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextSize(doubleSize ? 32 : 18);
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setTypeface(psCommon.tf_Bold);
				((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextColor(Color.WHITE);

				if(this.getImage()!=null)
				{
					((ImageView)findViewById(R.id.button_botonera_item_imagemain)).setImageDrawable(this.getImage());
				}
				else
				{
					((ImageView)findViewById(R.id.button_botonera_item_imagemain)).setImageResource(android.R.color.transparent);
				}					
			}
		}			
	}
	
	/**
	 * Example: after AddKeyOnFill("A", ...) on a key whose code is "a", getCode gives "a" until
	 * setFillState(true) is called, then "A".
	 */
	public String getCode() {
		if(!hasStates)
			return code;
		
		if(fillState)
			return altCode;
		else
			return code;
	}
	
	public void setDoubleSize(boolean value)
	{
		// Only stores the flag. Text already shown keeps its size until setText or
		// setFillState(false) redraws it.
		doubleSize = value;
	}
	

	public void setCode(String code) {
		this.code = code;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		// Writes the text to the view at once in bold white, sized from doubleSize as it stands at
		// this moment.
		this.text = text;
		((TextView)findViewById(R.id.button_botonera_item_textmain)).setText(getText());
		((TextView)findViewById(R.id.button_botonera_item_textmain)).setSingleLine(false);
		if(!doubleSize)
			((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextSize(18);
		else
			((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextSize(32);
		((TextView)findViewById(R.id.button_botonera_item_textmain)).setTypeface(psCommon.tf_Bold);
		((TextView)findViewById(R.id.button_botonera_item_textmain)).setTextColor(Color.WHITE);
    	
	}
	
	/**
	 * @return the image
	 */
	public Drawable getImage() {
		return image;
	}
	
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics(); 
		int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));       
		// Converts density-independent pixels to pixels from the display density and truncates to
		// int; for example, 8 dp at density 2.0 gives 16 px.
		px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
		return px;
	}
	
	/**
	 * @param image the image to set
	 */
	public void setImage(Drawable image) {
		this.image = image;
		// Pads the image by 8 dp on each side (16 px at density 2.0) before showing it.
		int NP = this.dpToPx(8);
		((ImageView)findViewById(R.id.button_botonera_item_imagemain)).setPadding(NP, NP, NP, NP);
		((ImageView)findViewById(R.id.button_botonera_item_imagemain)).setImageDrawable(this.getImage());
	}

	public gsKeyboardPanelKey(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Applies the theme drawable named button_botonera_drawable, then turns doubleSize on only
		// when pBasics.isPlus6Inch is true.
		findViewById(R.id.RelativeLayout1).setBackgroundResource(cComponentsCommon.getMasterDrawableThemeResource("button_botonera_drawable"));

    	if (pBasics.isPlus6Inch())
    		this.setDoubleSize(true);
    	else
    		this.setDoubleSize(false);
	}

	/**
	 * @return the enabled
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * @param enabled the enabled to set
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// Stores only this flag without calling View.setEnabled, so the framework's own enabled
		// state is not changed; isEnabled returns this flag.
		this.enabled = enabled;
	}
	public gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum getButtonKind() {
		return buttonKind;
	}
	
	public void setButtonKind(gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum buttonKind) {
		this.buttonKind = buttonKind;
	}
		
	// ********************************************************************************
	// Gestión de estados del botón
	// ********************************************************************************

	private String altCode;
	private String altText;
	private Drawable altImage;
	/**
	 * Kind for the alternate state. This class only stores and returns it.
	 */
	private gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum altButtonKind;

	public void setAltCode(String altCode) {
		this.altCode = altCode;
	}
	public String getAltText() {
		return altText;
	}
	public void setAltText(String altText) {
		this.altText = altText;
	}
	
	/**
	 * @return the image
	 */
	public Drawable getAltImage() {
		return altImage;
	}
	
	/**
	 * @param altImage the image to set
	 */
	public void setAltImage(Drawable altImage) {
		this.altImage = altImage;
	}
	
	public gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum getAltButtonKind() {
		return altButtonKind;
	}
	
	public void setAltButtonKind(gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum altButtonKind) {
		this.altButtonKind = altButtonKind;
	}
	
	/**
	 * Stores all four alternate values and enables state handling, returning this so calls can be
	 * chained. It neither redraws nor changes fillState, so the key keeps showing its normal state
	 * until setFillState(true) is called.
	 */
	public gsKeyboardPanelKey AddKeyOnFill(String altCodigo, String altTexto,
			Drawable altImagen, gsKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum altKind) {
		this.hasStates = true;
		this.setAltCode(altCodigo);
		this.setAltText(altTexto);
		this.setAltImage(altImagen);
		this.setAltButtonKind(altKind);
		return this;
	}
}
