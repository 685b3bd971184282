/*
 * Keeps an ordered, growable array of layers and paints them through a view window onto a
 * Graphics. A layer is held at most once, because append and insert remove any existing entry
 * before adding it. The window starts at the origin with maximum size.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;

public class LayerManager {
    public LayerManager() {
		super();
        setViewWindow(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void append(Layer layer) {
        // Removing first moves a layer that is already present to the end instead of duplicating
        // it, and size is read only after that removal.
        removeLayer(layer);
        insertAt(layer, size);
    }

    public void insert(Layer layer, int index) {
		// Index values from 0 through size are accepted, and size means the end.
		if (!(index < 0 || index > size )) {
			removeLayer(layer);
			insertAt(layer, index);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}
    public Layer getLayerAt(int index) {
		if ((index >= 0) && (index < size)) {
			return layers[index];
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

    public int getSize() {
		return size;
	}
	
	public void remove(Layer layer) {
		removeLayer(layer);
	}

    public void paint(Graphics g, int x, int y) {
        int clip_x = g.getClipX();
        int clip_y = g.getClipY();
        int clip_width = g.getClipWidth();
        int clip_height = g.getClipHeight();
        // The view point lands at (x, y): a view at (10, 20) drawn at (0, 0) shifts by (-10, -20),
        // and the clip is then set in layer coordinates.
        g.translate(x - viewX, y - viewY);
        g.clipRect(viewX, viewY, viewWidth, viewHeight);
        // Painting runs from the last index down to 0, so index 0 is drawn last and appears on
        // top.
        for (int i = this.size; --i >= 0;) {
            Layer layer = layers[i];
            if (layer.visible) {
                layer.paint(g);
            }
        }
        // Undoes the translation and restores the caller's clip, so g is left as it was found.
        g.translate(-x + viewX, -y + viewY);
        g.setClip(clip_x, clip_y, clip_width, clip_height);
    }

    public void setViewWindow(int x, int y, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException();
        }
        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
        this.viewHeight = height;
    }

    private void insertAt(Layer layer, int index) {
		Layer[] newArray;
	
        // The array grows by 4 when full. For example, inserting at index 1 with size 4 copies all
        // four entries into a new array of 8, then shifts entries 1 to 3 into slots 2 to 4 before
        // slot 1 is filled.
        if (size == layers.length) {
			// grow the array, copying the old contents
			newArray = new Layer[size + 4];
            System.arraycopy(layers, 0, newArray, 0, size);
        
			// shift to make room at index
			System.arraycopy(layers, index, newArray, index +1, size - index);
			
			layers = newArray;
        } else {
            System.arraycopy(layers, index, layers, index +1, size - index);
        }
        layers[index] = layer;
        size++;
    }

    private void removeLayer(Layer layer) {
        if (layer == null) {
            throw new NullPointerException();
        }
        // The backward scan means the shift in removeAt moves only entries that have already been
        // checked.
        for (int i = this.size; --i >= 0;) {
            if (layers[i] == layer) {
				removeAt(i);
            }
        }
    }

    private void removeAt(int index) {
        System.arraycopy(layers, index + 1, layers, index, size - index - 1);
        // Nulls the freed last slot so the array keeps no reference to the removed layer.
        layers[--size] = null;
    }

    private int size;
    private Layer[] layers = new Layer[4];
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;

}
