// Stand-in for Netroid (com.duowan.mobile.netroid): thrown by Request.getBody/getParams when the
// request cannot be authorised.
package com.duowan.mobile.netroid;

public class AuthFailureError extends NetroidError {
}
