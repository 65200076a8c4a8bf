/*
 * Produces a random UUID as 32 lower-case hex characters, without dashes.
 */
package com.sydanix.mobilehrp.util;

import java.util.UUID;

public class UUIDGenerator {

	/**
	 * 32位不带"-"的UUID
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
