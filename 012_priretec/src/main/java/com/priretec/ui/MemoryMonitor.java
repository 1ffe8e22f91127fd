/*
 * Samples heap figures from Runtime on a low-priority background thread and draws them into an
 * offscreen image: allocated and used totals as text, a stacked bar and a scrolling history graph.
 * paint only copies that image. Clicking the panel swaps the graph for a sample-rate field; the
 * sampling thread is stopped while the field is shown and restarted with the parsed rate when the
 * graph returns.
 */
package com.priretec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Визуальная информация о потреблении памяти.
 */
public class MemoryMonitor extends JPanel {

	private static final long serialVersionUID = -6575171256281819482L;
	
	Surface surf;
	JPanel controls;
	/**
	 * True while the sample-rate controls replace the graph.
	 */
	boolean doControls;
	JTextField tf;

	/**
	 * Конструктор.
	 */
	public MemoryMonitor() {
	    super(new BorderLayout());
	    setBorder(new TitledBorder(new EtchedBorder(), "Memory Monitor")); //$NON-NLS-1$
	    add(surf = new Surface());
	    
	    controls = new JPanel();
	    controls.setPreferredSize(new Dimension(135, 80));
	    Font font = new Font("serif", Font.PLAIN, 10); //$NON-NLS-1$
	    JLabel label = new JLabel("Sample Rate"); //$NON-NLS-1$
	    label.setFont(font);
	    label.setForeground(Color.black);
	    controls.add(label);
	    tf = new JTextField("1000"); //$NON-NLS-1$
	    tf.setPreferredSize(new Dimension(45, 20));
	    controls.add(tf);
	    label = new JLabel("ms"); //$NON-NLS-1$
	    label.setFont(font);
	    label.setForeground(Color.black);
	    controls.add(label);
	    
	    addMouseListener(new MouseAdapter() {
	    	@Override
	        public void mouseClicked(MouseEvent e) {
	    		removeAll();
	    		// The assignment flips the mode first, so the branch runs for the new mode.
	    		if (doControls = !doControls) {
	    			surf.stop();
	    			add(controls);
	    		}
	    		else {
	    			try {
	    				// Text that does not parse as a long is ignored and the previous rate is
	    				// kept.
	    				surf.sleepAmount = Long.parseLong(tf.getText().trim());
	    			}
	    			catch (Exception ex) {
	    			}
	    			// stop only clears the thread reference, so each return to the graph starts a
	    			// new sampling thread.
	    			surf.start();
	    			add(surf);
	    		}
	    		// Without validate the layout would not reflect the removed and added children.
	    		validate();
	    		repaint();
	    	}
	    });
    }
	
	/**
	 * Старт потока мониторинга памяти.
	 */
	public void start() {
		surf.start();
	}
	
	/**
	 * Остановка потока.
	 */
	public void stop() {
		surf.stop();
	}

	//===== Surface ==========================================
	private class Surface extends JPanel implements Runnable {
		
		private static final long serialVersionUID = 292209513396517888L;
		
		/**
		 * The run loops continue only while this field refers to the running thread; stop clears
		 * it, so the loop ends at its next check.
		 */
		private Thread thread;
	    public long sleepAmount = 1000;
	    private int w, h;
	    private Image img;
	    private Graphics ig;
	    private Font font = new Font("Times New Roman", Font.PLAIN, 11); //$NON-NLS-1$
	    private Runtime r = Runtime.getRuntime();
	    private int columnInc;
	    /**
	     * One sample per pixel column of the graph, the newest at the last index.
	     */
	    private int ptsTotal[], ptsUsed[];
	    private int ptNum;
	    /**
	     * Index of the first column holding real data: it starts at the graph width and drops by
	     * one per sample until 0, so only filled columns are drawn.
	     */
	    private int startPoint;
	    private int ascent, descent;
	    /**
	     * Largest total seen so far; it never shrinks and scales both the bar and the graph.
	     */
	    private float freeMemory, totalMemory, maxTotal;
	    private int graphX, graphY, graphW, graphH;
	    private Color graphColor = new Color(46, 139, 87);
	    private Color freeBarColor = Color.darkGray;
	    private Color totalBarColor = Color.red.darker();
	    private Color usedColor = Color.yellow;
	    private Color totalColor = Color.red;
	    private String usedStr;
	
