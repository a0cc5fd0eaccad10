package ej.navigation;

import ej.annotation.Nullable;
import ej.bon.Constants;
import ej.microui.MicroUIException;
import ej.microui.display.BufferedImage;
import ej.microui.display.GraphicsContext;
import ej.microui.display.Image;
import ej.microui.display.Painter;
import ej.mwt.Container;
import ej.mwt.Widget;
import ej.mwt.animation.Animation;
import ej.mwt.util.Size;
import ej.navigation.transition.Transition;
import ej.navigation.transition.TransitionContext;

/**
 * Container displaying the navigation pages. It animates the transition
 * toward a new page through a {@link Transition}.
 * <p>
 * The transition state is made of:
 * <ul>
 * <li> the {@link #content}: a {@link Widget} representing the new page
 * to display.
 * <li> the {@link #transition}: the running transition.
 * <li> the {@link #progress}: a value from 0 to 1 corresponding to the
 * progression of the transition.
 * <li> the {@link #snapshot}: a buffer copy of the incoming page content,
 * used when snapshots are enabled; it is allocated lazily and reused across
 * transitions of the same size.
 * <li> the {@link #animation}: the animation driving the transition over
 * {@link Transition#getDuration()} milliseconds.
 * </ul>
 * Releasing the cached buffer (see {@link #releaseBuffer()}) is explicit.
 */
class NavigatorContainer extends Container implements TransitionContext {

	/**
	 * Whether the transition snapshot buffering is enabled, given by the
	 * {@code ej.navigation.transition.snapshots} constant (see {@link Constants}).
	 * When enabled, a transition captures the incoming page into {@link #snapshot}
	 * and draws it back.
	 * <p>
	 * When disabled, no snapshot is saved and the incoming page is rendered live.
	 */
	private static final boolean SNAPSHOTS_ENABLED =
			Constants.getBoolean(Transition.SNAPSHOTS_CONSTANT);

	/**
	 * Current page content. {@code null} before the first navigation.
	 */
	private @Nullable Widget content;

	/**
	 * Lazily allocated snapshot of the incoming page content (only used when
	 * {@link #SNAPSHOTS_ENABLED}).
	 * <p>
	 * It is reused across transitions with the same dimensions and reallocated
	 * when the container size changes.
	 * {@code null} before the first transition, when snapshots are disabled, once
	 * {@linkplain #releaseBuffer() released}, or when its allocation failed.
	 */
	private @Nullable BufferedImage snapshot;

	/**
	 * Transition running, or {@code null} when no transition is running.
	 */
	private @Nullable Transition transition;

	/**
	 * Animation driving {@link #transition}, or {@code null} when no transition is
	 * running.
	 */
	private @Nullable TransitionAnimation animation;

	/**
	 * Navigation kind of the current navigation.
	 */
	private int navigationKind;

	/**
	 * Progression of the running transition, from 0 to 1.
	 */
	private float progress;

	// Container implementation

	@Override
	protected void computeContentOptimalSize(Size contentSize) {
		// the content must not influence the layout of the application
		contentSize.setSize(0, 0);
	}

	/**
	 * The page always fills the whole content area, whatever its optimal size.
	 */
	@Override
	protected void layOutChildren(int width, int height) {
		Widget localContent = this.content;
		if (localContent != null) {
			computeChildOptimalSize(localContent, width, height);
			layOutChild(localContent, 0, 0, width, height);
		}
	}

	@Override
	public void render(GraphicsContext g) {
		Transition localTransition = this.transition;
		if (localTransition == null) {
			// Without a transition the page is rendered as a regular child.
			super.render(g);
			return;
		}

		// The coordinates given to the transition are relative to the content
		// area origin.
		g.translate(getContentX(), getContentY());
		// The transition draws in content-relative coordinates and cannot paint outside the
		// content area.
		g.intersectClip(0, 0, getContentWidth(), getContentHeight());
		claimFirstPixel(g);
		localTransition.render(g, this, this.progress);
	}

