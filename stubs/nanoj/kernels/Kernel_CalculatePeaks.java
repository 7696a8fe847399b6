// Stand-in for the peak finder of a framework that no registry serves.
package nanoj.kernels;

import ij.process.FloatProcessor;

public class Kernel_CalculatePeaks {

	private boolean meanThreshold;
	private FloatProcessor fp;
	private float[] xPoints, yPoints;

	public void setMeanThreshold(boolean meanThreshold) {
		this.meanThreshold = meanThreshold;
	}

	public void calculate(FloatProcessor fp) {
		this.fp = fp;
	}

	public void calculateXYPoints() {
		int w = fp.getWidth(), h = fp.getHeight(), n = 0;
		double threshold = meanThreshold ? fp.getStats().mean : Double.NEGATIVE_INFINITY;
		float[] xs = new float[w*h], ys = new float[w*h];
		for (int y=0; y<h; y++) {
			for (int x=0; x<w; x++) {
				float v = fp.getf(x,y);
				boolean peak = v > threshold;
				for (int i=0; i<9 && peak; i++)
					if (i != 4 && v <= fp.getPixelValue(x+i%3-1, y+i/3-1)) peak = false;
				if (peak) {
					xs[n] = x;
					ys[n++] = y;
				}
			}
		}
		xPoints = java.util.Arrays.copyOf(xs, n);
		yPoints = java.util.Arrays.copyOf(ys, n);
	}

	public float[] getXPoints(int frame) {
		return xPoints;
	}

	public float[] getYPoints(int frame) {
		return yPoints;
	}
}
