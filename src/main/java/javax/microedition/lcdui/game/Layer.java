/*
 * Serves as the base for drawable items that have a position, a size and a visibility flag, with
 * subclasses supplying paint. Width and height go through package-private setters that reject
 * negative values, position may be any int, and new layers start visible.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

public abstract class Layer {

    Layer(int width, int height) {
		super();
		setWidth(width);
		setHeight(height);
    }

    public void setPosition(int x, int y) {
		this.positionX = x;
		this.positionY = y;
	}

	public void move(int deltaX, int deltaY) {
		positionX += deltaX;
		positionY += deltaY;
	}

    public final int getX() {
		return positionX;
	}
	
    public final int getY() {
		return positionY;
	}
	
    public final int getWidth() {
		return width;
	}

    public final int getHeight() {
		return height;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

    public final boolean isVisible() {
		return visible;
	}

    public abstract void paint(Graphics g);

    void setWidth(int width) {
        if (width < 0) {
            throw new IllegalArgumentException();
        }
        this.width = width;
    }
    void setHeight(int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        this.height = height;
    }

    int positionX;
    int positionY;
    int width;
    int height;
    /**
     * LayerManager.paint reads this field directly to skip hidden layers.
     */
    boolean visible = true;
}
