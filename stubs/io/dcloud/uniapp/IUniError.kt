// Stand-in for the DCloud uni-app runtime (io.dcloud.uniapp): the error type handed to fail callbacks.
package io.dcloud.uniapp

interface IUniError {
	var errSubject: String
	var errCode: Number
	var errMsg: String
}
