/*
 * When the scale type is FIT_START and the scaled image width differs from the view width by more
 * than 2 pixels, shifts the image right by half that difference. It does this by switching to
 * MATRIX scaling with the shifted matrix. The check runs only while the matrix translation is
 * still zero.
 */
package com.prilerex.chinadaily.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 对于 ScaleType.FitStart 宽度大于屏幕宽度时，不占满情况的修正
 *
 */
public class FitCenterImageView extends ImageView {

	private Matrix matrix;
	
	public FitCenterImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		
		matrix = new Matrix();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (getScaleType() == ScaleType.FIT_START && getDrawable() != null) {
			matrix.set(getImageMatrix());
			float[] mv = new float[9];
			matrix.getValues(mv);
			float transx = mv[Matrix.MTRANS_X];
			float scalex = mv[Matrix.MSCALE_X];
			if(transx == 0) {
				int vw = getWidth();
				int iw = getDrawable().getIntrinsicWidth();
				int sw = (int) (iw * scalex);
				// Absolute width difference. For example, a 480 px view showing an image scaled to
				// 400 px gives dc = 80 and a shift of 40.
				int dc = ((vw-sw) < 0) ? (sw-vw) : (vw-sw);
				
				if(dc > 2) {
					matrix.postTranslate(dc/2, 0);
					
					// After this switch the FIT_START test fails on later draws, so the shift is
					// applied only once.
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
			}
		}
		
		super.onDraw(canvas);
	}
}
