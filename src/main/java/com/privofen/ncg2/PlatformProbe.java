/*
 * The static factory returns a DeviceIdEncryptor when its initialize(context) succeeds and a
 * FallbackProbe otherwise; subclasses implement the three abstract operations.
 */
package com.privofen.ncg2;

import android.content.Context;

abstract class PlatformProbe {

	static PlatformProbe create(Context context) {
		DeviceIdEncryptor encryptor = new DeviceIdEncryptor();
		if (encryptor.initialize(context) == false) {
			return new FallbackProbe();
		}

		return encryptor;
	}

	abstract boolean isSupported();

	abstract String resolve(String pathname);

	abstract String convert(String filePath);
}
