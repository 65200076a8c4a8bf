/*
 * Sends a multipart form as a POST and parses the reply as a JSON object. One HttpEntity is built
 * from the params on first use and kept in a field, and the body bytes and the Content-Type header
 * both come from it. So whichever of getBody or getBodyContentType runs first builds it, and the
 * other reuses it. A reply that cannot be decoded, or is not valid JSON, becomes a ParseError.
 */
package com.sydanix.corelib.util.net.netroid.mime;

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
	private MultipartRequestParams mParams;
	
	/**
	 * Shared by getBody and getBodyContentType. The multipart boundary named in the header must
	 * match the one written into the body, so both methods must read this same entity instance.
	 */
	private HttpEntity httpEntity=null;
	
	public MultipartRequest(String url, MultipartRequestParams params, Listener<JSONObject> listener) {
		super(Method.POST, url,listener);
		this.mParams=params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
            // Decodes with the charset the response reports; an unknown charset name lands in the
            // first catch.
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
        if (mParams != null) {
        	try {
        		if (httpEntity == null) {
        			httpEntity = mParams.getEntity();
        		}
                // If writing fails part way, whatever bytes already reached bos are still returned
                // below.
                httpEntity.writeTo(bos);
            } catch (IOException e) {
            	e.printStackTrace();
                logger.debug("IOException writing to ByteArrayOutputStream");
            }
        }
        // With null params the body is an empty array.
        return bos.toByteArray();
	}
	
	@Override
	public String getBodyContentType() {
		// Builds the entity from the params if getBody has not run yet; without params the default applies.
		if (httpEntity == null && mParams != null) {
			httpEntity = mParams.getEntity();
		}
		if (httpEntity == null) {
			return super.getBodyContentType();
		}
		logger.debug("httpEntity.getContentType().getValue()="+httpEntity.getContentType().getValue());
		return httpEntity.getContentType().getValue();
	}
}
