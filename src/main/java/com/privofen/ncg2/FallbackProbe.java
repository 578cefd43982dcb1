package com.privofen.ncg2;

/**
 * Used when the key store cannot hold the device key: the device ID is kept as it is.
 */
class FallbackProbe extends PlatformProbe {

	@Override
	boolean isSupported() {
		return false;
	}

	@Override
	String resolve(String pathname) {
		return pathname;
	}

	@Override
	String convert(String filePath) {
		return filePath;
	}
}