	    public Surface() {
	    	setBackground( Color.black );
	    }
	    
	    @Override
	    public Dimension getMinimumSize() {
	    	return getPreferredSize();
	    }

	    @Override
	    public Dimension getMaximumSize() {
	    	return getPreferredSize();
	    }

	    @Override
	    public Dimension getPreferredSize() {
	    	return new Dimension(135, 80);
	    }
	
	    @Override
	    public void paint(Graphics g) {
	    	if (img == null) return;
	    	g.drawImage(img, 0, 0, this);
	    }
	
	    private void updateImage() {
	    	if (ig == null) return;
	    	
	    	ig.setColor( getBackground() );
	    	ig.fillRect(0, 0, w, h);
	    	freeMemory = r.freeMemory();
	    	totalMemory = r.totalMemory();
	    	if (maxTotal < totalMemory)
	    		maxTotal = totalMemory;
	    	ig.setColor(totalColor);
	    	// The cast applies before the division, so bytes become whole kilobytes: 67108864
	    	// gives "65536K allocated".
	    	ig.drawString(String.valueOf((int) totalMemory / 1024) + "K allocated", 4, ascent); //$NON-NLS-1$
	    	usedStr = String.valueOf( (int) (totalMemory - freeMemory) / 1024) + "K used"; //$NON-NLS-1$
	    	ig.setColor(usedColor);
	    	ig.drawString(usedStr, 4, h - descent);
	    	int ssH = ascent + descent;
	
	    	// The height between the two text lines is split into 10 blocks; with h 80, ascent 10
	    	// and descent 3, ssH is 13, blockHeight is 5 and barHeight 50.
	    	int blockHeight = (h - ssH * 2) / 10;
	    	int blockWidth = 20;
	    	int barHeight = blockHeight * 10;
	    	ig.setColor(freeBarColor);
	    	int barY = ssH;
	    	// The bar stacks, from the top: headroom below the peak total, free memory, then used
	    	// memory filling to the bar's end. With maxTotal 100, total 80, free 30 and barHeight
	    	// 50, the parts are 10, 15 and 25 pixels.
	    	int partH = (int) (barHeight * (maxTotal - totalMemory) / maxTotal);
	    	ig.fillRect(5, barY, blockWidth, partH);
	    	barY += partH;
	    	ig.setColor(totalBarColor);
	    	partH = (int) (barHeight * freeMemory / maxTotal);
	    	ig.fillRect(5, barY, blockWidth, partH);
	    	barY += partH;
	    	ig.setColor(usedColor);
	    	ig.fillRect(5, barY, blockWidth, ssH + barHeight - barY);
	    	
	    	ig.setColor( getBackground() );
	    	for (int i = 0; i < 10; i++) {
	    		final int y = ssH + (i * blockHeight);
	    		ig.drawLine(5, y, 5 + blockWidth, y);
	    	}
	    	
	    	ig.setColor(graphColor);
	    	graphX = 30;
	    	graphY = ssH;
	    	graphW = w - graphX - 5;
	    	graphH = barHeight;
	    	ig.drawRect(graphX, graphY, graphW, graphH);
	    	
	    	int graphRow = graphH / 10;
	    	for (int j = graphY; j <= (graphH + graphY); j += graphRow) {
	    		ig.drawLine(graphX, j, graphX + graphW, j);
	    	}
	    	
	    	// columnInc runs from graphColumn down to 1 over successive samples, then resets, so
	    	// the vertical grid lines scroll left by one pixel per sample.
	    	int graphColumn = graphW / 15;
	    	if (columnInc == 0) {
	    		columnInc = graphColumn;
	    	}
	    	for (int j = graphX + columnInc; j < (graphW + graphX); j += graphColumn) {
	    		ig.drawLine(j, graphY, j, graphY + graphH);
	    	}
	    	columnInc--;
	    	
	    	// First sample: both histories are allocated empty and startPoint equals the width, so
	    	// nothing is drawn yet.
	    	if (ptsTotal == null) {
	    		ptsTotal = new int[graphW];
	    		ptsUsed = new int[graphW];
	    		ptNum = graphW;
	    		startPoint = ptNum;
	    	}
	    	else if (ptsTotal.length != graphW) {
	    		ptsTotal = resizePoints(ptsTotal, graphW);
	    		ptsUsed = resizePoints(ptsUsed, graphW);
	    		startPoint += graphW - ptNum;
	    		if (startPoint < 0) {
	    			startPoint = 0;
	    		}
	    		ptNum = graphW;
	    	}
	    	if (startPoint != 0) {
	    		startPoint--;
	    	}
	    	
	    	ig.setColor(totalColor);
	    	drawPoints(ptsTotal, (int) (totalMemory));
	    	ig.setColor(usedColor);
	    	drawPoints(ptsUsed, (int) (totalMemory - freeMemory));
	    }
	    
