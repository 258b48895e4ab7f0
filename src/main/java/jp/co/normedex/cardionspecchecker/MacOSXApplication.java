/*
 * Hooks the macOS application menu so that Preferences, About and Quit each run the main frame's
 * action of the same role ("setPreferences", "showVersion", "exitApp") through a built
 * ActionEvent, the same path a menu item takes. Each handler looks up the main frame through
 * DocCheckerServerManager when the event fires, so the frame must exist by then.
 */
package jp.co.normedex.cardionspecchecker;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.awt.event.ActionEvent;

import jp.co.normedex.cardionspecchecker.gui.CAction;
import jp.co.normedex.cardionspecchecker.gui.MainFrame;

public class MacOSXApplication {
	
	public static void apply() {

	    Application app = Application.getApplication();

	    app.setPreferencesHandler(new PreferencesHandler() {
	      @Override
	      public void handlePreferences(AppEvent.PreferencesEvent preferencesEvent) {
	        MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
	        CAction action = mainFrame.getAction("setPreferences");
	        action.actionPerformed(new ActionEvent(mainFrame, ActionEvent.ACTION_PERFORMED, action.getKey()));
	      }
	    });

	    app.setAboutHandler(new AboutHandler() {
	      @Override
	      public void handleAbout(AppEvent.AboutEvent aboutEvent) {
	        MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
	        CAction action = mainFrame.getAction("showVersion");
	        action.actionPerformed(new ActionEvent(mainFrame, ActionEvent.ACTION_PERFORMED, action.getKey()));
	      }
	    });

	    // quitResponse is left untouched here; whether the application exits is up to the exitApp
	    // action.
	    app.setQuitHandler(new QuitHandler() {
	      @Override
	      public void handleQuitRequestWith(AppEvent.QuitEvent quitEvent,
	          QuitResponse quitResponse) {
	        MainFrame mainFrame = DocCheckerServerManager.getMainFrame();
	        CAction action = mainFrame.getAction("exitApp");
	        action.actionPerformed(new ActionEvent(mainFrame, ActionEvent.ACTION_PERFORMED, action.getKey()));
	      }
	    });

	    // Disabling sudden termination makes the OS send a quit request through the handler above
	    // instead of ending the process without notice.
	    app.disableSuddenTermination();
	}

}
