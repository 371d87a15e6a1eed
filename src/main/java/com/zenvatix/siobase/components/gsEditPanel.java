/*
 * A control that hosts a FlowLayout as its body and styles that body by a label class name.
 * CreateVisualComponent builds the FlowLayout with 6-pixel padding and a dark grey background. It
 * then applies the editor's label class if an editor is set, and adds the layout to innerLayout.
 * After that, AddBodyComponent puts child views into the layout and GetBodyComponent hands it out.
 * The panel holds no value: SetValue ignores its argument and GetValue returns null.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;

import com.zenvatix.siobase.common.pBasics;

public class gsEditPanel extends gsEditBaseControl{

	/**
	 * The body layout. It is null until CreateVisualComponent runs, and while it is null,
	 * setLabelClass and AddBodyComponent do nothing.
	 */
	private FlowLayout component;

	public gsEditPanel(Context context) {
		super(context);
	}
	
	public gsEditPanel(Context context, int xSize, int ySize) {
		super(context);
	}
	
	/**
	 * Compares the class name against fixed names. Since the names all differ, at most one branch
	 * runs, and an unknown or null name leaves background and padding as they were. Padding is
	 * added to the panel's current values rather than set, so each call with a padded class grows
	 * it again: top 0 and bottom 0 become 3 and 6, and a second call makes them 6 and 12.
	 */
	public void setLabelClass(String classe)
	{
		if(component!=null)
		{
			if(pBasics.isEquals(classe,"BorderlessBlack"))
				component.setBackgroundResource(R.drawable.my_closedborderdarker);
			if(pBasics.isEquals(classe,"RowEven"))
				component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_odd);
			if(pBasics.isEquals(classe,"RowOdd"))
				component.setBackgroundResource(R.drawable.my_closedborder_gridview_row_even);
			
			if(pBasics.isEquals(classe,"OnInsert"))
			{
				component.setBackgroundResource(R.drawable.my_closedborder_panel_oninsert);
				
				this.setPadding(this.getPaddingLeft(),
						this.getPaddingTop()+3, 
						this.getPaddingRight(), 
						this.getPaddingBottom()+6);
			}
			if(pBasics.isEquals(classe,"OnEdit"))
			{
				component.setBackgroundResource(R.drawable.my_closedborder_panel_onedit);
				
				this.setPadding(this.getPaddingLeft(),
						this.getPaddingTop()+3, 
						this.getPaddingRight(), 
						this.getPaddingBottom()+6);
			}	
			
			if(pBasics.isEquals(classe,"OnInsertMore"))
			{
				component.setBackgroundResource(R.drawable.my_closedborder_panel_oninsertmore);
				
				this.setPadding(this.getPaddingLeft(),
						this.getPaddingTop()+3, 
						this.getPaddingRight(), 
						this.getPaddingBottom()+6);
			}
			if(pBasics.isEquals(classe,"OnEditMore"))
			{
				component.setBackgroundResource(R.drawable.my_closedborder_panel_oneditmore);
				
				this.setPadding(this.getPaddingLeft(),
						this.getPaddingTop()+3, 
						this.getPaddingRight(), 
						this.getPaddingBottom()+6);
			}
			
			if(pBasics.isEquals(classe,"BorderlessTransparent"))
			{
				component.setBackgroundColor(Color.TRANSPARENT);
				
				this.setPadding(this.getPaddingLeft(),
						this.getPaddingTop()+3, 
						this.getPaddingRight(), 
						this.getPaddingBottom()+6);
			}
			
			// Writes the padding back with its current values, so for this class only the
			// background changes.
			if(pBasics.isEquals(classe,"InsertMoreElements"))
			{
				component.setBackgroundColor(Color.TRANSPARENT);
				
				this.setPadding(this.getPaddingLeft(),
						this.getPaddingTop(), 
						this.getPaddingRight(), 
						this.getPaddingBottom());
			}
		}
	}
		

	@Override
	public void CreateVisualComponent() {
		super.CreateVisualComponent();
		
		component = new FlowLayout(this.theContext);
	    
	    // define the layout parameters : MATCH_PARENT for width, MATCH_PARENT for height
	    AbsListView.LayoutParams params = new AbsListView.LayoutParams(
	            AbsListView.LayoutParams.MATCH_PARENT,
	              AbsListView.LayoutParams.MATCH_PARENT);
	    component.setLayoutParams(params);
	    
	    // define the padding of the flow layout :
	    component.setPadding(6,6,6,6); 
	    
	    // background color of the flow layout :
	    component.setBackgroundColor(Color.DKGRAY);
		
		// Runs after the dark grey background is set, so a matching label class replaces that
		// background; with no editor, or an unmatched class, the panel stays dark grey.
		if(this.getEditor()!=null)
			this.setLabelClass(this.getEditor().getLabelClass());
		
		this.innerLayout.addView(component);
	}
	
	@Override
	public void SetValue(Object Valor) {	
	}

	@Override
	public Object GetValue() {
		return null;
	}
	
	/**
	 * Drops the view without error if called before CreateVisualComponent, because the layout does
	 * not exist yet.
	 */
	public void AddBodyComponent(View componentview)
	{
		if(component!=null)
		{
			component.addView(componentview);
		}
	}
	
	public FlowLayout GetBodyComponent()
	{
		return component;
	}

}
