/*
 * Collects form fields and files under names and turns them into an Apache multipart entity for
 * MultipartRequest. Text values go to an identity-keyed map, and single files, file arrays and
 * file lists each go to their own map. getEntity walks the four maps in that order and adds one
 * part per value, so a name may appear in several parts. A progress listener set before getEntity
 * makes it build a MultipartProgressEntity instead of a plain one.
 */
package com.sydanix.corelib.util.net.netroid.mime;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequestParams{
	private Map<String, String> mMapStringRequest;
	private Map<String,File> mMapFileRequest;
	private Map<String,File[]> mMapFilesRequest;
	private Map<String,ArrayList<File>> mMapFilesListRequest;
	private MultipartProgressEntity.ProgressListener mProgressListener;
	
	public MultipartRequestParams() {
		// Keys are compared by reference, so get only finds a value stored under the same String
		// instance. Values added from a collection sit under fresh copies and cannot be read back
		// by get.
		mMapStringRequest = new IdentityHashMap<String,String>();
		mMapFileRequest = new HashMap<String, File>();
		mMapFilesRequest = new HashMap<String, File[]>();
		mMapFilesListRequest = new HashMap<String, ArrayList<File>>();
	}
	
	/**
	 * Which overload runs depends on the static type of the argument. A File passed as Object, or
	 * a List<File> not typed as ArrayList, lands here and is sent as text from toString. For
	 * example, put("tag", a list of "a" and "b") yields two text parts, both named tag.
	 */
	public void put(String key,Object obj){
		if(obj==null){
			return;
		}else if(obj instanceof Collection<?>){
			Collection<?> c=(Collection<?>) obj;
			Iterator<?> it=c.iterator();
			while(it.hasNext()){
				// IdentityHashMap: each value needs its own key instance to be kept
				mMapStringRequest.put(new String(key), it.next().toString());
			}
		}else{
			mMapStringRequest.put(key, obj.toString());
		}
	}
	
	public String get(String key) {
		return mMapStringRequest.get(key);
	}
	
	public void put(String key,File mFile){
		// Files that do not exist are dropped without notice; the file itself must be non-null.
		if (!mFile.exists()){
			return;
		}else{
			mMapFileRequest.put(key, mFile);
        }
	}
	
	public void put(String key,File[] mFiles){
		if(mFiles.length==0){
			return;
		}else{
			mMapFilesRequest.put(key, mFiles);
        }
	}
	
	public void put(String key,ArrayList<File> mArrayList){
		if(mArrayList.size()==0){
			return;
		}else{
			mMapFilesListRequest.put(key, mArrayList);
        }
	}
	
	public void setOnProgressListener(MultipartProgressEntity.ProgressListener progressListener){
		mProgressListener=progressListener;
	}
	
	public HttpEntity getEntity(){
		 MultipartEntity entity=null;
		 if(mProgressListener!=null){
			 entity= new MultipartProgressEntity(mProgressListener);
		 }else{
			 entity= new MultipartEntity();
		 }
		 for (Map.Entry<String, String> mStringEntry : mMapStringRequest.entrySet()) {
	        	try {
					entity.addPart(mStringEntry.getKey(),new StringBody(mStringEntry.getValue(), Charset.forName("UTF-8")));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	     }
	     for (Map.Entry<String, File> mFileEntry : mMapFileRequest.entrySet()) {
	        	File file = mFileEntry.getValue();
	        	FileBody fileBody = new FileBody(file);
	        	entity.addPart(mFileEntry.getKey(), fileBody);
	     }
	     for (Map.Entry<String, File[]> mFileEntry : mMapFilesRequest.entrySet()) {
	    	   File[] files=mFileEntry.getValue();
	    	   for (File file : files) {
	    		   FileBody fileBody = new FileBody(file);
		        	entity.addPart(mFileEntry.getKey(), fileBody);
			   }
	     }
	    for (Map.Entry<String, ArrayList<File>> mFileListEntry : mMapFilesListRequest.entrySet()) {
	    	ArrayList<File> files=mFileListEntry.getValue();
	    	for (File file : files) {
	    		FileBody fileBody = new FileBody(file);
	    		entity.addPart(mFileListEntry.getKey(), fileBody);
		    }
	    }
        return entity;
	}
}
