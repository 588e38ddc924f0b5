/*
 * Reports the library's version as a fixed Version, parsed once from the literal "2.5.3" together
 * with its group and artifact ids.
 */
package com.fasterxml.jackson.datatype.hibernate4;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.Versioned;
import com.fasterxml.jackson.core.util.VersionUtil;

public final class PackageVersion implements Versioned {
	public final static Version VERSION = VersionUtil.parseVersion(
			"2.5.3", "com.fasterxml.jackson.datatype", "jackson-datatype-hibernate4");

	@Override
	public Version version() {
		return VERSION;
	}
}
