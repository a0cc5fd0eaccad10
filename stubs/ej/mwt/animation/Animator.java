/*
 * Stand-in for the device's ej.mwt library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.mwt.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ej.annotation.Nullable;
import ej.microui.MicroUI;

/**
 * Ticks animations on the UI thread, about every frame, until they are finished.
 */
public class Animator {

	private static final long FRAME_MILLIS = 16;

	private final List<Animation> animations = new ArrayList<>();
	private @Nullable Timer timer;

	/**
	 * Starts an animation: from now on it is ticked on the UI thread about every 16 ms with the
	 * current time, until it answers {@code false}.
	 *
	 * @param animation
	 *            the animation.
	 */
	public synchronized void startAnimation(Animation animation) {
		this.animations.add(animation);
		if (this.timer == null) {
			Timer newTimer = new Timer("Animator", true);
			newTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					MicroUI.callSerially(new Runnable() {
						@Override
						public void run() {
							tickAnimations();
						}
					});
				}
			}, 0, FRAME_MILLIS);
			this.timer = newTimer;
		}
	}

	private void tickAnimations() {
		Animation[] running;
		synchronized (this) {
			running = this.animations.toArray(new Animation[this.animations.size()]);
		}
		long now = System.currentTimeMillis();
		for (Animation animation : running) {
			if (!animation.tick(now)) {
				synchronized (this) {
					this.animations.remove(animation);
				}
			}
		}
		synchronized (this) {
			Timer localTimer = this.timer;
			if (this.animations.isEmpty() && localTimer != null) {
				localTimer.cancel();
				this.timer = null;
			}
		}
	}
}
