/*
 * The byte count restarts at zero each time writeTo runs, and the listener is called on whatever
 * thread writes the body.
 */
package com.sydanix.corelib.util.net.netroid.mime;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart body that reports the bytes written so far while it is being written.
 */
public class MultipartProgressEntity extends MultipartEntity {
	/**
	 * Must not be null, since every write calls it without a check.
	 */
	private final ProgressListener mListener;

	public MultipartProgressEntity(ProgressListener listener) {
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutputStream(outstream) {
			private long mTransferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				// Overriding the bulk write forwards the block in one piece; FilterOutputStream
				// would otherwise split it into single-byte writes.
				out.write(b, off, len);
				mTransferred += len;
				mListener.transferred(mTransferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				mTransferred++;
				mListener.transferred(mTransferred);
			}
		});
	}

	public interface ProgressListener {
		void transferred(long num);
	}
}
