/*
 * Shows short toast messages for the SDK through one shared instance that owns two prebuilt text
 * views: a single-line view shown centred and a wrapping view shown near the top. Each show call
 * picks its view, passes the message through checkMsg, sets gravity and the short duration, then
 * displays it. Text size and padding scale by a factor read once at construction. The instance
 * keeps the context from its first getToast call, and later calls with other contexts reuse it.
 */
package com.belnedor.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnedor.sdk.center.MResource;
import com.belnedor.sdk.util.TextUtil;
import com.belnedor.sdk.util.UiPublicFunctions;

public class TipToast extends Toast {

    private TextView text;
    private TextView welText;
    private LinearLayout linearLayout;
    private Context context;
    private float scale;
    
    /**
     * Created lazily by getToast and kept for the life of the process, together with the context
     * it was built from.
     */
    private static TipToast instance = null;

    private TipToast(Context context) {
        super(context);
        this.context = context;
        this.scale = UiPublicFunctions.getScale(this.context);
        init();
    }
    
    /**
     * The context argument is used only on the first call; afterwards it is ignored.
     */
    public static TipToast getToast(Context context) {
        if(instance == null) {
            instance =  new TipToast(context);
        }
        return instance;
    }
    
	private void init(){
        // Text size in pixels is 30 scaled units; with a scale of 1.5 this gives 45 px, and the
        // int cast truncates any fraction.
        int fs =(int) (30*this.scale);
        text = new TextView(this.context);
        text.setTextColor(Color.parseColor("#047fef"));
        text.setGravity(Gravity.CENTER);
        text.setSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,fs);
        // The single-line view gets a wider left padding (80 units) than welText (50 units).
        text.setPadding((int)(80*this.scale),(int)(8*this.scale),(int)(30*this.scale), (int)(8*this.scale));
        Drawable inputdbDrawable = context.getResources().getDrawable(
                MResource.getIdByName(context, 
                		"drawable", "game_sdk_toastbackground"));
        // The same Drawable object backs both text views.
        text.setBackground(inputdbDrawable);
        welText = new TextView(this.context);
        welText.setTextColor(Color.parseColor("#047fef"));
        welText.setGravity(Gravity.CENTER);
        welText.setTextSize(TypedValue.COMPLEX_UNIT_PX,fs);
        welText.setPadding((int)(50*this.scale),(int)(8*this.scale),(int)(30*this.scale), (int)(8*this.scale));
        welText.setBackground(inputdbDrawable);
    }
    
    public void show(String msg) {
    	try {
    		// The view is set on every call because show and showAtTop swap this one toast between
    		// the two views.
    		this.setView(this.text);
            this.text.setText(checkMsg(msg));
            this.setGravity(Gravity.CENTER, 0, 30);
            this.setDuration(TipToast.LENGTH_SHORT);
            this.show();
    	} catch(Exception e) {
    		
    	}
        
    }
    
    public void show(int msg) {
        this.show(this.context.getResources().getString(msg));
    }
    
    private String checkMsg(String msg) {
    	String retValue = msg;
    	// Empty text, or a message containing "java" anywhere on a single line, is replaced by
    	// "SERVER ERROR"; because matches needs the whole string and . stops at line breaks,
    	// multi-line text is never replaced.
    	if(TextUtil.isEmpty(msg) || msg.matches(".*java.*")) {
    		retValue = "SERVER ERROR";
    	}
    	return retValue;
    }
    
    public void showAtTop(String msg) {
    	try {
    		this.setView(this.welText);
            // The two leading spaces offset the text inside the top view.
            this.welText.setText("  "+checkMsg(msg));
            this.setGravity(Gravity.TOP, 0, 30);
            this.setDuration(TipToast.LENGTH_SHORT);
            this.show();
    	} catch (Exception e) {
    		
    	}
    }
    
    public void showAtTop(int msg) {
        this.showAtTop(this.context.getResources().getString(msg));
    }
}
