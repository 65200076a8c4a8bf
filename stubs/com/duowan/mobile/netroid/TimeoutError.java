// Stand-in for Netroid (com.duowan.mobile.netroid): the connection or the read timed out.
package com.duowan.mobile.netroid;

public class TimeoutError extends NetroidError {
}
