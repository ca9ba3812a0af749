/*
 * Holds a static list of world scores fetched once in the background and turns a score into a
 * world position. loadRecordsOnce fetches only while the list is empty; updateRecords starts a
 * WorldRecordsThreadOptimal whose Handler replaces the list and parses the "s" elements of the
 * returned document. getWorldPosition counts the stored scores the given score meets or beats,
 * then getOptimalPosition swaps certain counts for coarse round figures.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//Provides service to obtain actual position in worldwide high score list
public class GlobalPositionServiceOptimal {
	private static Vector<Integer> records = new Vector<Integer>();
	
	public static void loadRecordsOnce(String game) {
		// The check sees only an empty list, so each call made before the first reply starts
		// another fetch thread.
		if (records.size() == 0) {
			updateRecords(game);
		}
	}
	
	protected static void updateRecords(String game) {
		new WorldRecordsThreadOptimal(new Handler() {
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
		    NodeList l = doc.getElementsByTagName("s");
	        for (int i=0; i<l.getLength(); i++) {
	        	Node n = l.item(i);
	        	int rec = 0;
	        	if (n.getFirstChild() != null) {
	        		rec = new Integer(n.getFirstChild().getNodeValue()); 
	        	}
	        	if (rec > 0) {
	        		// Inserting at index 0 reverses document order; the ranking loop below relies
	        		// on the list ascending.
	        		records.add(0, new Integer(rec));	        		
	        	}
	        }
		} catch (Exception e) {			
		}
	}
	
	public static int getWorldPosition(int score) {
		// A score of 0 is given no position, just like an empty list.
		if (records.size() == 0 || score == 0) {
			return 0;
		}
		int count = records.size() + 1;
		for (int i=0; i<records.size() && score >= records.get(i); i++) {
			count--;
		}
		return getOptimalPosition(count);
	}
	
	private static int getOptimalPosition(int pos) {
		// Counts 101 to 109 are replaced by the round figures listed, e.g. a count of 103 becomes
		// 1000; every other count, 110 or above included, is returned unchanged.
		switch (pos) {
		case 101: return 200;
		case 102: return 500;
		case 103: return 1000;
		case 104: return 10000;
		case 105: return 100000;
		case 106: return 1000000;
		case 107: return 10000000;
		case 108: return 100000000;
		case 109: return 1000000000;
		default: return pos;
		}
	}
	
}
