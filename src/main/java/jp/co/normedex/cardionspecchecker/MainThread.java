/*
 * Runs the server's accept loop. It opens a ServerSocket on the debug or main port, as
 * DocCheckerServerManager.isDebug() decides, and for each connection starts a ConnectionThread
 * tagged with a running counter, then registers it with DocCheckerServerManager. setStop only sets
 * a flag that is checked between accepts, so a blocked accept() keeps the loop waiting until a
 * connection arrives or the socket fails. Any exception ends the loop, and the socket is then
 * closed.
 */
package jp.co.normedex.cardionspecchecker;

import java.net.ServerSocket;
import java.net.Socket;

import jp.co.normedex.cardionspecchecker.tool.ConnectionThread;
import jp.co.normedex.cardionspecchecker.util.DebugLog;

public class MainThread extends Thread {

	boolean stopFlag_ = false;
	
	public void setStop(boolean flag) {
		stopFlag_ = flag;
	}
	
    @Override
  	public void run() {
    	ServerSocket serverSoc = null;
    	long counter = 1;
    	try {
    		if (DocCheckerServerManager.isDebug() == true) {
    			serverSoc = new ServerSocket(DocCheckerServerManager.DEBUG_PORT);
    			DebugLog.println(" MainThread START withPort[8080]", true);
    		} else {
    			serverSoc = new ServerSocket(DocCheckerServerManager.MAIN_PORT);
    			DebugLog.println(" MainThread START withPort[80]", true);
    		}
    		
    		while (stopFlag_ == false) {
    			Socket nowsocket = serverSoc.accept();
    			ConnectionThread ct = new ConnectionThread(nowsocket, counter);
    			ct.start();
    			DocCheckerServerManager.addThread(ct);
    			
    			// Wraps back to 1 at Long.MAX_VALUE so the connection numbers stay positive.
    			counter++;
    			if (counter >= Long.MAX_VALUE) {
    				counter = 1;
    			}
    		}
    		
    	} catch (Exception de) {
    		DebugLog.println(" MainThread stop ", de, true);
    	}
    	
		try {
			if (serverSoc != null) {
				serverSoc.close();
            }
		} catch (Exception de) {
		}
    	
		DebugLog.println(" MainThread Closed", true);
		
	}
    
}
