/*
 * URL-encoded form body that reports upload progress: writeTo wraps the destination stream in a
 * CountingOutputStream, which tells the listener the running byte count and the body's total
 * length.
 */
package it.openreply.qmaplibrary.net;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class UrlEncodedFormEntityWithProgress extends UrlEncodedFormEntity {
	
	private final ProgressListener listener;
	/**
	 * Receives the bytes written so far and the total body length, for example 512 of 2048.
	 */
	public interface ProgressListener {
		public void transferred(float num, long lenght);
	}
	
	@SuppressWarnings("unchecked")
	public UrlEncodedFormEntityWithProgress(List<? extends NameValuePair> parameters, ProgressListener listener) throws UnsupportedEncodingException {
	    // The cast only widens the element type for the parent constructor, which reads the list.
	    super((List<NameValuePair>) parameters);
	    this.listener = listener;
	  }
	
	@Override
	public void writeTo(final OutputStream out) throws IOException {
	    // The length is known before writing because the form is already encoded, so the listener
	    // gets a fixed total from the first callback.
	    super.writeTo(new CountingOutputStream(out, getContentLength(), listener));
	  }
}
