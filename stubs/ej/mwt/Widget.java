/*
 * Stand-in for the device's ej.mwt library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.mwt;

import ej.annotation.Nullable;
import ej.microui.display.GraphicsContext;
import ej.mwt.util.Size;

/**
 * A widget: a rectangle of the UI, placed in its parent by the parent's layout or by the desktop.
 * Widgets have no style here: their content area is their whole area.
 */
public abstract class Widget {

	int x;
	int y;
	int width;
	int height;
	@Nullable Container parent;
	@Nullable Desktop desktop;
	private boolean shown;

	/**
	 * Gets the x of the content area, relative to the widget.
	 *
	 * @return 0.
	 */
	public int getContentX() {
		return 0;
	}

	/**
	 * Gets the y of the content area, relative to the widget.
	 *
	 * @return 0.
	 */
	public int getContentY() {
		return 0;
	}

	/**
	 * Gets the width of the content area.
	 *
	 * @return the width of the widget.
	 */
	public int getContentWidth() {
		return this.width;
	}

	/**
	 * Gets the height of the content area.
	 *
	 * @return the height of the widget.
	 */
	public int getContentHeight() {
		return this.height;
	}

	/**
	 * Tells whether this widget is shown.
	 *
	 * @return {@code true} if it is shown.
	 */
	public boolean isShown() {
		return this.shown;
	}

	/**
	 * Gets the desktop of the hierarchy of this widget.
	 *
	 * @return the desktop, or {@code null} when the widget is not attached to one.
	 */
	public @Nullable Desktop getDesktop() {
		Widget root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root.desktop;
	}

	/**
	 * Asks the desktop to lay its widgets out again.
	 */
	public void requestLayOut() {
		Desktop localDesktop = getDesktop();
		if (localDesktop != null) {
			localDesktop.requestLayOut();
		}
	}

	/**
	 * Asks the desktop to render this widget.
	 */
	public void requestRender() {
		requestRender(0, 0, this.width, this.height);
	}

	/**
	 * Asks the desktop to render a region of this widget.
	 *
	 * @param x
	 *            the x of the region, relative to the widget.
	 * @param y
	 *            the y of the region, relative to the widget.
	 * @param width
	 *            the width of the region.
	 * @param height
	 *            the height of the region.
	 */
	public void requestRender(int x, int y, int width, int height) {
		Desktop localDesktop = getDesktop();
		if (localDesktop != null) {
			localDesktop.requestRender(this, x, y, width, height);
		}
	}

	/**
	 * Renders this widget.
	 *
	 * @param g
	 *            the graphics context, translated to the widget's origin.
	 */
	public void render(GraphicsContext g) {
		renderContent(g, getContentWidth(), getContentHeight());
	}

	/**
	 * Renders the content of this widget.
	 *
	 * @param g
	 *            the graphics context, translated to the content's origin.
	 * @param contentWidth
	 *            the width of the content.
	 * @param contentHeight
	 *            the height of the content.
	 */
	protected abstract void renderContent(GraphicsContext g, int contentWidth, int contentHeight);

	/**
	 * Computes the optimal size of the content of this widget.
	 *
	 * @param size
	 *            the available size, to be set to the optimal size.
	 */
	protected abstract void computeContentOptimalSize(Size size);

	/**
	 * Gets the widget at a point.
	 *
	 * @param x
	 *            the x of the point, relative to the parent.
	 * @param y
	 *            the y of the point, relative to the parent.
	 * @return this widget if the point is inside it, {@code null} otherwise.
	 */
	public @Nullable Widget getWidgetAt(int x, int y) {
		if (x >= this.x && y >= this.y && x < this.x + this.width && y < this.y + this.height) {
			return this;
		}
		return null;
	}

	/**
	 * Sets the bounds of this widget and lays its content out.
	 */
	void layOut(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Sets this widget shown or hidden.
	 */
	void setShown(boolean shown) {
		this.shown = shown;
	}
}
