/*
 * Records a DirectGraphics polygon draw or fill with private copies of both point arrays, and
 * replays it after restoring the translate and clip captured at construction.
 */
package emulator.performance;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class DirectGraphicsPrimitiveEvent extends GraphicsEvent {

	/**
	 * Values for type; any other value makes execute only restore translate and clip and draw
	 * nothing.
	 */
	public static final int DRAW_POLYGON = 0;
	public static final int FILL_POLYGON = 1;

	int type;
	int argbColor;
	int[] xPoints;
	int[] yPoints;
	int xOffset;
	int yOffset;
	int pointCount;

	public DirectGraphicsPrimitiveEvent(String name, Graphics graphics) {
		super(name, graphics);
	}

	public DirectGraphicsPrimitiveEvent init(
		final int type,
		final int[] xPoints, final int xOffset,
		final int[] yPoints, final int yOffset,
		final int pointCount,
		final int argbColor)
	{
		this.type = type;

		// Whole arrays are copied, so xOffset, yOffset and pointCount still select the same points
		// on replay.
		this.xPoints = new int[xPoints.length];
		System.arraycopy(xPoints, 0, this.xPoints, 0, xPoints.length);
		this.xOffset = xOffset;

		this.yPoints = new int[yPoints.length];
		System.arraycopy(yPoints, 0, this.yPoints, 0, yPoints.length);
		this.yOffset = yOffset;

		this.pointCount = pointCount;
		this.argbColor = argbColor;

		return this;
	}

	public void execute(Context context) {
		super.execute(context);
		DirectGraphics dg = DirectUtils.getDirectGraphics(context.graphics);

		if (type == DRAW_POLYGON)
			dg.drawPolygon(xPoints, xOffset, yPoints, yOffset, pointCount, argbColor);
		else if (type == FILL_POLYGON)
			dg.fillPolygon(xPoints, xOffset, yPoints, yOffset, pointCount, argbColor);
	}
}
