/*
 * Inflates a help page and loops a fade-in on its board image: it stays hidden, fades in, then
 * stays shown, and the cycle restarts until the view is destroyed. onCreateView builds and starts
 * the set kept in animToRepeat, and onDestroyView cancels that same set, so it relies on
 * onCreateView having run first.
 */
package com.elbedor.minesweeper.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elbedor.minesweeper.R;

import java.util.ArrayList;
import java.util.List;

public class HelpPage1Fragment extends Fragment {
	/**
	 * Built anew by each onCreateView call with its own listener, and cancelled by onDestroyView.
	 */
	private AnimatorSet animToRepeat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
		View p1 = inflater.inflate(R.layout.fragment_help_page1,parent,false);
		final ImageView imgBoard = p1.findViewById(R.id.imgBoard1);
		List<Animator> fadeIn = new ArrayList<Animator>();
		AnimatorSet animHold = new AnimatorSet();
		// Holding alpha at 0 for 500 ms keeps the image hidden at the start of each cycle, because
		// a restart sets alpha back to 0.
		animHold.play(ObjectAnimator.ofFloat(imgBoard,"alpha",0f,0f));
		animHold.setDuration(500);
		animHold.setInterpolator(new LinearInterpolator());
		fadeIn.add(animHold);
		AnimatorSet anim1 = new AnimatorSet();
		anim1.play(ObjectAnimator.ofFloat(imgBoard,"alpha",0f,1f));
		anim1.setDuration(500);
		anim1.setInterpolator(new LinearInterpolator());
		fadeIn.add(anim1);
		AnimatorSet anim2 = new AnimatorSet();
		anim2.play(ObjectAnimator.ofFloat(imgBoard,"alpha",1f,1f));
		anim2.setDuration(500);
		anim2.setInterpolator(new LinearInterpolator());
		fadeIn.add(anim2);
		animToRepeat = new AnimatorSet();
		animToRepeat.playSequentially(fadeIn);
		// The delay also applies on every restart, so one cycle takes 500 ms of delay plus three
		// 500 ms steps, 2000 ms in all.
		animToRepeat.setStartDelay(500);
		// Restart the sequence whenever it ends, unless it was cancelled, so the fade-in loops
		animToRepeat.addListener(new Animator.AnimatorListener() {
			// Set on cancel and never cleared, so once this set is cancelled it does not restart
			// again.
			private boolean cancelled;

			public void onAnimationStart(Animator animation) {

			}

			public void onAnimationRepeat(Animator animation) {

			}

			public void onAnimationEnd(Animator animation) {
				// Android also calls onAnimationEnd after a cancel, which must not restart the set.
				if (!cancelled)
					animToRepeat.start();
			}

			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}
		});
		animToRepeat.start();





		return p1;
	}

	@Override
	public void onDestroyView() {
		// the view is gone: stop its looping fade-in
		animToRepeat.cancel();
		super.onDestroyView();
	}
}
