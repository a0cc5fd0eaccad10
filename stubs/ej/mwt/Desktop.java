/*
 * Stand-in for the device's ej.mwt library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.mwt;

import ej.annotation.Nullable;
import ej.microui.MicroUI;
import ej.microui.display.Display;
import ej.microui.display.GraphicsContext;
import ej.mwt.animation.Animator;

/**
 * Shows a widget on the whole display. Its lay outs and renders run on the UI thread.
 */
public class Desktop {

	private final Animator animator = new Animator();
	private @Nullable Widget widget;
	private boolean shown;

	/**
	 * Sets the widget of this desktop, in place of the previous one.
	 *
	 * @param widget
	 *            the widget.
	 */
	public void setWidget(Widget widget) {
		Widget previous = this.widget;
		if (previous != null) {
			previous.desktop = null;
		}
		widget.desktop = this;
		this.widget = widget;
	}

	/**
	 * Tells whether this desktop is shown on the display.
	 *
	 * @return {@code true} if it is shown.
	 */
	public boolean isShown() {
		return this.shown;
	}

	/**
	 * Asks to show this desktop on the display: its widget is laid out at the display's size, set
	 * shown and rendered.
	 */
	public void requestShow() {
		MicroUI.callSerially(new Runnable() {
			@Override
			public void run() {
				Desktop.this.shown = true;
				layOut();
			}
		});
	}

	/**
	 * Asks to lay the widget of this desktop out again, when the desktop is shown.
	 */
	public void requestLayOut() {
		MicroUI.callSerially(new Runnable() {
			@Override
			public void run() {
				if (Desktop.this.shown) {
					layOut();
				}
			}
		});
	}

	/**
	 * Gets the animator of this desktop.
	 *
	 * @return the animator.
	 */
	public Animator getAnimator() {
		return this.animator;
	}

	/**
	 * Asks to render a region of a widget of this desktop onto the display.
	 */
	void requestRender(final Widget widget, final int x, final int y, final int width, final int height) {
		MicroUI.callSerially(new Runnable() {
			@Override
			public void run() {
				render(widget, x, y, width, height);
			}
		});
	}

	private void layOut() {
		Widget localWidget = this.widget;
		if (localWidget != null) {
			Display display = Display.getDisplay();
			localWidget.layOut(0, 0, display.getWidth(), display.getHeight());
			localWidget.setShown(true);
			render(localWidget, 0, 0, localWidget.width, localWidget.height);
		}
	}

	private void render(Widget widget, int x, int y, int width, int height) {
		// a widget hidden or taken off this desktop since the request is not rendered
		if (!this.shown || !widget.isShown() || widget.getDesktop() != this) {
			return;
		}
		GraphicsContext g = Display.getDisplay().getGraphicsContext();
		g.reset();
		for (Widget parent = widget; parent != null; parent = parent.parent) {
			g.translate(parent.x, parent.y);
		}
		g.intersectClip(0, 0, widget.width, widget.height);
		g.intersectClip(x, y, width, height);
		widget.render(g);
	}
}
