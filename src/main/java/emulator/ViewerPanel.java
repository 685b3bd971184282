/*
 * Shows a zoomable copy of a frame image in a panel. updateViewer copies the given image into the
 * panel's own buffer and repaints. paint then stretches the buffer by zoomPercent, and both lock
 * the buffer so a half-copied frame is never drawn. Zoom changes the preferred size and, when the
 * main frame's auto-resize item is selected, repacks the window. Mouse drags become per-event
 * deltas passed to onDrag, which does nothing here.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewerPanel extends JPanel
{

    /**
     * Zero until setImageSize is called. Until then updateViewer copies nothing and updateZoom
     * asks for a 0×0 size.
     */
    int imageWidth;
    int imageHeight;
    /**
     * Kept between 100 and 1600 by setZoom.
     */
    int zoomPercent = 100;

    BufferedImage image;
    BufferedImage placeholderImage;

    JScrollPane scrollPane;
    JFrame frame;

    /**
     * Updated on each press and each drag so deltas are measured from the previous event.
     */
    Point lastMousePoint = new Point();

    public ViewerPanel( int w, int h )
    {
        setupListeners();
        // Buffer size is fixed here. Later copies use imageWidth × imageHeight, not w and h.
        image = new BufferedImage( w, h, BufferedImage.TYPE_INT_RGB );
        placeholderImage = new BufferedImage( 1, 1, BufferedImage.TYPE_INT_RGB );
        setSize( w, h );
    }

    void setScrollPane( JScrollPane p )
    {
        scrollPane = p;
    }

    void setFrame( JFrame p )
    {
        frame = p;
    }

    void setImageSize( int w, int h )
    {
        this.imageWidth = w;
        this.imageHeight = h;
    }

    int getImageWidth()
    {
        return imageWidth;
    }

    int getImageHeight()
    {
        return imageHeight;
    }

    void setZoom( int value )
    {
        // Out-of-range values are ignored. zoomIn at 1600 asks for 1700 and the zoom stays at
        // 1600.
        if ( value < 100 || value > 1600 )
        {
            return;
        }
        zoomPercent = value;
        updateZoom();
    }

    void zoomIn()
    {
        setZoom( zoomPercent + 100 );
    }

    void zoomOut()
    {
        setZoom( zoomPercent - 100 );
    }

    void updateZoom()
    {
        // Example: a 176×208 image at 200% asks for 352×416.
        setPreferredSize( new Dimension( imageWidth * zoomPercent / 100, imageHeight * zoomPercent / 100 ) );
        revalidate();
        if ( scrollPane != null )
        {
            // MainFrame.instance must exist by the time a scroll pane has been set.
            if ( MainFrame.instance.autoResizeItem.isSelected() )
            {
                // Bars are turned off before pack so the frame is sized to the full zoomed panel
                // with no room kept for scroll bars. They are then restored to as-needed.
                scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_NEVER );
                scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
                if ( frame != null )
                {
                    frame.pack();
                }
            }
            scrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
            scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        }
    }

    public void updateViewer( BufferedImage theimage )
    {
        // The lock is shared with paint, and the field is never reassigned, so both always lock
        // the same buffer.
        synchronized ( image )
        {
            // copy image
            image.createGraphics().drawImage( theimage,
                0, 0, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight,
                null );
            repaint();
        }
    }

    public void paint( Graphics g )
    {
        synchronized ( image )
        {
            // Uses the panel size, not the image size. The top-left w×h of the buffer is drawn
            // into a rectangle zoomPercent/100 times larger, so at 200% each buffer pixel covers
            // 2×2 panel pixels.
            int w = getWidth();
            int h = getHeight();
            g.setColor( getBackground() );
            g.fillRect( 0, 0, w, h );
            g.drawImage( image,
                0, 0, w * zoomPercent / 100, h * zoomPercent / 100, 0, 0, w, h,
                null );
        }
    }

    /**
     * A no-op here; a subclass can override it to act on drags.
     */
    void onDrag( int dx, int dy, boolean shift, boolean alt ) {}

    private void setupListeners()
    {
        setLayout( new BorderLayout() );
        addMouseMotionListener( new MouseMotionAdapter()
        {
            public void mouseDragged( MouseEvent e )
            {
                handleDrag( e );
            }
        }
        );

        addMouseListener( new MouseAdapter()
        {
            public void mousePressed( MouseEvent e )
            {
                handlePress( e );
            }
        }
        );
    }

    private void handleDrag( MouseEvent e )
    {
        // Example: a press at (10,10) then a drag to (14,7) calls onDrag(4, -3, ...).
        onDrag( e.getX() - lastMousePoint.x,
            e.getY() - lastMousePoint.y,
            e.isShiftDown(),
            e.isAltDown() );
        lastMousePoint.setLocation( e.getX(), e.getY() );
    }

    private void handlePress( MouseEvent e )
    {
        // Resets the reference point so the first drag delta starts at the press, not at the end
        // of an earlier drag.
        lastMousePoint.setLocation( e.getX(), e.getY() );
    }
}
