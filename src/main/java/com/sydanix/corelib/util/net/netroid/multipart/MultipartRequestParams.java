package com.sydanix.corelib.util.net.netroid.multipart;

/**
 * The same form fields and files as the mime variant, for this package's MultipartRequest.
 */
public class MultipartRequestParams extends com.sydanix.corelib.util.net.netroid.mime.MultipartRequestParams {
}
