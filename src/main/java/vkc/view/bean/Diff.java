package vkc.view.bean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Computes the differences between two sequences of lines (or other objects
 * compared with <code>equals()</code>). The lines common to both sequences
 * are found as a longest common subsequence, computed in linear memory by
 * splitting the problem in halves (Hirschberg); everything between common
 * lines becomes an edit of the script returned by {@link #diff_2(boolean)}.
 */
public class Diff {

	/**
	 * One edit of a diff script: <code>deleted</code> lines starting at
	 * <code>line0</code> of the first sequence were replaced by
	 * <code>inserted</code> lines starting at <code>line1</code> of the
	 * second sequence. The edits are linked by <code>link</code>.
	 */
	public static class change {
		/** first changed line of the first sequence */
		public int line0;
		/** first changed line of the second sequence */
		public int line1;
		/** number of lines removed from the first sequence */
		public int deleted;
		/** number of lines inserted from the second sequence */
		public int inserted;
		/** next edit of the script, or null */
		public change link;

		/**
		 * Creates an edit and puts it in front of <code>old</code>.
		 */
		public change(int line0, int line1, int deleted, int inserted, change old) {
			this.line0 = line0;
			this.line1 = line1;
			this.deleted = deleted;
			this.inserted = inserted;
			this.link = old;
		}
	}

	/** lines of both sequences, each replaced by a number; equal lines get equal numbers */
	private int[] codes0;
	private int[] codes1;

	/** marks the lines belonging to the common subsequence */
	private boolean[] common0;
	private boolean[] common1;

	/**
	 * Prepares the comparison of two sequences.
	 *
	 * @param a the old sequence
	 * @param b the new sequence
	 */
	public Diff(Object[] a, Object[] b) {
		HashMap numbers = new HashMap();
		codes0 = encode(a, numbers);
		codes1 = encode(b, numbers);
	}

	/**
	 * Computes the edit script.
	 *
	 * @param reverse if true the last edit comes first, otherwise the edits
	 *        are in the order of the lines
	 * @return the first edit of the script, or null if the sequences are equal
	 */
	public change diff_2(boolean reverse) {
		common0 = new boolean[codes0.length];
		common1 = new boolean[codes1.length];
		findCommon(0, codes0.length, 0, codes1.length);

		// collect the hunks between the common lines in forward order
		ArrayList hunks = new ArrayList();
		int i = 0;
		int j = 0;
		while (i < codes0.length || j < codes1.length) {
			if (i < codes0.length && j < codes1.length && common0[i] && common1[j]) {
				i++;
				j++;
				continue;
			}
			int start0 = i;
			int start1 = j;
			while (i < codes0.length && !common0[i])
				i++;
			while (j < codes1.length && !common1[j])
				j++;
			hunks.add(new change(start0, start1, i - start0, j - start1, null));
		}

		change script = null;
		if (reverse) {
			for (int k = 0; k < hunks.size(); k++) {
				change c = (change) hunks.get(k);
				c.link = script;
				script = c;
			}
		} else {
			for (int k = hunks.size() - 1; k >= 0; k--) {
				change c = (change) hunks.get(k);
				c.link = script;
				script = c;
			}
		}
		return script;
	}

	/**
	 * Replaces the elements by numbers, using the same number for equal elements.
	 */
	private static int[] encode(Object[] lines, HashMap numbers) {
		if (lines == null)
			return new int[0];
		int[] codes = new int[lines.length];
		for (int i = 0; i < lines.length; i++) {
			Integer n = (Integer) numbers.get(lines[i]);
			if (n == null) {
				n = new Integer(numbers.size());
				numbers.put(lines[i], n);
			}
			codes[i] = n.intValue();
		}
		return codes;
	}

	/**
	 * Marks a longest common subsequence of codes0[lo0..hi0) and codes1[lo1..hi1).
	 */
	private void findCommon(int lo0, int hi0, int lo1, int hi1) {
		// equal lines at the start and at the end are always common
		while (lo0 < hi0 && lo1 < hi1 && codes0[lo0] == codes1[lo1]) {
			common0[lo0++] = true;
			common1[lo1++] = true;
		}
		while (lo0 < hi0 && lo1 < hi1 && codes0[hi0 - 1] == codes1[hi1 - 1]) {
			common0[--hi0] = true;
			common1[--hi1] = true;
		}
		if (lo0 == hi0 || lo1 == hi1)
			return;

		if (hi0 - lo0 == 1) {
			for (int j = lo1; j < hi1; j++) {
				if (codes1[j] == codes0[lo0]) {
					common0[lo0] = true;
					common1[j] = true;
					return;
				}
			}
			return;
		}

		// split the first range in the middle and find the best split of the second
		int mid = (lo0 + hi0) / 2;
		int[] front = prefixLengths(lo0, mid, lo1, hi1);
		int[] back = suffixLengths(mid, hi0, lo1, hi1);
		int best = -1;
		int split = lo1;
		for (int k = 0; k <= hi1 - lo1; k++) {
			int len = front[k] + back[k];
			if (len > best) {
				best = len;
				split = lo1 + k;
			}
		}
		findCommon(lo0, mid, lo1, split);
		findCommon(mid, hi0, split, hi1);
	}

	/**
	 * Returns for each k the LCS length of codes0[lo0..hi0) and codes1[lo1..lo1+k).
	 */
	private int[] prefixLengths(int lo0, int hi0, int lo1, int hi1) {
		int n = hi1 - lo1;
		int[] row = new int[n + 1];
		for (int i = lo0; i < hi0; i++) {
			int diagonal = 0;
			for (int k = 1; k <= n; k++) {
				int above = row[k];
				if (codes0[i] == codes1[lo1 + k - 1])
					row[k] = diagonal + 1;
				else if (row[k - 1] > row[k])
					row[k] = row[k - 1];
				diagonal = above;
			}
		}
		return row;
	}

	/**
	 * Returns for each k the LCS length of codes0[lo0..hi0) and codes1[lo1+k..hi1).
	 */
	private int[] suffixLengths(int lo0, int hi0, int lo1, int hi1) {
		int n = hi1 - lo1;
		int[] row = new int[n + 1];
		for (int i = hi0 - 1; i >= lo0; i--) {
			int diagonal = 0;
			for (int k = n - 1; k >= 0; k--) {
				int below = row[k];
				if (codes0[i] == codes1[lo1 + k])
					row[k] = diagonal + 1;
				else if (row[k + 1] > row[k])
					row[k] = row[k + 1];
				diagonal = below;
			}
		}
		return row;
	}
}
