/*
 * Supplies a spinner with one row per language, each row a flag image followed by a caption. Three
 * parallel arrays indexed by position drive it: mImageIds holds the flag drawables, mOrderIds
 * holds the id reported for each row, and mCaptionIds holds the text. All three must keep the same
 * length and order. The constructor decodes every flag once into mImages. getView and
 * getDropDownView then build a new row on each call around that decoded drawable.
 * getItemPositionFromId turns a stored id back into a spinner position.
 */
package com.zenvatix.siodroid.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cMain;

import java.io.FileInputStream;

public class cIdiomasAdapterNew extends BaseAdapter implements SpinnerAdapter {
    

    private FileInputStream fis;
    int mGalleryItemBackground;
    private Context mContext;
	
    /**
     * 16 flag resources. Position n here pairs with mOrderIds[n] and mCaptionIds[n].
     */
    private Integer[] mImageIds = {
    		R.drawable.b_esp_big,
    		R.drawable.b_cat_big,
    		R.drawable.b_usa_big,
    		R.drawable.b_eng_big,
            R.drawable.b_fra_big,
            R.drawable.b_ale_big,
            R.drawable.b_chi_big,
            R.drawable.b_hol_big,
            R.drawable.b_rus_big,
            R.drawable.b_por_big,
            R.drawable.b_bra_big,
            R.drawable.b_nor_big,
            R.drawable.b_isr_big,
            R.drawable.b_tur_big,
            R.drawable.b_ara_big,
            R.drawable.b_jpn_big
    };

    /**
     * Ids returned by getItemId, one per position. They are not the positions themselves: position
     * 2 reports 12, and no row reports 2 or 3.
     */
    private Integer[] mOrderIds = {
            0,
            1,
            12,
            4,
            5,
            6,
            9,
            10,
            11,
            8,
            13,
            14,
            15,
            16,
            17,
            18
    };

    private String[] mCaptionIds = {
            "Español",
            "Català",
            "English USA",
            "English",
            "Français",
            "Deustch",
            "中文",
            "Nederlands",
            "Русский",
            "Portugues",
            "Portugues Brasil",
            "Norsk",
            "Hebrew",
            "Türkçe",
            "Arabic",
            "Japonés"
    };
    
    /**
     * Filled by createReflectedImages with one ImageView per entry of mImageIds. The row builders
     * only read the drawable back out of these views.
     */
    private ImageView[] mImages;
    public Resources theResources;

    /**
     * mImages has to be sized before createReflectedImages runs, because that method stores into
     * it by index.
     */
    public cIdiomasAdapterNew(Context c, Resources r) {
        mContext = c;
        mImages = new ImageView[mImageIds.length];     
        theResources = r;
        createReflectedImages();
    }

    /**
     * Decodes each flag resource with BitmapFactory and wraps it in an ImageView, storing them in
     * mImageIds order. The method always returns true.
     */
    public boolean createReflectedImages() {
    	Bitmap originalImage;
    	int i = 0;
    	for (int imageId : mImageIds) {
    		originalImage = BitmapFactory.decodeResource(theResources, imageId);    		
    		ImageView views = new ImageView(mContext);
    		views.setImageBitmap(originalImage);
    		// These 120 by 180 layout params and the MATRIX scale apply only to the cached views.
    		// Rows use their own size and scale type.
    		Integer width = 120;
    		Integer height = 180;
    		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			views.setLayoutParams(params);
    		views.setScaleType(ImageView.ScaleType.MATRIX);
    		mImages[i++] = views;
    	}
    	return true;
    }

    public int getCount() {
    	return mImageIds.length;
    }

    public Object getItem(int position) {
    	return position;
    }

    /**
     * Maps a position to its id. For example, position 3 gives 4, and position 15 gives 18.
     */
    public long getItemId(int position) {
        return mOrderIds[position];
    }

    /**
     * Linear search for the first position whose id matches. For example, id 12 gives 2.
     */
    public int getItemPositionFromId(int id) {
        for (int i=0; i<mOrderIds.length; i++) {
            if (mOrderIds[i] == id)
                return i;
        }
        // An id not in mOrderIds, such as 2, falls back to position 0, the first row.
        return 0;
    }

    /**
     * convertView is ignored, so every call builds a fresh horizontal row. The row holds the flag,
     * sized from the idiomaancho and idiomaalto integer resources, followed by the caption in the
     * bold typeface from cMain.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mContext);
        // The row reuses the cached drawable. setImageBitmap stored it as a BitmapDrawable, which
        // is what allows the cast that follows.
        i.setImageDrawable(mImages[position].getDrawable());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(theResources.getInteger(R.integer.idiomaancho), theResources.getInteger(R.integer.idiomaalto));
        i.setLayoutParams(params);
        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((BitmapDrawable) i.getDrawable()).setAntiAlias(true);
        i.setPadding(10,0,0,0);

        TextView TV = new TextView(mContext);
        ViewGroup.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TV.setLayoutParams(p1);
        TV.setText(mCaptionIds[position]);
        TV.setTextColor(android.R.color.black);
        TV.setPadding(10, 0, 0, 0);
        TV.setTextSize(20f);
        TV.setTypeface(cMain.tf_b);
        // The closed spinner shows white caption text.
        TV.setTextColor(Color.WHITE);

        LinearLayout LL = new LinearLayout(mContext);

        AbsListView.LayoutParams LP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LL.setLayoutParams(LP);
        LL.setGravity(Gravity.CENTER_VERTICAL);
        LL.setOrientation(LinearLayout.HORIZONTAL);
        LL.setBackgroundColor(Color.TRANSPARENT);        
        LL.addView(i);
        LL.addView(TV);

        return LL;
    }

    /**
     * Builds the same row as getView, but for the open drop-down list.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        ImageView i = new ImageView(mContext);
        i.setImageDrawable(mImages[position].getDrawable());
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(theResources.getInteger(R.integer.idiomaancho), theResources.getInteger(R.integer.idiomaalto));
        i.setLayoutParams(params);
        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ((BitmapDrawable) i.getDrawable()).setAntiAlias(true);
        i.setPadding(10,0,0,0);

        TextView TV = new TextView(mContext);
        ViewGroup.LayoutParams p1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TV.setLayoutParams(p1);
        TV.setText(mCaptionIds[position]);
        TV.setTextColor(android.R.color.black);
        TV.setPadding(10, 0, 0, 0);
        TV.setTextSize(20f);
        TV.setTypeface(cMain.tf_b);
        // The drop-down rows use black text, where getView uses white.
        TV.setTextColor(Color.BLACK);

        LinearLayout LL = new LinearLayout(mContext);

        AbsListView.LayoutParams LP = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        LL.setLayoutParams(LP);
        LL.setGravity(Gravity.CENTER_VERTICAL);
        LL.setOrientation(LinearLayout.HORIZONTAL);
        LL.setBackgroundColor(Color.TRANSPARENT);        
        LL.addView(i);
        LL.addView(TV);

        return LL;
    }

    
    /**
     * Returns 1 / 2^|offset|, for example 1 at offset 0, 0.5 at ±1 and 0.25 at ±2. The focused
     * flag does not affect the result.
     */
    public float getScale(boolean focused, int offset) {
        /* Formula: 1 / (2 ^ |offset|) */
        return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
    }

   
	
}
