/*
 * Draws a wheel bitmap with 18 evenly spaced tap targets on a ring and lets the user spin it by
 * dragging. A GestureDetector drives it: onDown clears the drag angle and selects the touched
 * target, and onScroll turns the change in finger angle around the wheel centre into a rotation of
 * both background and targets. onDraw paints the rotated wheel plus a pressed bitmap on the
 * selected target. Target positions live in the shared circleObjects list and are recomputed after
 * each scroll, so hit tests use the current rotation.
 */
package com.fenritor.veihjelp.libs.rotarymenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.fenritor.veihjelp.R;
import com.fenritor.veihjelp.commons.AppConstantValues;
import com.fenritor.veihjelp.libs.Libs;

import java.util.ArrayList;

public class RotaryMenu extends View {

	/**
	 * Finger angle in whole degrees relative to the touch-down point as of the last scroll; onDown
	 * sets it to 0 at the start of each gesture.
	 */
	int previousCalculatedAngle = 32;
	/**
	 * Accumulated rotation subtracted from each target's base angle in updateCircleArray.
	 */
	int previousRotatedAngle = 0;
	/**
	 * Canvas rotation for the background; onScroll changes it by the opposite amount to
	 * previousRotatedAngle, so their sum stays 32 and the artwork keeps its offset to the targets.
	 */
	int previousRotatedBGAngle = 32;
	int NUMBEROFSECTOR = 18;
	/**
	 * 18 sectors give 20 degrees between neighbouring targets.
	 */
	int ANGLE_PER_SECTOR = 360 / NUMBEROFSECTOR;
	public Bitmap wheel_bm;
	public Bitmap bm_push_down_item;
	/**
	 * Wheel centre in bitmap pixels; targets and drag angles are measured from it.
	 */
	float centerX = 0, centerY = 0;
	public ArrayList<CircleObject> circleObjects;
	private static final double FIRST_ANGLE = Math.PI / 2;
	
	View.OnTouchListener gestureListener;
	rotateAnimation an;
	 

	public RotaryMenu(Context context) {
		super(context);
		this.init(context);
	}
	public RotaryMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	public RotaryMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Every constructor calls this first, since it loads the bitmaps that fix the centre and
	 * builds the target list used by drawing and touch handling.
	 */
	public void init(Context context) {
		wheel_bm = BitmapFactory.decodeResource(getResources(),
				R.drawable.wheel_circle);
		
		bm_push_down_item = BitmapFactory.decodeResource(getResources(),
				R.drawable.button_menu_down);
		// The pressed-state image is scaled to a 65dp square and drawn centred on a selected
		// target.
		bm_push_down_item = Bitmap.createScaledBitmap(bm_push_down_item, Libs.dpToPixels(getContext(), 65), Libs.dpToPixels(getContext(), 65), false);

		
		centerX = wheel_bm.getWidth() / 2;
		centerY = wheel_bm.getHeight() / 2;
		setFocusable(true);
		setFocusableInTouchMode(true);
		gestureDetector = new GestureDetector(context,
				new CustomGestureDetector());
		
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};

