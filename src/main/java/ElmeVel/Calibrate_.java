/*
 * Plots, for two open 32-bit images of equal size, the projection image's intensity against the
 * SRRF image's intensity at matching pixels. The dialog picks both images by title and whether to
 * sample every pixel. loadSettings stores those choices, and execute reads them, checks size and
 * bit depth, then gathers the paired values. When not all pixels are used, only peak positions
 * found in the SRRF image are sampled, and they are shown as red points in the ROI Manager on both
 * images.
 */
package ElmeVel;

import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.NonBlockingGenericDialog;
import ij.gui.Plot;
import ij.gui.PointRoi;
import ij.plugin.frame.RoiManager;
import ij.process.FloatProcessor;

import java.awt.Color;

import nanoj.core.java.gui._BaseDialog_;
import nanoj.kernels.Kernel_CalculatePeaks;

public class Calibrate_ extends _BaseDialog_ {

	ImagePlus impProjection;
	ImagePlus impSRRF;
	Kernel_CalculatePeaks calculatePeaks = new Kernel_CalculatePeaks();

	String projectionTitle;
	String SRRFTitle;
	boolean doAllPixels;

	public boolean beforeSetupDialog(String arg) {
		autoOpenImp = false;
		useSettingsObserver = false;
		// Two images are required because the dialog's default choices read the titles at indices
		// 0 and 1.
		if (WindowManager.getImageCount() < 2) {
			log.error("Needs at least two open images");
			return false;
		}
		return true;
	}
	
	public void setupDialog() {
		String[] imageTitles = WindowManager.getImageTitles();

		gd = new NonBlockingGenericDialog("Select images to calibrate");
		gd.addChoice("Projected image...", imageTitles, imageTitles[0]);
		gd.addChoice("SRRF image...", imageTitles, imageTitles[1]);
		// The checkbox default comes from the preference that loadSettings writes.
		gd.addCheckbox("Check to perform for all pixels (otherwise maxima only)",getPrefs("doAllPixels", false));
	}

	@Override
	public boolean loadSettings() {
		// Values must be read in the order the controls were added in setupDialog: two choices,
		// then the checkbox.
		projectionTitle = gd.getNextChoice();
		SRRFTitle = gd.getNextChoice();
		doAllPixels = gd.getNextBoolean();
		
		setPrefs("doAllPixels", doAllPixels);
		
		return true;
	}


	@Override
	public void execute() {
		impProjection = WindowManager.getImage(projectionTitle);
		impSRRF = WindowManager.getImage(SRRFTitle);
		// Pixels are paired by position, so both images must share width and height.
		if ((impProjection.getWidth() != impSRRF.getWidth()) || (impProjection.getHeight() != impSRRF.getHeight())) {
			log.error("Dimensions mismatch - COMPUTER SAYS NO");
			return;
		}

		if (impProjection.getBitDepth() != 32 || impSRRF.getBitDepth() != 32) {
			log.error("Both images must be 32-bit");
			return;
		}
		// These casts rely on the 32-bit check above.
		FloatProcessor fpSRRF = (FloatProcessor) impSRRF.getProcessor();
		FloatProcessor fpProjection = (FloatProcessor) impProjection.getProcessor();	
		
		float[] pixValsSRRF;
		float[] pixValsProjection;
		
		if (doAllPixels) {
			pixValsSRRF = new float[impSRRF.getWidth()*impSRRF.getHeight()];
			pixValsProjection = new float[impSRRF.getWidth()*impSRRF.getHeight()];
			// Index i walks the flat pixel array row by row, so in a 4-pixel-wide image i=5 is
			// x=1, y=1.
			for (int i=0; i<impSRRF.getWidth()*impSRRF.getHeight(); i++) {
				pixValsSRRF[i] = fpSRRF.getf(i);
				pixValsProjection[i] = fpProjection.getf(i);
			}
		} else {
		calculatePeaks.setMeanThreshold(false);
		calculatePeaks.calculate(fpSRRF);
		calculatePeaks.calculateXYPoints();
		float[] xCoordinates = calculatePeaks.getXPoints(0);
		float[] yCoordinates = calculatePeaks.getYPoints(0);

		int numPeaks = xCoordinates.length;
		log.msg("Found "+numPeaks+" peaks in SRRF image");

		pixValsSRRF = new float[numPeaks];
		pixValsProjection = new float[numPeaks];
		
		PointRoi pr = new PointRoi(xCoordinates, yCoordinates);
		pr.setStrokeColor(Color.RED);
		pr.setFillColor(Color.RED);

		// Load the points into the RoiManager
		RoiManager rm;
		if (RoiManager.getInstance() == null) {
			rm = new RoiManager();		// create a new instance if necessary
		} else {
			rm = RoiManager.getInstance();
			rm.reset();					// tidy up the instance if there is one
		}
		rm.addRoi(pr);
		rm.runCommand(impSRRF, "Show All");
		rm.runCommand(impProjection, "Show All");
		
		for (int i=0; i<numPeaks; i++) {
			// Peak coordinates are floats, and the cast truncates them, so a peak at x=3.7 is
			// sampled at pixel column 3.
			int x = (int)xCoordinates[i];
			int y = (int)yCoordinates[i];
			pixValsSRRF[i] = fpSRRF.getf(x,y);
			pixValsProjection[i] = fpProjection.getf(x,y);
		}
		}
		Plot plot = new Plot("Projection intensity vs. SRRF intensity", "SRRF intensity", "Projection Intensity");
		plot.setColor(Color.RED);
		// SRRF values go on the x axis and projection values on the y axis, with one cross per
		// sampled pixel.
		plot.addPoints(pixValsSRRF, pixValsProjection, Plot.CROSS);
		plot.show();
	}
}
