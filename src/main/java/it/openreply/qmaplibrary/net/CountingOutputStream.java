/*
 * Output stream wrapper that counts bytes as they pass through and reports the running total
 * together with the expected total to a progress listener after each write.
 */
package it.openreply.qmaplibrary.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends FilterOutputStream {
	private final UrlEncodedFormEntityWithProgress.ProgressListener mListener;
	private long mTransferred;
	private long mLenght;
	  public CountingOutputStream(final OutputStream out, long total, final UrlEncodedFormEntityWithProgress.ProgressListener listener) {
	    super(out);
	    mListener = listener;
	    mTransferred = 0;
	    mLenght = total;
	  }

	  public void write(int b) throws IOException {
	    out.write(b);
	    mTransferred++;
	    mListener.transferred(mTransferred, mLenght);
	  }

	  /**
	   * Forwards the whole block in one call, so the listener fires once per chunk rather than
	   * once per byte as FilterOutputStream's default would.
	   */
	  public void write(byte[] b, int off, int len) throws IOException {
	    out.write(b, off, len);
	    mTransferred += len;

	    mListener.transferred(mTransferred, mLenght);
	  }

	  /**
	   * Also overridden so the array goes to the wrapped stream directly and is counted exactly
	   * once.
	   */
	  public void write(byte[] b) throws IOException {
	    out.write(b);
	    mTransferred += b.length;

	    mListener.transferred(mTransferred, mLenght);
	  }
}