		setOnTouchListener(gestureListener);
		
		
		circleObjects = new ArrayList<CircleObject>();
		for (int i = 0; i < NUMBEROFSECTOR; i++) {
			try {
				// Targets sit on a ring at three quarters of the wheel's half-width; a 400 px
				// wheel puts them 150 px from the centre.
				double distancefrom = 0.75 * centerX;
				float cX = leftPoint(centerX, (float)distancefrom, ANGLE_PER_SECTOR * i);
				float cY = topPoint(centerY, (float)distancefrom, ANGLE_PER_SECTOR * i);
				// Each target starts unselected, with a 30dp hit radius and a placeholder name
				// equal to its index, overwritten below.
				circleObjects.add(new CircleObject("" + i, cX, cY,
						Libs.dpToPixels(getContext(), 30), false));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Labels repeat around the ring, with FACK only at 3, 10 and 17, so the position passed to
		// the listener is what tells equal labels apart.
		circleObjects.get(0).name = AppConstantValues.God_Rad;	
		circleObjects.get(1).name = AppConstantValues.Fordeler;
		circleObjects.get(2).name = AppConstantValues.FACK_STASJON;
		circleObjects.get(3).name = AppConstantValues.FACK;
		circleObjects.get(4).name = AppConstantValues.God_Rad;
		circleObjects.get(5).name = AppConstantValues.Fordeler;
		circleObjects.get(6).name = AppConstantValues.FACK_STASJON;
		circleObjects.get(7).name = AppConstantValues.God_Rad;
		circleObjects.get(8).name = AppConstantValues.Fordeler;
		circleObjects.get(9).name = AppConstantValues.FACK_STASJON;
		circleObjects.get(10).name = AppConstantValues.FACK;
		circleObjects.get(11).name = AppConstantValues.God_Rad;
		circleObjects.get(12).name = AppConstantValues.Fordeler;
		circleObjects.get(13).name = AppConstantValues.FACK_STASJON;
		circleObjects.get(14).name = AppConstantValues.God_Rad;
		circleObjects.get(15).name = AppConstantValues.Fordeler;
		circleObjects.get(16).name = AppConstantValues.FACK_STASJON;
		circleObjects.get(17).name = AppConstantValues.FACK;
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

        // The background is rotated about the wheel centre and the canvas turned back, because
        // target positions already include the rotation.
        canvas.rotate(previousRotatedBGAngle, centerX, centerY);
        canvas.drawBitmap(wheel_bm, 0, 0, null);
        canvas.rotate(- previousRotatedBGAngle, centerX, centerY);
		
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(10);
        paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(centerX, centerY, 60, paint);
		if (circleObjects != null) {
			for (CircleObject circleObject : circleObjects) {
				if (circleObject.isSelected) {
					canvas.drawBitmap(bm_push_down_item, circleObject.cX - bm_push_down_item.getWidth()/2,
			                circleObject.cY - bm_push_down_item.getHeight()/2, paint);
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Needs an Activity context and RelativeLayout parameters, otherwise the casts throw.
		Display display = ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay();
		int height = display.getHeight();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this
				.getLayoutParams();
		// Shifts the view 50dp past the left edge and down by half the display height.
		layoutParams
				.setMargins(Libs.dpToPixels(getContext(), -50), (height / 2), 0, 0);
	}

	class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			try {
				// e1 is the touch-down event, so angle is the total turn since the gesture began,
				// e.g. 35 when the finger moved from 10 to 45 degrees.
				int angle = calculateAngle(e2.getX(), e2.getY())
						- calculateAngle(e1.getX(), e1.getY());

				// Only the change since the last scroll is applied: with previousCalculatedAngle 5
				// and angle 12, previousRotatedAngle drops by 7 and the background angle rises by
				// 7, turning both clockwise on screen with the finger.
				previousRotatedAngle += (previousCalculatedAngle - angle);
				previousRotatedBGAngle -=  (previousCalculatedAngle - angle);
				previousCalculatedAngle = angle;
				updateCircleArray(previousRotatedAngle);
				invalidate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Returning false leaves the move unconsumed by the touch listener, so
			// View.onTouchEvent still receives it.
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onDown(MotionEvent event) {
			previousCalculatedAngle = 0;
			
			for (CircleObject co : circleObjects) {
				// Every target is tested; if the touch falls in two overlapping circles, the
				// callback fires for each and the later one stays selected.
				if (checkPointInsideCircleBy(event.getX(), event.getY(), co.cX, co.cY, co.radius)) {
					CircleObject.resetState(circleObjects);
					co.isSelected = true;
					
					if (onSelectedMenu != null) {
						onSelectedMenu.onselected(co.name,circleObjects.indexOf(co));
					}
				}
			}
			invalidate();
			// Returning true claims ACTION_DOWN so the view keeps receiving the moves that drive
			// onScroll.
			return true;
		}
	}

	private GestureDetector gestureDetector;

	/**
	 * Gives the angle around the wheel bitmap centre in degrees from -180 to 180, clockwise
	 * positive because screen y grows downward, truncated toward zero; a touch 100 px straight
	 * below the centre gives 90.
	 */
	private int calculateAngle(float touchX, float touchY) {
		int x = (int) touchX;
		int y = (int) touchY;
				
		double tx = x - (wheel_bm.getWidth() / 2);
		double ty = y - (wheel_bm.getHeight() / 2);
		double angleInDegrees = Math.atan2(ty, tx) * 180 / Math.PI;

		return (int) angleInDegrees;
	}

	private static class rotateAnimation extends RotateAnimation {

		public rotateAnimation(float fromDegrees, float toDegrees,
				int pivotXType, float pivotXValue, int pivotYType,
				float pivotYValue) {
			super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType,
					pivotYValue);
		}

		public rotateAnimation(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void cancel() {
			super.cancel();
		}
	}
	
	public float leftPoint(float centerX, float distance, float angle){
	    double angleRad = (angle + FIRST_ANGLE) * (Math.PI / 180);
	    // Reduces to centerX - distance * cos, so near angle 0 the point lies about distance px
	    // left of the centre and near 90 straight above it.
	    return centerX - distance + (float)(distance - (distance * Math.cos(angleRad)));
	}

	public float topPoint(float centerY, float distance, float angle){
	    double angleRad = ( angle + FIRST_ANGLE) *(Math.PI / 180);
	    // Reduces to centerY - distance * sin; with leftPoint this walks the ring clockwise on
	    // screen as the angle grows.
	    return centerY - distance + (float)(distance - (distance * Math.sin(angleRad)));
	}
	
	public boolean checkPointInsideCircleBy(float x, float y, float cx, float cy, float radius){
	    // Compares squared distances, so no square root is needed; a point exactly radius away
	    // counts as outside.
	    return ((x - cx) * (x - cx) + (y - cy) * (y - cy)) < radius * radius;
	}
	
	/**
	 * Target i is placed at i * 20 degrees minus the accumulated rotation; with rotation -7,
	 * target 1 moves to 27 degrees.
	 */
	public void updateCircleArray(int previousRotatedDegree) {
		double distancefrom = 0.75 * centerX;
		
		for (CircleObject co : circleObjects) {
			co.cX = leftPoint(centerX, (float)distancefrom, circleObjects.indexOf(co) * ANGLE_PER_SECTOR - previousRotatedDegree);	         
			co.cY = topPoint(centerY, (float)distancefrom, circleObjects.indexOf(co) * ANGLE_PER_SECTOR - previousRotatedDegree);
		}
	}
	
	private OnSelectedMenu onSelectedMenu;
	public OnSelectedMenu getOnSelectedMenu() {
		return onSelectedMenu;
	}
	public void setOnSelectedMenu(OnSelectedMenu onSelectedMenu) {
		this.onSelectedMenu = onSelectedMenu;
	}
	public interface OnSelectedMenu {
		/**
		 * Receives the target's label and its index in circleObjects, from 0 to 17.
		 */
		public void onselected(String name, int position);
	}
}
