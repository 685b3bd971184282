/*
 * Draws a skin image around the emulated screen, shows a countdown over it and turns mouse clicks
 * on skin hotspots into key events. The constructor reads /skin.txt, scales the skin image, screen
 * position and button rectangles from configured screen size to device size, and starts the clock.
 * Each paint recomputes the time left. On expiry it sets running to false, and from then on input
 * is ignored and the emulated screen is no longer drawn. Button regions live in a static Vector
 * that each constructor replaces.
 */
package emulator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Handles Mouse and Keyboard input plus skin image drawing
 */
public class SkinPanel extends MainFrame.ScreenPanel
{
    static Vector buttons;
    Image image;
    ButtonRegion pressedButton = null;
    int screenX, screenY;
    int timeOffsetY;
    int skinWidth, skinHeight;
    boolean debug;
    /**
     * Origin of the countdown: remaining ms = timeLimitSeconds * 1000 - (now - startTime).
     */
    public long startTime;
    /**
     * Stays true until the first paint that finds no time left. It gates screen painting and all
     * input handling.
     */
    boolean running;
    /**
     * Ratio of device size to the configured screenw/screenh. It stays 1 when the skin image fails
     * to load.
     */
    double scaleFactorX = 1;
    double scaleFactorY = 1;
    /**
     * Reused by formatTime, which clears it on each call.
     */
    StringBuffer timeBuffer = new StringBuffer( 10 );
    public static int timeLimitSeconds = 180;

    /**
     * Clickable area of the skin mapped to a key code
     */
    class ButtonRegion
    {
        int keyCode;
        Rectangle hitArea;

        ButtonRegion( int keyCode, Rectangle hitArea )
        {
            this.keyCode = keyCode;
            this.hitArea = hitArea;
        }
    }

