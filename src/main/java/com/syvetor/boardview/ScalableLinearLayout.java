/*
 * A LinearLayout that, once it has been laid out and its scale differs from 1, measures itself as
 * its base width and height times that scale. In every other case it measures as a normal
 * LinearLayout.
 */
package com.syvetor.boardview;

import android.content.Context;
import android.widget.LinearLayout;

public class ScalableLinearLayout extends LinearLayout{

    private float scale = 1.0f;
    int baseWidth=0;
    int baseHeight=0;

    public ScalableLinearLayout(Context context) {
        super(context);
    }

    public void reset(){
    }
    
    public float getScale() {
		return scale;
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if ((getHeight()>0) && (getWidth()>0) && (scale!=1.0f)) {
        	// The base size is captured the first time this branch runs and is kept after that, so
        	// each scale multiplies that size rather than compounding. For example, a base width
        	// of 400 at scale 1.5 measures 600, and a later scale of 2 gives 800.
        	if (baseWidth==0)
        		baseWidth=getWidth();
        	if (baseHeight==0)
        		baseHeight=getHeight();
        	
            // The int cast truncates toward zero, so a result of 600.9 becomes 600.
            setMeasuredDimension(
            		(int) (baseWidth*scale),
            		(int) (baseHeight*scale));
        } else {
        	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setScale(float scale) {
    	this.scale = scale;
    }
}
