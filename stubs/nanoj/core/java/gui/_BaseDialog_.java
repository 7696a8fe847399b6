// Stand-in for the dialog base class of a framework that no registry serves.
package nanoj.core.java.gui;

import ij.IJ;
import ij.Prefs;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

public abstract class _BaseDialog_ implements PlugIn {

	public GenericDialog gd;
	public boolean autoOpenImp, useSettingsObserver;
	public Log log = new Log();

	public static class Log {
		public void msg(String text) {
			IJ.log(text);
		}

		public void error(String text) {
			IJ.error(text);
		}
	}

	public abstract boolean beforeSetupDialog(String arg);
	public abstract void setupDialog();
	public abstract boolean loadSettings();
	public abstract void execute();

	public void run(String arg) {
		if (!beforeSetupDialog(arg)) return;
		setupDialog();
		gd.showDialog();
		if (gd.wasCanceled() || !loadSettings()) return;
		execute();
	}

	public boolean getPrefs(String key, boolean defaultValue) {
		return Prefs.get(getClass().getName()+"."+key, defaultValue);
	}

	public void setPrefs(String key, boolean value) {
		Prefs.set(getClass().getName()+"."+key, value);
	}
}
