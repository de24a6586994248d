/*
 * Builds HTTP connections and form bodies and reads response text for the network tasks.
 * getOpenedConnection is reached through one eagerly created instance, while the query, gzip and
 * logging helpers are static. Callers configure and connect the returned connection themselves.
 */
package it.openreply.qmaplibrary.net.task.utils;

import android.util.Pair;

import it.openreply.qmaplibrary.net.UserAgentManager;
import it.openreply.qmaplibrary.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

/**
 * Utils class that fine manage http connection. 
 *
 */
public class URLConnectionUtils {
    private static URLConnectionUtils ourInstance = new URLConnectionUtils();

    private static final String TAG = URLConnectionUtils.class.getSimpleName();

    public static URLConnectionUtils getInstance() {
        return ourInstance;
    }

    private URLConnectionUtils() {
    }

	/**
	 * Retrieve an opened connection.
	 *
	 * @throws java.io.IOException
	 */
	public HttpURLConnection getOpenedConnection(String url)
			throws IOException {
		HttpURLConnection urlConn;

		URL urlObj = new URL(url);
		// openConnection only creates the connection object and sends nothing yet. An https URL,
		// matched regardless of case, yields an HttpsURLConnection, which is returned as
		// HttpURLConnection so callers handle both schemes the same way.
		urlConn = urlObj.getProtocol().toLowerCase().equals("https") ?
				(HttpsURLConnection) urlObj.openConnection() :
				(HttpURLConnection) urlObj.openConnection();
		// Every connection gets the User-Agent from UserAgentManager, set before callers add their
		// own headers.
		urlConn.setRequestProperty("User-Agent", UserAgentManager.getUserAgent());

		return urlConn;
	}

	/**
	 * Build query.
	 *
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static String getQuery(List<Pair<String, String>> data)
			throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		// Pairs are joined in list order with & and no trailing separator, so an empty list yields
		// an empty string.
		for (Pair<String, String> pair : data) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

            // URLEncoder form-encodes both key and value, so spaces become +. For example, [(a, "1
            // 2"), (b, null)] gives a=1+2&b=.
            result.append(URLEncoder.encode(pair.first, "UTF-8"));
            result.append("=");

            if(pair.second != null) {
                result.append(URLEncoder.encode(pair.second, "UTF-8"));
            } else {
                // A null value is written as an empty value, so the key is still kept.
                result.append(URLEncoder.encode("", "UTF-8"));
            }
        }

		return result.toString();
	}
	
	/**
	 * Standard method that should be used to uncompress
	 * the inpustream.
	 * @throws java.io.IOException
	 */
	public static String uncompressInputStream(InputStream responseStream)throws IOException{
		GZIPInputStream zis = null;
		InputStreamReader gis = null;
		BufferedReader b = null;
		
		StringBuilder result = new StringBuilder();
		
		//read server response
		try {
			// The GZIPInputStream constructor reads the gzip header, so a stream that is not gzip
			// fails here with an IOException.
			zis = new GZIPInputStream(responseStream);
			gis = new InputStreamReader(zis, "UTF-8");
			b = new BufferedReader(gis);
			String str = "";
			// readLine strips each line terminator, and a newline is added after every line. As a
			// result CRLF becomes LF, and any non-empty result ends with a newline.
			while ((str = b.readLine()) != null) {			
				result.append(str+"\n");
			}
		}finally{
			// Close failures are printed rather than thrown, so they never hide an exception
			// raised while reading.
			try {
				if(zis != null)
					zis.close();
				
				if(gis != null)
					gis.close();
				
				if(b != null)
					b.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result.toString();
		
	}

   /**
    * Reads the whole response in the platform default charset and joins the lines with no
    * separators. It prints the text to standard output and to Utils.d. This consumes the input
    * stream, and read errors are printed and swallowed.
    */
   public static void logResponse(URLConnection urlConnection) {
        BufferedReader reader = null;
        try {
            /****** Read back the data from server *****/
            reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            System.out.println(sb.toString());
            reader.close();
            Utils.d("POST RESULT String: ", "post: "+sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