	/**
	 * Draws only the first pixel of the content area (from the snapshot when
	 * available). The clip of the given graphics is preserved.
	 *
	 * @param g
	 *            The graphics to mark as being used.
	 */
	private void claimFirstPixel(GraphicsContext g) {
		// intersectClip can only narrow the clip, so the clip is saved here and restored after the
		// single-pixel draw.
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.intersectClip(0, 0, 1, 1);

		BufferedImage buffer = this.snapshot;
		if (SNAPSHOTS_ENABLED && buffer != null) {
			Painter.drawImageRegion(g, buffer, 0, 0, 1, 1, 0, 0);
		} else {
			Painter.writePixel(g, 0, 0);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	@Override
	public @Nullable Widget getWidgetAt(int x, int y) {
		// no interaction with the content while a transition is running
		if (this.transition != null) {
			// Returning null keeps pointer events away from the page until the transition
			// completes.
			return null;
		}
		return super.getWidgetAt(x, y);
	}

	// NavigatorContainer specific methods

	/**
	 * Sets the first page without any transition.
	 *
	 * @param newContent
	 *            The first page to display.
	 */
	void showFirst(Widget newContent) {
		// Any running transition is cleared before the old page is removed, so no animation tick
		// refers to it.
		abortTransition();
		detachContent();

		this.content = newContent;
		this.navigationKind = TransitionContext.FORWARD;
		// Unlike startTransition, the first page is laid out through the normal layout pass
		// requested below.
		addChild(newContent);
		requestLayOut();
	}

	/**
	 * Performs an animated {@linkplain Transition transition} to a new page with the
	 * given navigation kind.
	 * It degrades to an immediate navigation when the transition duration is not
	 * positive or when the incoming page cannot be captured (zero sized content or
	 * allocation failure).
	 *
	 * @param newContent
	 *            The new page to display.
	 * @param newTransition
	 *            The transition to apply for the navigation.
	 * @param kind
	 *            The navigation kind.
	 */
	void startTransition(Widget newContent, Transition newTransition, int kind) {
		abortTransition();
		detachContent();

		this.content = newContent;
		this.navigationKind = kind;
		// The new page is added but only set shown when the transition completes, in
		// showContentLive.
		addChild(newContent);

		int contentWidth = getContentWidth();
		int contentHeight = getContentHeight();
		// the transition works on a laid out page
		computeChildOptimalSize(newContent, contentWidth, contentHeight);
		layOutChild(newContent, 0, 0, contentWidth, contentHeight);

		// The duration is checked first, so an immediate transition never allocates a snapshot
		// buffer.
		if (newTransition.getDuration() <= 0 || !captureIncoming(newContent, contentWidth, contentHeight)) {
			completeTransition();
			return;
		}
		// The transition is set before start(this) so the transition can already use this context.
		this.transition = newTransition;
		this.progress = 0.0f;
		newTransition.start(this);
		// A started transition always has a positive duration, which tick divides by.
		startAnimation();
	}

	/**
	 * Completes a running transition immediately.
	 * Does nothing when no transition is running.
	 */
	void snapToEnd() {
		if (this.transition == null) {
			return;
		}
		completeTransition();
	}

	/**
	 * Snaps any transition to its end, and then releases the cached transition frame
	 * buffer; the buffer will be lazily allocated again by the next needed transition.
	 */
	void releaseBuffer() {
		// Snapping first ensures no running transition draws from the buffer once it is closed.
		snapToEnd();
		BufferedImage buffer = this.snapshot;
		if (buffer != null) {
			buffer.close();
			this.snapshot = null;
		}
	}

	/**
	 * Indicates whether a transition is currently running (animation in progress).
	 *
	 * @return {@code true} if a transition is running, {@code false} otherwise.
	 */
	boolean isTransitionRunning() {
		return this.transition != null;
	}

	// TransitionContext implementation

	@Override
	public int getNavigationKind() {
		return this.navigationKind;
	}

	@Override
	public void drawIncoming(GraphicsContext g, int x, int y, int alpha) {
		if (SNAPSHOTS_ENABLED) {
			// draw the snapshot with the given alpha, nothing when there is none
			BufferedImage buffer = this.snapshot;
			// A missing snapshot draws nothing rather than falling back to the live page.
			if (buffer != null) {
				Painter.drawImage(g, buffer, x, y, alpha);
			}
			return;
		}

		// without snapshot, render the live page at the given position
		Widget localContent = this.content;
		if (localContent != null) {
			// renderChild may change the translation and clip, so both are saved and restored for
			// the rest of the transition.
			int translationX = g.getTranslationX();
			int translationY = g.getTranslationY();
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipWidth = g.getClipWidth();
			int clipHeight = g.getClipHeight();
			g.translate(x, y);
			renderChild(localContent, g);
			g.setTranslation(translationX, translationY);
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
	}

	@Override
	public @Nullable Image getIncomingImage() {
		// Transitions get null when snapshots are disabled, even if a buffer object was kept.
		return SNAPSHOTS_ENABLED ? this.snapshot : null;
	}

	/**
	 * Hides and removes the current page, if any.
	 */
	private void detachContent() {
		Widget localContent = this.content;
		if (localContent != null) {
			// The page is set hidden before removal so it is notified as no longer shown.
			setHiddenChild(localContent);
			removeChild(localContent);
			this.content = null;
		}
	}

	/**
	 * Captures the given (laid out) content into the snapshot.
	 *
	 * @param incoming
	 *            The incoming page content to be captured.
	 * @param width
	 *            The snapshot content width.
	 * @param height
	 *            The snapshot content height.
	 * @return {@code true} if the snapshot was captured or snapshot buffering is
	 *         disabled, {@code false} if the transition should finish instantly.
	 */
	private boolean captureIncoming(Widget incoming, int width, int height) {
		if (!SNAPSHOTS_ENABLED) {
			return true;
		}

		// Zero-sized content cannot be captured; returning false makes the transition complete
		// immediately.
		if ((width <= 0) || (height <= 0)) {
			// nothing to buffer
			return false;
		}

		BufferedImage buffer = this.snapshot;
		// The buffer is reused only on an exact size match; for example a 240x320 buffer is reused
		// for 240x320 content but is closed for 320x240.
		if ((buffer != null) && ((buffer.getWidth() != width) || (buffer.getHeight() != height))) {
			// dimensions changed: reallocate the snapshot so that it matches the
			// content size
			buffer.close();
			this.snapshot = null;
			buffer = null;
		}
		if (buffer == null) {
			buffer = allocateSnapshot(width, height);
			if (buffer == null) {
				// no memory for the snapshot: finish instantly
				return false;
			}
			this.snapshot = buffer;
		}
		GraphicsContext bufferGraphics = buffer.getGraphicsContext();
		// The buffer graphics state is reset before rendering the incoming page into it.
		bufferGraphics.reset();
		renderChild(incoming, bufferGraphics);
		return true;
	}

	/**
	 * Allocates the snapshot buffer; in case of failure, nothing is thrown and
	 * {@code null} is returned.
	 *
	 * @param width
	 *            The snapshot content width.
	 * @param height
	 *            The snapshot content height.
	 * @return A new buffer, or {@code null} when it cannot be allocated.
	 */
	private static @Nullable BufferedImage allocateSnapshot(int width, int height) {
		try {
			return new BufferedImage(width, height);
		} catch (MicroUIException | OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Starts the transition animation on the desktop animator.
	 */
	private void startAnimation() {
		TransitionAnimation newAnimation = new TransitionAnimation(this);
		// The field is set before the animator starts, because TransitionAnimation.tick stops as
		// soon as it is not the container's current animation.
		this.animation = newAnimation;
		getDesktop().getAnimator().startAnimation(newAnimation);
	}

	/**
	 * Ticks the running transition on behalf of its animation.
	 * Sets the progression of the transition and requests a render, or completes
	 * the transition once its duration is reached.
	 *
	 * @param elapsedTime
	 *            The time elapsed since the transition start, in milliseconds.
	 * @return {@code true} if the animation must continue, {@code false} otherwise.
	 */
	boolean tick(long elapsedTime) {
		Transition localTransition = this.transition;
		if (localTransition == null) {
			// the transition was aborted externally
			return false;
		}
		int duration = localTransition.getDuration();
		// For example, with a duration of 300 ms an elapsed time of 150 gives progress 0.5; at 300
		// or beyond the transition completes, so a rendered progress is always below 1.
		if (elapsedTime >= duration) {
			// The animation reference is dropped before completion, so any later tick of this
			// animation stops.
			this.animation = null;
			completeTransition();
			return false;
		}

		this.progress = (float) elapsedTime / duration;
		// Only the content area is redrawn on each tick.
		requestRender(getContentX(), getContentY(), getContentWidth(), getContentHeight());
		return true;
	}

	/**
	 * Completes the transition: clears the transition state and shows the page live.
	 */
	private void completeTransition() {
		abortTransition();
		showContentLive();
	}

	/**
	 * Clears the transition state (progression, animation and transition).
	 * The snapshot is kept for reuse.
	 */
	private void abortTransition() {
		this.transition = null;
		// The snapshot is deliberately left allocated for the next transition of the same size.
		this.progress = 0.0f;
		this.animation = null;
	}

	/**
	 * Shows the current page live: the content is set shown and a render is
	 * requested.
	 */
	private void showContentLive() {
		Widget localContent = this.content;
		if (localContent != null) {
			// setShownChild is reached only once the transition ends, or at once when it degrades
			// to an immediate navigation.
			setShownChild(localContent);
		}
		requestRender();
	}

	/**
	 * Animation driving a {@link Transition} on behalf of its
	 * {@linkplain NavigatorContainer container}.
	 */
	private static final class TransitionAnimation implements Animation {

		private final NavigatorContainer container;

		private long startTime;
		private boolean started;

		TransitionAnimation(NavigatorContainer container) {
			this.container = container;
		}

		@Override
		public boolean tick(long platformTimeMillis) {
			NavigatorContainer localContainer = this.container;
			// An animation replaced by a newer transition, or left over after completion, stops on
			// its next tick instead of driving the current one.
			if (localContainer.animation != this) {
				// the transition ended or a new transition was started
				return false;
			}
			// Time is measured from the first tick rather than from construction; for example a
			// first tick at 1000 and a later one at 1150 give an elapsed time of 0 then 150.
			if (!this.started) {
				this.started = true;
				this.startTime = platformTimeMillis;
			}
			return localContainer.tick(platformTimeMillis - this.startTime);
		}
	}
}
