/*
 * Hides a volume panel after a delay without blocking the main thread. doInBackground waits in 100
 * ms steps and checks for cancellation after each one. onPostExecute then fades the panel out,
 * disables its controls and hides it. execute takes the RelativeLayout first and the delay in
 * milliseconds, as an Integer, second.
 */
package com.ralrelio.matchinggameanimals;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;

public class HideVolumeControlAfterTime extends AsyncTask<Object, Integer, RelativeLayout> {	
	
	@Override
	protected RelativeLayout doInBackground(Object[] params) {
		
		RelativeLayout volumeControl = null;
		
		try {
			// Integer division rounds the wait down to whole 100 ms steps: 3000 gives 30 steps,
			// 250 gives 2.
			int time = (Integer) params[1] / 100;
			while(time-- > 0)
			{
				Thread.sleep(100);
				if(isCancelled()) break;
			}
			// Returning null after cancellation means no fade is started.
			if(isCancelled() == false)
				volumeControl = (RelativeLayout)params[0];
		
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return volumeControl;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	protected void onPostExecute(final RelativeLayout volumeControl) {
		super.onPostExecute(volumeControl);
		if(isCancelled()) return;
		
		if(volumeControl != null)
			volumeControl.animate().translationY(0).alpha(0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					volumeControl.findViewById(R.id.sys_volume_control).setEnabled(false);
					volumeControl.findViewById(R.id.player_volume_control).setEnabled(false);
					volumeControl.clearAnimation();
					volumeControl.setVisibility(View.GONE);
					volumeControl.setAlpha(1);
				}
			});
		
	}
}
