// Stand-in for the HDMS scanner service's callback interface (com.android.scanner.DecodeCallback, an AIDL
// interface): the decoded barcode arrives in a Bundle under "scandata".
package com.android.scanner;

import android.os.Bundle;

public interface DecodeCallback {
	void onDecodeComplete(Bundle bundle);

	/**
	 * Not a Binder here, unlike an AIDL-generated Stub.
	 */
	abstract class Stub implements DecodeCallback {
	}
}
