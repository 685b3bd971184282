/*
 * Small window that shows the color of the pixel under the mouse and the size of the drag
 * selection. All state is static: other code sets mouseX, mouseY and the start and end corners,
 * then calls repaintPanel, and the panel reads the MainFrame images while painting.
 * getSelectionRect turns the two corners into one shared Rectangle, and getSelectionText and
 * parseRect convert it to and from "x,y,w,h" text.
 */
package emulator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Boîte de dialogue qui affiche les informations
 * du pixel en cours (couleurs,position) et la zone 
 * sélectionnée par la souris.
 */

class InfoFrame extends JFrame {

	public static JPanel infoPanel;
	public static int startX;
	public static int startY;
	public static int endX;
	public static int endY;
	public static int mouseX;
	public static int mouseY;

	public static Rectangle selection = new Rectangle ();
		
	public InfoFrame () {
		initWindow ();
		setSize (200, 100);
		
		infoPanel = new JPanel () {
			public void paint (Graphics g) {
				g.setColor (Color.lightGray);
				g.fillRect (0, 0, getWidth (), getHeight ());
			
				// Clamps the mouse to the screen image before sampling, so a point outside it
				// reads an edge pixel; for example (250, -3) on a 240x320 image samples (239, 0).
				int mouseX1 = Math.min (Math.max (mouseX, 0), MainFrame.screenImage.getWidth  () - 1);
				int mouseY1 = Math.min (Math.max (mouseY, 0), MainFrame.screenImage.getHeight () - 1);
				
				// The mask drops the alpha byte, so the hex text shows only six RGB digits,
				// without leading zeros.
				int rgb = MainFrame.outputImage.getRGB (mouseX1, mouseY1) & 0xffffff;
				g.setColor (Color.black);
				g.drawString ("R :   " + ((rgb & 0x00FF0000) >> 16), 10, 20);
				g.drawString ("G :   " + ((rgb & 0x0000FF00) >> 8), 10, 35);
				g.drawString ("B :   " + ((rgb & 0x000000FF) >> 0), 10, 50);
				g.drawString ("RGB : " + Integer.toHexString (rgb).toUpperCase (), 10, 65);		

				int w = Math.abs (startX - endX);
				int h = Math.abs (startY - endY);
				g.drawString ("X :   " + mouseX, 120, 20);
				g.drawString ("Y :   " + mouseY, 120, 35);
				// A zero width or height prints an empty value rather than 0.
				g.drawString ("W :   " + (w > 0 ? "" + w : ""), 120, 50);
				g.drawString ("H :   " + (h > 0 ? "" + h : ""), 120, 65);
			}
		};
		getContentPane ().add (infoPanel);
	}
	
	// Redessine tous
	
	public static void repaintPanel () {
		// Needs a constructed InfoFrame first, since infoPanel is only assigned in the
		// constructor.
		infoPanel.repaint ();
	}

	// Donne les informations de la zone sélectionnée. 
	
	public static Rectangle getSelectionRect () {
		int x = Math.min (startX, endX);
		int y = Math.min (startY, endY);
		int w = Math.abs (startX - endX);
		int h = Math.abs (startY - endY);		
		// The same Rectangle is reused on every call; for example start (10,20) and end (4,30)
		// give x 4, y 20, w 6, h 10.
		selection.setBounds (x, y, w, h);
		return (w > 0 && h > 0) ? selection : null;
	}
	
	public static String getSelectionText () {
		Rectangle r = getSelectionRect ();
		return (r != null) ? "" + r.x + "," + r.y + "," + r.width + "," + r.height : "";
	}
	
	/**
	 * Reads exactly the text getSelectionText writes; fewer than four tokens or a non-number makes
	 * it throw.
	 */
	public static Rectangle parseRect (String string) {
		StringTokenizer tokenizer = new StringTokenizer (string, ",");
		int[] value = new int[4];
		for (int i = 0; i < 4; i++)
			value[i] = Integer.parseInt (tokenizer.nextToken ());
		return new Rectangle (value[0], value[1], value[2], value[3]); 
	}
	
	private void initWindow () {
		setTitle ("Infos");
		setResizable (false);
		addWindowListener (new WindowAdapter () {
			public void windowClosing (WindowEvent evt) {
				onWindowClosing (evt);
			}
		});
		pack ();
	}
  	
	private void onWindowClosing (WindowEvent evt) {
	}
	
}