	    /**
	     * Aligns to the right end so the newest samples survive: growing [a,b,c] to 5 gives
	     * [0,0,a,b,c], and shrinking drops the oldest entries.
	     */
	    private int[] resizePoints(int pts[], int sz) {
	    	int[] tmp = new int[sz];
	    	if (pts.length < sz) {
	    		System.arraycopy(pts, 0, tmp, (tmp.length - pts.length), pts.length);
	    	}
	    	else {
	    		System.arraycopy(pts, (pts.length - tmp.length), tmp, 0, tmp.length);
	    	}
	    	int[] result = new int[sz];
	    	System.arraycopy(tmp, 0, result, 0, tmp.length);
	    	return result;
	    }
	    
	    private void drawPoints(int[] pts, int value) {
	    	// Shifts the history left by one, appends the new value, then joins neighbouring
	    	// samples from startPoint on; y maps maxTotal to the top edge and 0 to the bottom.
	    	System.arraycopy(pts, 1, pts, 0, ptNum - 1);
	    	pts[ptNum - 1] = value;
	    	int x = graphX + startPoint + 1;
	    	for (int k = startPoint + 1; k < ptNum; k++) {
	    		ig.drawLine(
	    				x, (int) (graphY + graphH * ((maxTotal - pts[k - 1]) / maxTotal)), 
	    				x + 1, (int) (graphY + graphH * ((maxTotal - pts[k]) / maxTotal)));
	    		x++;
	    	}
	    }
	
	    /**
	     * Creates a new thread on every call, at minimum priority.
	     */
	    public void start() {
	    	thread = new Thread(this);
	    	thread.setPriority(Thread.MIN_PRIORITY);
	    	thread.setName("Memory Monitor"); //$NON-NLS-1$
	    	thread.start();
	    }
	
	    /**
	     * synchronized because notify requires holding this object's monitor.
	     */
	    public synchronized void stop() {
	    	thread = null;
	    	notify();
	    }
	
	    @Override
	    public void run() {
	    	Thread me = Thread.currentThread();
	    	// && binds tighter than ||, so a zero width keeps this wait going whatever the other
	    	// test gives; an interrupt ends the thread.
	    	while (thread == me && !isShowing() || getSize().width == 0) {
	    		try {
	    			Thread.sleep(500);
	    		}
	    		catch (InterruptedException e) {
	    			return;
	    		}
	    	}
	    	
	    	while (thread == me && isShowing()) {
	    		Dimension d = getSize();
	    		// The image and font metrics are rebuilt only when the size changes; updateImage
	    		// relies on w, h, ascent and descent set here.
	    		if (d.width != w || d.height != h) {
	    			w = d.width;
	    			h = d.height;
	    			img = createImage(w, h);
	    			ig = img.getGraphics();
	    			ig.setFont(font);
	    			FontMetrics fm = ig.getFontMetrics(font);
	    			ascent = fm.getAscent();
	    			descent = fm.getDescent();
	    		}
	
	    		// The image is drawn on this thread, and repaint only lets paint copy it.
	    		updateImage();
	    		repaint();
	    		try {
	    			Thread.sleep(sleepAmount);
	    		}
	    		catch (InterruptedException e) {
	    			break;
	    		}
	    	}
	    	// Reached when the thread is stopped or hidden, or when an interrupt breaks the sleep.
	    	thread = null;
	    }
	}
}
