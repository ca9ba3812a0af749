/*
 * Shows a high-score table as a ListView whose adapter fetches scores through a ScoreService when
 * a network is active. The adapter starts a ScoreRetrieveThread behind a progress dialog; its
 * Handler parses the "record" elements of the returned document into ScoreRecord rows, or adds one
 * error row, then refreshes the list. getView draws each row as a ScoreView, which prefixes the
 * place, bolds and colours the selected row, and may add a description line. Without a network, or
 * after a failed request, the list holds one message row.
 */
package com.obbevel.common.score;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbevel.tile.master.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ScoreListView extends ListView {
	
	/**
	 * Label put before each row's description; while null, descriptions are not shown.
	 */
	String showAddon = null;
	
	public ScoreListView(Context context, String gameName, String gameType, String userId){
		super(context);
		setAdapter(new ScoreListAdapter(context, gameName, gameType, userId));	
		setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * The adapter is set before showAddon, which is safe because rows are built later in getView,
	 * and ScoreView reads showAddon from this outer view at that time.
	 */
	public ScoreListView(Context context, String gameName, String gameType, String userId, String showAddon){
		super(context);
		setAdapter(new ScoreListAdapter(context, gameName, gameType, userId));
		this.showAddon = showAddon;
		setBackgroundColor(Color.WHITE);
	}
	
	/**
	 * Error and "no records" rows have an empty place and a null description, so they show only
	 * their message, with no place prefix and no description line.
	 */
	private class ScoreView extends LinearLayout{
		public ScoreView(Context context, String place, String name, String record, boolean isSelected, String description){
			super(context);
			LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			factory.inflate(R.layout.highscores, this);		
	
			TextView nameView = (TextView)findViewById(R.id.name);
			TextView valueView = (TextView)findViewById(R.id.record);
			
			if (!"".equals(place)) {
				name = place + ".  " + name;
			}
			
			if (description != null) {
				description = description.trim();
				try {
					// indexOf finds the first '+', so it is stripped only when that first '+' is
					// the last character: "5+" becomes "5", but "1+2+" stays as it is.
					if (description.length() > 0 && description.indexOf("+") == description.length() - 1) {
						description = description.substring(0, description.length() - 1);
					}
				} catch (Exception e) {
					
				}
			}
			
			if (showAddon != null && description != null && !"".equals(place)) {
				name += "\n" + showAddon + " " + description;
			}
			
			nameView.setText(name);
			valueView.setText(record);
			if (isSelected){
				nameView.setTypeface(Typeface.DEFAULT_BOLD);
				valueView.setTypeface(Typeface.DEFAULT_BOLD);

				nameView.setTextColor(Color.BLUE);
				valueView.setTextColor(Color.BLUE);

			} else {
				nameView.setTextColor(Color.DKGRAY);
				valueView.setTextColor(Color.DKGRAY);
			}
		}
	}
	
	/**
	 * One table row. selected comes from the document and marks the row drawn in bold blue.
	 */
	private class ScoreRecord {
		String place;
		String userName;
		String value;
		private boolean selected = false;
		String description;
		
		public ScoreRecord(String place, String userName, String value, String description) {
			this.place = place;
			this.userName = userName;
			this.value = value;
			this.description = description;
		}
		public ScoreRecord(String place, String userName, String value, String description, boolean selected) {
			this.place = place;
			this.userName = userName;
			this.value = value;
			this.description = description;
			this.selected = selected;
		}

		public String getUserName() {
			return userName;
		}

		public String getPlace() {
			return place;
		}

		public String getValue() {
			return value;
		}

		public boolean isSelected() {
			return selected;
		}
		
		public String getDescription() {
			return description;
		}
	}
	
	/**
	 * records starts empty and is filled either on the Handler's thread after the reply or
	 * straight away with one error row when offline; getCount reports its size.
	 */
	public class ScoreListAdapter extends BaseAdapter {
	
		ArrayList<ScoreRecord> records=new ArrayList<ScoreRecord>();
	
		private Context mContext;
			
	    public ScoreListAdapter(Context c, String gameName, String gameType, String userId) {
	        mContext = c;        
	        initContent(gameName, gameType, userId);
	    }
		
		
	    //-------------------------------------------------------------------
		// Init score table
	    //-------------------------------------------------------------------
		private void initContent(String gameName, String gameType, String userId){
			final ScoreService service = new ScoreService(userId, gameName, gameType);
	    	if (isOnline()) {
	    		// The dialog is indeterminate and not cancelable, and it stays up until the
	    		// Handler runs.
	    		final ProgressDialog progress = ProgressDialog.show(mContext, "", mContext.getResources().getString(R.string.wait_for_service_reply), true);
	    		// The Handler binds to the Looper of the thread that built the adapter, so records
	    		// changes and notifyDataSetChanged run on that thread.
	    		new ScoreRetrieveThread(new Handler(){
	    			@Override
	    			public void handleMessage(Message msg) {
	    				try {
	    					// Errors from dismiss are swallowed so the rows are still filled and
	    					// the list refreshed.
	    					progress.dismiss();
	    				} catch (Exception e) {						
						}
	    				if (msg.obj != null) {
		    				parseDoc((Document)msg.obj);
	    				} else {
	    					// A null obj means the fetch failed, so a single error row is shown
	    					// instead.
	    					fillErrorMessage();
	    				}
	    				notifyDataSetChanged();
	    			}
	    		}, service).start();
	   		} else {
	    		fillErrorMessage();
	    	}
		}
		
		//-------------------------------------------------------------------
		// Check if ready to establish connections
		//-------------------------------------------------------------------
    	public boolean isOnline() {
            ConnectivityManager cm =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
        	return false;
    	}
	
    	//-------------------------------------------------------------------
		// Fill error message in case there is communication problem
    	//-------------------------------------------------------------------
		private void fillErrorMessage() {
			// The empty place keeps this row free of a place prefix and a description line in
			// ScoreView.
			ScoreRecord scoreRecord = new ScoreRecord("", mContext.getResources().getString(R.string.could_not_retrieve_scores), "", null);
			records.add(scoreRecord);
		}
		
	    //-------------------------------------------------------------------
		// Parse XML table  
	    //-------------------------------------------------------------------
		private void parseDoc(Document doc) {
			
			// Reads each "record" element's position, username, recordvalue and optional
			// description; text is taken from the first child node only, and a missing text child
			// leaves an empty string.
			NodeList l = doc.getElementsByTagName("record");
	        for (int i=0; i<l.getLength(); i++) {
	        	Node node = l.item(i);
        		if (node instanceof Element) {
        			Element e = (Element)node;
        			
        			Node placeNode = e.getElementsByTagName("position").item(0);
        			String place = "";
        			if (placeNode.getFirstChild() != null) {
        				place = placeNode.getFirstChild().getNodeValue();
            		}
        			
        			Node userNameNode = e.getElementsByTagName("username").item(0);
            		String userName = "";
            		if (userNameNode != null && userNameNode.getFirstChild() != null) {
                		
            			userName = userNameNode.getFirstChild().getNodeValue();
            		}
            		
            		// new Boolean(String) is true only for "true", ignoring case; any other text
            		// gives false.
            		boolean selected = new Boolean(userNameNode.getAttributes().getNamedItem("selected").getNodeValue());
            		
            		Node valueNode = e.getElementsByTagName("recordvalue").item(0);
            		String value = "";
            		if (valueNode.getFirstChild() != null) {
            			value = valueNode.getFirstChild().getNodeValue();
                	}
            		
            		String description = "";
            		Node descriptionNode = e.getElementsByTagName("description").item(0);
            		if (descriptionNode != null && descriptionNode.getFirstChild() != null) {
            			description = descriptionNode.getFirstChild().getNodeValue();
                	}
            		
            		// Only the user name is trimmed; place and value are kept exactly as read.
            		ScoreRecord scoreRecord = new ScoreRecord(place, userName.trim(), value, description, selected);
        			records.add(scoreRecord);
        		}
        	}
	        // A reply with no record elements still shows one "no records yet" row instead of an
	        // empty list.
	        if (records.size() == 0) {
	        	ScoreRecord scoreRecord = new ScoreRecord("", mContext.getResources().getString(R.string.no_records_yet), "", null);
				records.add(scoreRecord);
	        }
	    }
	
	    public int getCount() {
	        return records.size();
	    }
	
	    public Object getItem(int position) {
	        // Returns the position index itself, not the ScoreRecord.
	        return position;
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }

	    
	    /**
	     * A new ScoreView is inflated on every call; convertView is never reused.
	     */
	    public View getView(int position, View convertView, ViewGroup parent) {
	        return new ScoreView(mContext, records.get(position).getPlace(), records.get(position).getUserName(), records.get(position).getValue(), records.get(position).isSelected(),
	        		records.get(position).getDescription());
	    }
	}
}
