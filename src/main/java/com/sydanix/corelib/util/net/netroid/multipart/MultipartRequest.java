/*
 * Sends a multipart POST built from this package's MultipartRequestParams and parses the reply as
 * a JSON object, turning undecodable text or invalid JSON into a ParseError. One HttpEntity from
 * params.getEntity() is created on first use and kept. Because of this, the body bytes and the
 * Content-Type header describe the same entity, whichever method runs first. getBody also logs the
 * whole body as text at debug level.
 */
package com.sydanix.corelib.util.net.netroid.multipart;

import com.duowan.mobile.netroid.AuthFailureError;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.Response;
import com.sydanix.corelib.util.Log;
import com.sydanix.corelib.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MultipartRequest extends Request<JSONObject>{
	private static final Log logger=LogFactory.getLog(MultipartRequest.class);
	private MultipartRequestParams params=null;
	/**
	 * Set lazily by getBody or getBodyContentType and never reset, so later calls reuse the first
	 * entity.
	 */
	private HttpEntity httpEntity=null;
	
	public MultipartRequest(String url, MultipartRequestParams params, Listener<JSONObject> listener) {
		super(Method.POST, url,listener);
		this.params=params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
            String jsonString = new String(response.data,response.charset);
            JSONObject mJsonObject=new JSONObject(jsonString);
            return Response.success(mJsonObject ,response);
        } catch (UnsupportedEncodingException e) {
        	logger.debug("xx1x="+e.getMessage()); 
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
        	logger.debug("xx2x="+je.getMessage());
            return Response.error(new ParseError(je));
        }
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (params != null) {
        	if (httpEntity == null) {
        		httpEntity = params.getEntity();
        	}
        	try {
                // On an IOException the bytes written so far are kept and returned.
                httpEntity.writeTo(bos);
            } catch (IOException e) {
            	e.printStackTrace();
                logger.debug("IOException writing to ByteArrayOutputStream");
            }
        	// Decodes with the platform default charset only for the debug log; the returned array
        	// is not affected.
        	String bodyString = new String(bos.toByteArray());
    		logger.debug("bodyString is :"+bodyString);
        }
        // Empty array when params is null.
        return bos.toByteArray();
	}
	
	@Override
	public String getBodyContentType() {
		// Builds the entity from the params if getBody has not run yet; without params the default applies.
		if (httpEntity == null && params != null) {
			httpEntity = params.getEntity();
		}
		if (httpEntity == null) {
			return super.getBodyContentType();
		}
		logger.debug("httpEntity.getContentType().getValue()="+httpEntity.getContentType().getValue());
		return httpEntity.getContentType().getValue();
	}
}
