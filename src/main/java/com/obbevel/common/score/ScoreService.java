/*
 * Builds HTTP GET queries against a remote score service and parses the replies into DOM
 * Documents. An instance holds the player, game and score context that its instance methods splice
 * into the query string, so the constructor chosen decides which calls have what they need:
 * getRecords needs id, getPosition needs score, and submitRecord needs id, name and score. Two
 * static lookups take only a game name. Every call blocks on the network, which is why the thread
 * classes in this package wrap them.
 */
package com.obbevel.common.score;

import android.net.Uri;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class ScoreService {
	String game;
	String gameType;
	String id;
	String name;
	int score;
	String addon;
	
	
	
	/**
	 * Fills only id, game and gameType, as getRecords needs; name and addon stay null and score
	 * stays 0.
	 */
	public ScoreService(String id,String gameName,String gameType)
	{
		game = gameName;
		this.gameType = gameType;
		this.id = id;
	}
	
	/**
	 * Fills only score, game and gameType, as getPosition needs; id and name stay null.
	 */
	public ScoreService(int score,String gameName,String gameType)
	{
		game = gameName;
		this.gameType = gameType;
		this.score = score;
	}
	
	public ScoreService(String gameName,String gameType,String id,String name,int score)
	{
		game = gameName;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.score = score;
	}
	
	public ScoreService(String gameName,String gameType,String id,String name,int score,String addon)
	{
		game = gameName;
		this.gameType = gameType;
		this.id = id;
		this.name = name;
		this.score = score;
		this.addon = addon;
	}
	
	/**
	 * The game name goes into the query unencoded, so it must already be URL-safe. Network and
	 * parse errors reach the caller unchanged.
	 */
	public static Document getAllRecords(String gameName) throws Exception
	{
		Document doc = null;
		
		try{
		                                  
		    URL url = new URL("http://games.example/wp-content/records/index.php?getgamescores=1&gamename="+gameName);
		    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    InputStream in = url.openStream();
		    doc = builder.parse(new InputSource(in));
		    in.close();
		    // normalize merges adjacent text nodes, so readers of element text get one node per
		    // value.
		    doc.getDocumentElement().normalize();
		    
		}catch(Exception ex)
		{
			throw ex;
		}
		
		return doc;
	}
	
	public static Document getOptimalRecords(String gameName) throws Exception
	{
		Document doc = null;
		
		try{
		                                  
		    URL url = new URL("http://games.example/wp-content/scores/index.php?getoptimalscores=1&gamename="+gameName);
		    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    InputStream in = url.openStream();
		    doc = builder.parse(new InputSource(in));
		    in.close();
		    doc.getDocumentElement().normalize();
		    
		}catch(Exception ex)
		{
			throw ex;
		}
		
		return doc;
	}
	
	public boolean submitRecord()
	{
			try{
				String addText = "";
				// addon is optional: when null the description parameter is left out, but addon is
				// still passed to the score hash.
				if(addon!=null)
				{
					addText = "&description="+Uri.encode(addon);
				}
				String encodedName = Uri.encode(name);
				
			    // Only name and addon are percent-encoded; id, game and gameType go in raw. The
			    // hash is built from game, addon, score and id, so all four must match the values
			    // sent.
			    String urlString = "http://games.example/wp-content/records/index.php?storerecord=1&userid="+id+"&username="+encodedName+"&gamename="+game+"&gametype="+gameType+"&hash="+HashUtil.getScoreHash(game, addon, score, id)+"&record="+score+addText;
			    URL url = new URL(urlString);
			    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			    DocumentBuilder builder = builderFactory.newDocumentBuilder();
			    InputStream in = url.openStream();
			    // The reply is parsed only to check that it is well-formed XML; its contents are
			    // ignored, and any network or parse failure gives false.
			    Document doc = builder.parse(new InputSource(in));
			    in.close();
			    doc.getDocumentElement().normalize();
			    
			    return true;
		    
			}catch(Exception ex)
			{
				return false;
			}
	}
	
	public Document getRecords() throws Exception
	{
		Document doc = null;
		try{
			String urlString = "http://games.example/wp-content/records/index.php?getrecords=1&userid="+id+"&gamename="+game+"&gametype="+gameType;
			
		    URL url = new URL(urlString);
		    DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder = builderFactory.newDocumentBuilder();
		    InputStream in = url.openStream();
		    doc = builder.parse(new InputSource(in));
		    in.close();
		    doc.getDocumentElement().normalize();
		}catch(Exception ex)
		{
			throw ex;
		}
		return doc;
	}
	/**
	 * Returns the raw reply body as text rather than XML, read in 1 KB chunks; a 2500-byte reply
	 * takes reads of 1024, 1024 and 452 bytes.
	 */
	public String getPosition() throws Exception
	{
		StringBuilder finalStr = new StringBuilder();
		try{
			String urlString = "http://games.example/wp-content/records/index.php?getplace=1&record="+score+"&gamename="+game+"&gametype="+gameType;
			
		    URL url = new URL(urlString);
		    
		    BufferedInputStream in = new BufferedInputStream(url.openStream());
		    
			   byte data[] = new byte[1024];
			   int readBytes;
			    
			
			   while ((readBytes = in.read(data, 0, data.length)) > 0) {
			      // Each chunk is decoded on its own with the platform default charset.
			      finalStr.append(new String(data, 0, readBytes));
			    }
			
			   in.close();
		    
		}catch(Exception ex)
		{
			throw ex;
		}
		return finalStr.toString();
	}
	
}
