/*
 * Named content encoding with GZIP predefined. Equality ignores the case of the name, and hashCode
 * lowercases it with the ENGLISH locale so that "GZIP" and "gzip" are equal and hash alike.
 */
package com.cm.iot.shareframe.core.restful;

import java.util.Locale;

public class EnCodings extends Metadata {

	public static final EnCodings GZIP = new EnCodings("gzip", "GZip compression");

	public EnCodings(String name, String description) {
		super(name, description);
	}

	public final boolean equals(Object object) {
		return object instanceof EnCodings && this.getName().equalsIgnoreCase(((EnCodings) object).getName());
	}

	public final int hashCode() {
		String name = this.getName();
		return name == null ? 0 : name.toLowerCase(Locale.ENGLISH).hashCode();
	}
}
