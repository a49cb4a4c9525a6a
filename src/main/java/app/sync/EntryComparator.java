package app.sync;

import java.util.Comparator;

/**
 * Orders walk rows by date key and time, ascending or descending; rows of one date and time keep
 * the walk meter's row before an external one unless externalFirst is set.
 */
public class EntryComparator implements Comparator<WalkRecord> {

	private final boolean ascending;
	private final boolean externalFirst;

	public EntryComparator(boolean ascending, boolean externalFirst) {
		this.ascending = ascending;
		this.externalFirst = externalFirst;
	}

	@Override
	public int compare(WalkRecord a, WalkRecord b) {
		int c = (a.getEntryDate() + a.getEntryTime()).compareTo(b.getEntryDate() + b.getEntryTime());
		if (c != 0) {
			return ascending ? c : -c;
		}
		c = Integer.compare(a.getType(), b.getType());
		return externalFirst ? -c : c;
	}
}
