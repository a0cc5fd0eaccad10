/*
 * Stand-in for the device's ej.mwt library: only the members that the navigation library, its
 * tests and its example use.
 */
package ej.mwt;

import java.util.ArrayList;
import java.util.List;

import ej.annotation.Nullable;
import ej.microui.display.GraphicsContext;
import ej.mwt.util.Size;

/**
 * A widget that holds and lays out other widgets.
 */
public abstract class Container extends Widget {

	private final List<Widget> children = new ArrayList<>();

	/**
	 * Adds a child. It is shown by the next lay out of a shown container.
	 *
	 * @param child
	 *            the child.
	 */
	protected void addChild(Widget child) {
		this.children.add(child);
		child.parent = this;
	}

	/**
	 * Removes a child.
	 *
	 * @param child
	 *            the child.
	 */
	protected void removeChild(Widget child) {
		if (this.children.remove(child)) {
			child.parent = null;
		}
	}

	/**
	 * Lays the children out, with {@link #layOutChild(Widget, int, int, int, int)}.
	 *
	 * @param contentWidth
	 *            the width of the content.
	 * @param contentHeight
	 *            the height of the content.
	 */
	protected abstract void layOutChildren(int contentWidth, int contentHeight);

	/**
	 * Computes the optimal size of a child, which becomes its size until it is laid out.
	 *
	 * @param child
	 *            the child.
	 * @param availableWidth
	 *            the available width.
	 * @param availableHeight
	 *            the available height.
	 */
	protected void computeChildOptimalSize(Widget child, int availableWidth, int availableHeight) {
		Size size = new Size();
		size.setSize(availableWidth, availableHeight);
		child.computeContentOptimalSize(size);
		child.width = size.getWidth();
		child.height = size.getHeight();
	}

	/**
	 * Sets the bounds of a child and lays its own children out.
	 *
	 * @param child
	 *            the child.
	 * @param x
	 *            the x of the child in this container.
	 * @param y
	 *            the y of the child in this container.
	 * @param width
	 *            the width of the child.
	 * @param height
	 *            the height of the child.
	 */
	protected void layOutChild(Widget child, int x, int y, int width, int height) {
		child.layOut(x, y, width, height);
	}

	/**
	 * Renders a child: translated to it and clipped to it. The translation and the clip are
	 * restored afterwards.
	 *
	 * @param child
	 *            the child.
	 * @param g
	 *            the graphics context, translated to this container.
	 */
	protected void renderChild(Widget child, GraphicsContext g) {
		int translationX = g.getTranslationX();
		int translationY = g.getTranslationY();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.translate(child.x, child.y);
		g.intersectClip(0, 0, child.width, child.height);
		child.render(g);
		g.setTranslation(translationX, translationY);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/**
	 * Sets a child shown, with its own children.
	 *
	 * @param child
	 *            the child.
	 */
	protected void setShownChild(Widget child) {
		child.setShown(true);
	}

	/**
	 * Sets a child hidden, with its own children.
	 *
	 * @param child
	 *            the child.
	 */
	protected void setHiddenChild(Widget child) {
		child.setShown(false);
	}

	@Override
	protected void renderContent(GraphicsContext g, int contentWidth, int contentHeight) {
		for (Widget child : this.children) {
			renderChild(child, g);
		}
	}

	@Override
	public @Nullable Widget getWidgetAt(int x, int y) {
		if (super.getWidgetAt(x, y) == null) {
			return null;
		}
		for (int i = this.children.size() - 1; i >= 0; i--) {
			Widget found = this.children.get(i).getWidgetAt(x - this.x, y - this.y);
			if (found != null) {
				return found;
			}
		}
		return this;
	}

	@Override
	void layOut(int x, int y, int width, int height) {
		super.layOut(x, y, width, height);
		layOutChildren(width, height);
	}

	@Override
	void setShown(boolean shown) {
		super.setShown(shown);
		for (Widget child : this.children) {
			child.setShown(shown);
		}
	}
}
