/*
 * Builds one GET request per operation against a single service endpoint, with every parameter
 * URL-encoded and a hash of the raw values added. request does all the transport work: it opens
 * the connection, treats any status other than 200 as failure, reads the whole body as UTF-8 and
 * maps an empty body or any exception to null. The calls block, so they have to run on a worker
 * thread. On the main thread Android's network check throws, and the catch turns that into null.
 */
package com.obbevel.common.share;

import android.net.Uri;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the level-sharing service. Every call blocks and returns null (false) when the
 * service fails or answers with an empty body.
 */
public class ShareService {
	/**
	 * Every query is appended directly after the trailing "?", so each one starts with the action
	 * name and its own parameters.
	 */
	private static final String SERVICE_URL = "http://games.example/wp-content/share/index.php?";
	
	public static String getLevelCode(String gameName, String userId, String levelString)
	{
		// The hash input is the unencoded values joined with nothing between them, in the same
		// order as they appear in the query.
		return request("share_code&game="+Uri.encode(gameName)+"&id="+Uri.encode(userId)+"&level="+Uri.encode(levelString),
				gameName+userId+levelString);
	}
	
	public static String getLevelString(String gameName, String levelCode)
	{
		return request("share_level&game="+Uri.encode(gameName)+"&code="+Uri.encode(levelCode),
				gameName+levelCode);
	}
	
	public static String getTestLevelString(String gameName, String levelCode)
	{
		return request("share_test&game="+Uri.encode(gameName)+"&code="+Uri.encode(levelCode),
				gameName+levelCode);
	}
	
	public static boolean isNeedLikeLevel(String gameName, String userId)
	{
		// Only a body of exactly "1" means true; a failed request (null) or any other answer means
		// false.
		return "1".equals(request("share_need_like&game="+Uri.encode(gameName)+"&id="+Uri.encode(userId),
				gameName+userId));
	}
	
	/**
	 * Returns "code;levelString" as the service sends it.
	 */
	public static String loadLevelToLike(String gameName, String userId, int difficulty, int index)
	{
		// The ints are appended as decimal text both in the query and in the hash input, so both
		// sides see the same digits.
		return request("share_to_like&game="+Uri.encode(gameName)+"&id="+Uri.encode(userId)+"&difficulty="+difficulty+"&index="+index,
				gameName+userId+difficulty+index);
	}
	
	/**
	 * Returns the level's like total as the service sends it.
	 */
	public static String sendLevelLike(String gameName, String userId, String levelString, int difficulty, String levelId, int like)
	{
		// levelId is encoded in the query but hashed raw, like every other string.
		return request("share_like&game="+Uri.encode(gameName)+"&id="+Uri.encode(userId)+"&level="+Uri.encode(levelString)
				+"&difficulty="+difficulty+"&level_id="+Uri.encode(levelId)+"&like="+like,
				gameName+userId+levelString+difficulty+levelId+like);
	}
	
	private static String request(String query, String toHash)
	{
		try{
			// The hash is always the last parameter and is never encoded.
			URL url = new URL(SERVICE_URL+query+"&hash="+HashUtil.getHash(toHash));
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			try{
				// On a status other than 200 the body is not read; the finally block still
				// disconnects.
				if(conn.getResponseCode()!=HttpURLConnection.HTTP_OK)
					return null;
				
				BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte data[] = new byte[1024];
				int readBytes;
				// Reads in 1 KB chunks until the stream reports its end, collecting every byte
				// before any decoding, so a multi-byte character split across chunks is still
				// decoded correctly.
				while ((readBytes = in.read(data, 0, data.length)) > 0) {
					body.write(data, 0, readBytes);
				}
				in.close();
				
				String result = body.toString("UTF-8");
				// An empty body is reported as null, the same as a failure.
				return result.length()>0 ? result : null;
			}finally{
				conn.disconnect();
			}
		}catch(Exception ex)
		{
			// Any exception, whether a malformed URL, an I/O failure or the network check, becomes
			// null.
			return null;
		}
	}
}
