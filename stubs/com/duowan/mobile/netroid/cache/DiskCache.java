// Stand-in for Netroid (com.duowan.mobile.netroid): keeps responses of requests that set a cache
// expire time as files in one directory (the size limit is taken but not enforced).
package com.duowan.mobile.netroid.cache;

import com.duowan.mobile.netroid.NetworkResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class DiskCache {
	private final File mRootDirectory;

	public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
		mRootDirectory = rootDirectory;
	}

	private File fileFor(String key) {
		return new File(mRootDirectory, Integer.toHexString(key.hashCode()) + "_" + key.length());
	}

	/** The stored response, or null when there is none or it has expired. */
	public synchronized NetworkResponse get(String key) {
		try (DataInputStream in = new DataInputStream(new FileInputStream(fileFor(key)))) {
			if (in.readLong() < System.currentTimeMillis()) {
				return null;
			}
			int status = in.readInt();
			String charset = in.readUTF();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			return new NetworkResponse(status, data, charset, new Header[0]);
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void put(String key, NetworkResponse response, long expireAt) {
		mRootDirectory.mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(fileFor(key)))) {
			out.writeLong(expireAt);
			out.writeInt(response.statusCode);
			out.writeUTF(response.charset);
			out.writeInt(response.data.length);
			out.write(response.data);
		} catch (IOException e) {
			fileFor(key).delete();
		}
	}
}
