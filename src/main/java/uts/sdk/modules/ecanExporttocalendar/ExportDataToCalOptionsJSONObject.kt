/*
 * Holds the JS-side options for exportDataToCalByJs: the exportData string plus three optional
 * callbacks kept private behind getters and setters, which exportDataToCalByJs reads when wrapping
 * them.
 */
package uts.sdk.modules.ecanExporttocalendar

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

open class ExportDataToCalOptionsJSONObject: UTSJSONObject() {
    /**
     * Must be set before exportDataToCalByJs reads it, since reading an unset lateinit throws.
     */
    lateinit var exportData: String
    private var success: UTSCallback? = null
	
    private var fail: UTSCallback? = null
	
    private var complete: UTSCallback? = null
	
    fun getSuccess(): UTSCallback? {
		return success;
	}
    fun setSuccess(value: UTSCallback?) {
    	success = value
    }
	
    fun getFail(): UTSCallback? {
		return fail;
	}
    fun setFail(value: UTSCallback?) {
    	fail = value
    }
	
    fun getComplete(): UTSCallback? {
		return complete;
	}
    fun setComplete(value: UTSCallback?) {
    	complete = value
    }
}