    /**
     * Throws if /skin.txt is absent, because Properties.load rejects a null stream, or if screenx,
     * screeny, timeoffsety, screenw or screenh is not an integer.
     */
    SkinPanel() throws Exception
    {
        Properties p = new Properties();
        try ( InputStream in = GLEmulator.class.getResourceAsStream( "/skin.txt" ) )
        {
            p.load( in );
        }

        // read config file
        buttons = new Vector( );

        // Only a value equal to "true", ignoring case, enables the hotspot outlines.
        debug = Boolean.valueOf( p.getProperty( "debug", "false" ) ).booleanValue();

        screenX = Integer.parseInt( p.getProperty( "screenx", "0" ) );
        screenY = Integer.parseInt( p.getProperty( "screeny", "0" ) );

        timeOffsetY = Integer.parseInt( p.getProperty( "timeoffsety", "56" ) );
        // Defaulting to the device size gives a factor of 1. Example: device width 240 with
        // screenw 176 gives 240/176 ≈ 1.364.
        int imgWidth = Integer.parseInt( p.getProperty( "screenw", MainFrame.getDeviceWidth() + "" ) );
        int imgHeight = Integer.parseInt( p.getProperty( "screenh", MainFrame.getDeviceHeight() + "" ) );
        try
        {
            String imgName = p.getProperty( "imageurl", "null" );
            if ( imgName.startsWith( "http://" ) )
            {
                image = new ImageIcon( new URL( imgName ) ).getImage();
            }
            else
            {
                image = javax.microedition.lcdui.Image.createImage( imgName ).getImpl();
            }
            scaleFactorX = (double) MainFrame.getDeviceWidth() / (double) imgWidth;
            scaleFactorY = (double) MainFrame.getDeviceHeight() / (double) imgHeight;
            skinWidth = scaleX( image.getWidth( null ) );
            skinHeight = scaleY( image.getHeight( null ) );
            image = image.getScaledInstance( skinWidth, skinHeight, Image.SCALE_SMOOTH );
        }
        catch ( Exception e )
        {
            // Any failure while loading or scaling lands here, leaving the skin sized as the
            // configured screen.
            skinWidth = imgWidth;
            skinHeight = imgHeight;
        }

        timeOffsetY = scaleX( timeOffsetY );

        screenX = scaleX( screenX );
        screenY = scaleY( screenY );

        MainFrame.getDeviceWidth();
        MainFrame.getDeviceHeight();

        // Only keys btn0 to btn31 are read. Absent keys are skipped, and a malformed entry is
        // printed and skipped without stopping the loop.
        for ( int i = 0; i < 32; i++ )
        {
            try
            {
                String key = "btn" + i;
                String val = p.getProperty( key, "" );
                if ( val.length() == 0 )
                {
                    continue;
                }
                StringTokenizer st = new StringTokenizer( val, "," );
                // Entry format is "VK_NAME,x,y,w,h" in unscaled skin pixels. The first token is
                // resolved to a KeyEvent constant by reflection, so an unknown name throws and
                // drops that entry.
                final int code = KeyEvent.class.getField( st.nextToken().trim() ).getInt( null );
                final int x = scaleX( Integer.parseInt( st.nextToken().trim() ) );
                final int y = scaleY( Integer.parseInt( st.nextToken().trim() ) );
                final int w = scaleX( Integer.parseInt( st.nextToken().trim() ) );
                final int h = scaleY( Integer.parseInt( st.nextToken().trim() ) );

                buttons.add( new ButtonRegion( code, new Rectangle( x, y, w, h ) ) );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        // The countdown starts when the panel is built.
        startTime = System.currentTimeMillis();
        running = true;
    }

    int scaleX( final int un )
    {
        // Truncates toward zero. With factor 1.364, 50 becomes 68.
        return ( int ) ( un * scaleFactorX );
    }

    int scaleY( final int un )
    {
        return ( int ) ( un * scaleFactorY );
    }

    public void paint( Graphics g )
    {

        // Example: a limit of 180 s with 30 s elapsed leaves 150000 ms.
        int timeRemaining = ( int ) ( timeLimitSeconds * 1000 - System.currentTimeMillis() + startTime );
        if ( timeRemaining <= 0 )
        {
            // The running check makes the hide and pause calls happen only once, on the first
            // paint past the limit.
            if ( running )
            {
                MainFrame.phoneState = 0;

                GLEmulator.pCanvas.invokeHideNotify();
                GLEmulator.pMidlet.invokePauseApp();
            }
            running = false;
        }
        // draw skin
        Graphics2D g2d = ( Graphics2D ) g;
        // web start has no applet background: black, as behind a missing skin image
        g2d.setColor( MainApplet.instance != null ? MainApplet.instance.getBackground() : Color.black );
        g2d.fillRect( 0, 0, getWidth(), getHeight() );
        if ( MainApplet.backgroundImage != null )
        {
            g2d.drawImage( MainApplet.backgroundImage, 0, 0, null );
        }
        // With no skin image, black covers the whole panel, background image included.
        if ( image != null )
        {
            g2d.drawImage( image, 0, 0, null );
        }
        else
        {
            g2d.setColor( Color.black );
            g2d.fillRect( 0, 0, getWidth(), getHeight() );
        }
        
        // The timer is drawn only while time is left, so formatTime always gets a positive value.
        // It is centred on the skin width with its baseline at timeOffsetY.
        if ( running )
        {
            String etime = "TIME:" + formatTime( timeRemaining );
            g2d.setColor( Color.white );
            g2d.drawString( etime, skinWidth / 2 - g2d.getFontMetrics().stringWidth( etime ) / 2, timeOffsetY );
        }

        // draw hotspot
        if ( debug )
        {
            Enumeration e = buttons.elements();
            while ( e.hasMoreElements() )
            {
                ButtonRegion button = ( ButtonRegion ) e.nextElement();
                g2d.setColor( Color.green );
                g2d.draw( button.hitArea );
            }
        }

        // paint screen
        g2d.translate( screenX, screenY );
        // Clipping to the device size keeps the emulated screen's drawing inside its rectangle at
        // (screenX, screenY).
        g2d.setClip( 0, 0, MainFrame.getDeviceWidth(), MainFrame.getDeviceHeight() );
        // After expiry the end page replaces the emulated screen (an applet's; web start has none).
        if ( running )
        {
            super.paint( g2d );
        }
        else if ( MainApplet.instance != null )
        {
            MainApplet.instance.showEndPage();
        }
        // Cancels the whole current translation, screenX/screenY plus any already on g, and resets
        // the clip to the full panel so child components paint outside the screen area.
        AffineTransform transform = g2d.getTransform();
        g2d.translate( -transform.getTranslateX(), -transform.getTranslateY() );
        g2d.setClip( 0, 0, getWidth(), getHeight() );

        super.paintChildren( g2d );
    }

    /**
     * Formats as zero-padded mm:ss. Example: 125400 ms is 125 s, which is 2 min 5 s, giving
     * "02:05". 100 minutes or more prints three digits.
     */
    String formatTime( int time )
    {
        int m, s;
        m = ( time / 1000 ) / 60;
        s = ( time / 1000 ) % 60;
        timeBuffer.setLength( 0 );
        if ( m < 10 )
        {
            timeBuffer.append( '0' );
        }
        timeBuffer.append( m ).append( ':' );
        if ( s < 10 )
        {
            timeBuffer.append( '0' );
        }
        timeBuffer.append( s );
        return timeBuffer.toString();
    }

    /**
     * The first region in list order that contains the point wins. A space char is passed with its
     * key code, and the event then still reaches the superclass handler.
     */
    public void mousePressed( MouseEvent e )
    {
        if ( !running )
        {
            return;
        }
        Enumeration enumeration = buttons.elements();
        while ( enumeration.hasMoreElements() )
        {
            ButtonRegion button = ( ButtonRegion ) enumeration.nextElement();
            if ( button.hitArea.contains( e.getX(), e.getY() ) )
            {
                // Remembered so the release sends the same key code even if the mouse has moved
                // off the region.
                pressedButton = button;
                keyPressed( new KeyEvent( this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, pressedButton.keyCode, ( char ) 32 ) );
                break;
            }
        }
        super.mousePressed( e );
    }

    public void mouseReleased( MouseEvent e )
    {
        if ( !running )
        {
            return;
        }
        // A release with no pressed region goes only to the superclass handler.
        if ( pressedButton != null )
        {
            keyReleased( new KeyEvent( this, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, pressedButton.keyCode, ( char ) 32 ) );
            pressedButton = null;
        }
        super.mouseReleased( e );
    }

    /**
     * Both real keystrokes and those made from skin clicks pass through here, so all of them stop
     * once time runs out.
     */
    public void keyPressed( KeyEvent e )
    {
        if ( !running )
        {
            return;
        }
        super.keyPressed( e );
    }

    public void keyReleased( KeyEvent e )
    {
        if ( !running )
        {
            return;
        }
        super.keyReleased( e );
    }

}
