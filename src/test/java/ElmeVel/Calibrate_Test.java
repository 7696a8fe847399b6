/*
 * These tests run the Calibrate_ plugin without a GUI, feeding it ImageJ macro options and small
 * synthetic float images. Each test reads the scatter plot back from the window that the plugin
 * opens. They cover sampling at SRRF peaks, with the ROI Manager output, and sampling of all
 * pixels with the checkbox remembered. They also cover refusal of mismatched sizes, of a single
 * image and of non-32-bit images. Images are shown as windows because the plugin picks them by
 * title, so closeAll must clear them between tests.
 */
package ElmeVel;

import static org.junit.Assert.*;

import ij.IJ;
import ij.ImageJ;
import ij.ImagePlus;
import ij.Macro;
import ij.WindowManager;
import ij.gui.Plot;
import ij.gui.PointRoi;
import ij.plugin.frame.RoiManager;
import ij.process.ByteProcessor;
import ij.process.FloatProcessor;

import java.awt.Checkbox;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class Calibrate_Test {

	@BeforeClass
	public static void startImageJ() {
		new ImageJ(ImageJ.NO_SHOW);
		// Macro.getOptions only answers threads whose name starts with Run$_, so this lets the
		// plugin's dialog take the options given to run instead of waiting for input.
		Thread.currentThread().setName("Run$_test");
	}

	@After
	public void closeAll() {
		WindowManager.closeAllWindows();
	}

	static FloatProcessor show(String title, FloatProcessor fp) {
		new ImagePlus(title, fp).show();
		return fp;
	}

	/**
	 * Pixels take their row-major index mod 7, so in a 20x20 ramp pixel (3,4) has index 83 and
	 * value 6.
	 */
	static FloatProcessor ramp(int width, int height) {
		FloatProcessor fp = new FloatProcessor(width, height);
		for (int i=0; i<width*height; i++)
			fp.setf(i, i%7);
		return fp;
	}

	static Plot run(String options) {
		Macro.setOptions(options);
		new Calibrate_().run("");
		ImagePlus imp = WindowManager.getImage("Projection intensity vs. SRRF intensity");
		// Null means no plot window opened, and the refusal tests rely on that to tell that the
		// plugin stopped early.
		return imp == null ? null : (Plot) imp.getProperty(Plot.PROPERTY_KEY);
	}

	@Test
	public void plotsPeaksAndShowsThemInRoiManager() {
		FloatProcessor srrf = show("srrf", new FloatProcessor(20, 20));
		srrf.setf(3, 4, 5);
		srrf.setf(12, 9, 8);
		srrf.setf(17, 15, 2);
		FloatProcessor proj = show("proj", ramp(20, 20));
		Plot plot = run("projected=proj srrf=srrf");
		// X values follow the scan order of the peaks, row by row: y=4, then 9, then 15.
		assertArrayEquals(new float[] {5, 8, 2}, plot.getXValues(), 0);
		assertArrayEquals(new float[] {proj.getf(3, 4), proj.getf(12, 9), proj.getf(17, 15)}, plot.getYValues(), 0);
		assertTrue(IJ.getLog().contains("Found 3 peaks in SRRF image"));
		RoiManager rm = RoiManager.getInstance();
		assertEquals(1, rm.getCount());
		assertEquals(3, ((PointRoi) rm.getRoi(0)).size());
	}

	@Test
	public void plotsAllPixelsAndRemembersTheBox() {
		FloatProcessor srrf = show("srrf", ramp(3, 2));
		FloatProcessor proj = show("proj", new FloatProcessor(3, 2, new float[] {9, 8, 7, 6, 5, 4}));
		Plot plot = run("projected=proj srrf=srrf check");
		assertArrayEquals((float[]) srrf.getPixels(), plot.getXValues(), 0);
		assertArrayEquals((float[]) proj.getPixels(), plot.getYValues(), 0);
		Calibrate_ next = new Calibrate_();
		// setupDialog reads the saved preference, so a new instance sees the checkbox that the
		// previous run ticked.
		next.setupDialog();
		assertTrue(((Checkbox) next.gd.getCheckboxes().get(0)).getState());
	}

	@Test
	public void refusesImagesOfDifferentSizes() {
		show("srrf", ramp(3, 2));
		show("proj", ramp(2, 3));
		// The next IJ.error goes to the Log instead of a modal dialog, which is why it is set
		// again before each failing run.
		IJ.redirectErrorMessages();
		assertNull(run("projected=proj srrf=srrf"));
		assertTrue(IJ.getLog().contains("Dimensions mismatch - COMPUTER SAYS NO"));
	}

	@Test
	public void refusesOneImageAndImagesNot32Bit() {
		new ImagePlus("proj", new ByteProcessor(3, 2)).show();
		IJ.redirectErrorMessages();
		assertNull(run(""));
		assertTrue(IJ.getLog().contains("Needs at least two open images"));
		new ImagePlus("srrf", new ByteProcessor(3, 2)).show();
		IJ.redirectErrorMessages();
		assertNull(run("projected=proj srrf=srrf"));
		assertTrue(IJ.getLog().contains("Both images must be 32-bit"));
	}
}
