/*
 * Completes a seek drag. Touches first go to the activity's seek gesture detector. When a finger
 * lifts after a scroll, the stored offset is applied if playback is running, and the seek label
 * fades out.
 */
package com.wellaren.mobile.activity;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.wellaren.mobile.R;

final class PlayListSeekTouchListener implements View.OnTouchListener {
	final PlayListActivity activity;

	PlayListSeekTouchListener(PlayListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Events the detector consumes stop here; the rest fall through to the finger-lift check.
		if (activity.mDetector.getGestureDetector().onTouchEvent(event))
			return true;
		
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (activity.pendingRefresh)
			{
				// The flag is cleared first so each drag is applied at most once.
				activity.pendingRefresh = false;
				
				if (activity.app.playbackManager.isPlaying())
				{
					// lastPosition holds the value SeekGestureListener stored during the scroll;
					// it is reset after use.
					activity.app.playbackManager.seekTo(activity.lastPosition);
					activity.lastPosition = 0;
				}
				
				TextView label = (TextView) activity.findViewById(R.id.playlist_seek_label);		
				if (label.getVisibility() == View.VISIBLE)
				{
					Animation myFadeOutAnimation = AnimationUtils.loadAnimation(activity.app,R.anim.fadeout);				
					label.startAnimation(myFadeOutAnimation);
					label.setVisibility(View.GONE);
				}				
			}
		}
		// Returning false leaves the event available to other handlers.
		return false;
	}
}
