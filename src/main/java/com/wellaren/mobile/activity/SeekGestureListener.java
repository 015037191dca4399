/*
 * Turns a horizontal drag into a pending seek offset. onScroll converts the drag distance since
 * the gesture began into whole seconds, stores it in activity.lastPosition, sets pendingRefresh
 * and shows the seek label. PlayListSeekTouchListener applies the offset when the finger lifts.
 * The listener owns its own GestureDetector, which is reached through getGestureDetector or by
 * using this object as a view's touch listener.
 */
package com.wellaren.mobile.activity;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.wellaren.mobile.R;
import com.wellaren.mobile.util.TimeFormatter;

final class SeekGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener
{
    final PlayListActivity activity;
    
	private GestureDetector gestureDetector;
	private Context context;

	int scrollSensitivity = 100;
	int scrollRange = 300;
	
	public SeekGestureListener(PlayListActivity activity, Context context) {
		this.activity = activity;
		
		gestureDetector = new GestureDetector(context, this);
        this.context = context;
	}
	
	public GestureDetector getGestureDetector()
	{
		return gestureDetector;
	}
		
	@Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

		return super.onSingleTapConfirmed(e);
	}    

    @Override
	public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector go on to deliver scroll events.
        return true;
    }
    
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// The flag is set on every scroll, even when nothing is playing; in that case the
		// finger-lift handler only clears it.
		activity.pendingRefresh = true;
		
		int direction = 1;
		// one second of seek per ten pixels of horizontal drag
		float multiplier = (e2.getX() - e1.getX()) / 10;
		int scrollIncrement = Math.round(multiplier);
		
		if ( activity.app.playbackManager != null && activity.app.playbackManager.isPlaying())
		{
			// Each scroll replaces the offset rather than adding to it. It is updated only while
			// playback is running.
			activity.lastPosition= direction * scrollIncrement;
			
			TextView label = (TextView) activity.findViewById(R.id.playlist_seek_label);		
			if (label.getVisibility() != View.VISIBLE)
			{
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(activity.app,R.anim.fadein);				
				label.startAnimation(myFadeInAnimation);				
				label.setVisibility(View.VISIBLE);
			}
			
			// The label shows the offset converted to milliseconds for the formatter.
			label.setText(TimeFormatter.format(direction * scrollIncrement * 1000));			
		}

		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
