/*
 * Keeps a static list of world-record scores and ranks a given score against it. updateRecords
 * starts a WorldRecordsThread whose Handler replaces the list with a fresh one and fills it from
 * the "score" elements of the returned DOM document. getWorldPosition counts how many stored
 * scores the given score meets or beats. Until a reply arrives, or when nothing parsed, the
 * position is 0.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Provides service to obtain current position in worldwide high score list
//This class is obsolete
@Deprecated
public class GlobalPositionService {
	private static Vector<Integer> records = new Vector<Integer>();
	
	
	protected static void updateRecords(String game) {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, and handleMessage runs back on that thread.
		new WorldRecordsThread(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				records = new Vector<Integer>();
				if (msg.obj != null) {
					parseDoc((Document)msg.obj);
				}
			}
		}, game).start();
	}
	
	
	private static void parseDoc(Document doc) {
		try {
		    NodeList l = doc.getElementsByTagName("score");
	        for (int i=0; i<l.getLength(); i++) {
	        	Node n = l.item(i);
	        	int rec = 0;
	        	if (n.getFirstChild() != null) {
	        		// Non-numeric text makes new Integer throw NumberFormatException; the catch
	        		// below ends parsing and keeps the scores added so far.
	        		rec = new Integer(n.getFirstChild().getNodeValue()); 
	        	}
	        	if (rec > 0) {
	        		// Inserting at index 0 reverses document order, so the list ascends only if
	        		// the document lists scores from highest to lowest.
	        		records.add(0, new Integer(rec));	        		
	        	}
	        }
		} catch (Exception e) {			
		}
	}
	
	public static int getWorldPosition(int score) {
		if (records.size() == 0) {
			return 0;
		}
		int count = records.size() + 1;
		// Stops at the first stored value above the score. Example: list [10, 20, 30], score 25:
		// count starts at 4, drops for 10 and 20, stops at 30, returns 2.
		for (int i=0; i<records.size() && score >= records.get(i); i++) {
			count--;
		}
		return count;
	}
}
