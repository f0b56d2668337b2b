/*
 * A version made of its numbers only: "4.1" equals "4.1.0", and "3.4.2" comes before "4.0.0".
 * Anything after a '-' (e.g. "-SNAPSHOT") is ignored; null or no number counts as "0".
 */
package net.brilara.cryptography.version;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NormalizedVersion implements Comparable<NormalizedVersion> {
	private static final Pattern NUMBER = Pattern.compile("\\d+");

	private final List<Integer> parts = new ArrayList<>();
	private final String version;

	public NormalizedVersion(final String version) {
		this.version = version;
		if (version != null) {
			// Only text before the first '-' counts, and every run of digits becomes a part:
			// "4.1.0-SNAPSHOT" gives 4, 1, 0. A run beyond the int range makes Integer.valueOf
			// throw.
			final Matcher matcher = NUMBER.matcher(version.split("-")[0]);
			while (matcher.find()) {
				this.parts.add(Integer.valueOf(matcher.group()));
			}
		}
		// Trailing zeros are dropped, so [4, 1, 0] becomes [4, 1]; equal versions then have equal
		// lists, which equals and hashCode rely on.
		while (!this.parts.isEmpty() && this.parts.get(this.parts.size() - 1) == 0) {
			this.parts.remove(this.parts.size() - 1);
		}
	}

	@Override
	public int compareTo(final NormalizedVersion other) {
		for (int i = 0; i < Math.max(this.parts.size(), other.parts.size()); i++) {
			// A missing part counts as 0: "3.4.2" against "4" is decided at the first part, 3 < 4,
			// so it is smaller.
			final int result = Integer.compare(i < this.parts.size() ? this.parts.get(i) : 0,
					i < other.parts.size() ? other.parts.get(i) : 0);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(final Object other) {
		return other instanceof NormalizedVersion && this.parts.equals(((NormalizedVersion) other).parts);
	}

	@Override
	public int hashCode() {
		return this.parts.hashCode();
	}

	@Override
	public String toString() {
		// Returns the text as given, possibly null, so "4.1" and "4.1.0" are equal yet print
		// differently.
		return this.version;
	}
}
