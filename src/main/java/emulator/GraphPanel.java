/*
 * Each panel tracks one static field. updateData reads it by reflection into a 200-slot ring
 * buffer and repaints. paintComponent draws the held samples as a green line to the left of the
 * Remove button, which removes the panel from the monitor frame.
 */
package emulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Strip chart of a static numeric field, sampled once per frame by updateData.
 */
public class GraphPanel extends JPanel {

	static class Monitor {
		String name;
		Field field;

		Monitor(Field field) {
			this.field = field;
			name = field.getName();
		}

		int read() {
			try {
				// A null instance reads the static field. A non-Number value or an access failure
				// reads as 0, and intValue truncates long and double values.
				return ((Number) field.get(null)).intValue();
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/**
	 * The last samples.length values, oldest first from next.
	 */
	static class Data {
		Monitor monitor;
		int[] samples = new int[200];
		int next, count;

		Data(Monitor monitor) {
			this.monitor = monitor;
		}

		void add(int value) {
			samples[next] = value;
			// After 200 adds, next wraps to 0 and count stays at 200, so each new sample
			// overwrites the oldest.
			next = (next + 1) % samples.length;
			count = Math.min(count + 1, samples.length);
		}

		int get(int i) {
			// With count 200 and next 5, get(0) reads slot 5, the oldest. Before the buffer wraps,
			// next equals count, so get(i) reads slot i.
			return samples[(next - count + i + samples.length) % samples.length];
		}
	}

	Data data;

	public GraphPanel(Field field) {
		data = new Data(new Monitor(field));
		setLayout(new BorderLayout());
		JButton removeButton = new JButton("Remove");
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MainFrame.monitorFrame.removeMonitor(GraphPanel.this);
			}
		});
		add(removeButton, BorderLayout.EAST);
		setPreferredSize(new Dimension(400, 80));
		setMaximumSize(new Dimension(Integer.MAX_VALUE, 80));
	}

	public void updateData() {
		data.add(data.monitor.read());
		repaint();
	}

	/**
	 * Scaled so that the largest sample held reaches the top.
	 */
	protected void paintComponent(Graphics g) {
		// Component 0 is the Remove button, so the chart ends where the button begins; 4 px are
		// kept as a vertical margin.
		int width = getWidth() - getComponent(0).getWidth(), height = getHeight() - 4;
		g.setColor(Color.black);
		g.fillRect(0, 0, width, getHeight());
		int max = 1;
		for (int i = 0; i < data.count; i++)
			max = Math.max(max, data.get(i));
		g.setColor(Color.green);
		// One sample per pixel column, so only the newest width samples show: 200 samples in 150
		// px start at sample 50.
		int start = Math.max(0, data.count - width);
		// y is height - value * height / max. max is at least 1, so the division never divides by
		// zero, and a value equal to max reaches the top.
		for (int i = start + 1; i < data.count; i++)
			g.drawLine(i - 1 - start, height - data.get(i - 1) * height / max, i - start, height - data.get(i) * height / max);
		g.setColor(Color.white);
		g.drawString(data.monitor.name + " = " + (data.count > 0 ? data.get(data.count - 1) : 0) + " (max " + max + ")", 5, 15);
	}
}
