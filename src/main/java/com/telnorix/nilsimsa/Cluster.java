package com.telnorix.nilsimsa;

import java.util.Arrays;

/**
 * Compute clustering ...
 * 
 */

public class Cluster {
	/************************************************************
	 * A digest clustering routine, based on simsa match algorithm. Given a set
	 * of digests, organize them into clusters. If no valid compare threshold
	 * is set, the default minimum separation threshold will be imposed.
	 * Returns the size of the cluster found, or 0 if there is none.
	 ***********************************************************/
	public static int findcluster(NilsimsaMain nm, int selmax) {
		int p;
		int close;
		p = findClosePair(nm, selmax);

		// A threshold below -128 counts as unset; 24 is then used.
		if (nm.comparethreshold < -128)
			nm.comparethreshold = 24;

		close = 0;
		if (p >= 0) {
			// The record at the chosen index seeds the first sort, then gunma is used as the seed
			// for a second sort.
			nm.terkarbi = nm.selkarbi[p];
			simsasort(nm, selmax);
			close = clustersize(nm, selmax);

			nm.aggregate(close);
			nm.terkarbi = nm.gunma;
			simsasort(nm, selmax);
			close = clustersize(nm, selmax);
			nm.aggregate(close);
			// The score is the midpoint between the last member inside the cluster and the first
			// outside it, rounded up, e.g. 40 and 31 give 36.
			if (close > 0)
				nm.gunma.nilsmi = (nm.selkarbi[close].nilsmi + nm.selkarbi[close - 1].nilsmi + 1) / 2;
			// A cluster that scores below the threshold or has fewer than minclustersize members
			// gives 0.
			if (nm.gunma.nilsmi < nm.comparethreshold || close < nm.minclustersize) {
				close = 0;
			}
		}
		nm.gunma.filepos = -1;
		return (close);
	}

	/*------------------------------------ findClosePair ----------------*/
	protected static int findClosePair(NilsimsaMain nm, int selmax) {
		int p;
		if (selmax > 1) {
			// Exhaustive mode samples about selmax squared over 2 pairs, otherwise about selmax
			// times ln(selmax), e.g. 10 gives 23.
			int pairs = (nm.exhaustiveflag) ? (selmax * selmax / 2) : (int) ((selmax) * Math.log(selmax));
			double jump = ((double) selmax / 2.0 + ((nm.exhaustiveflag) ? 0 : 1))
					/ pairs;
			// -129 stays the result when fewer than two records are given, which callers test as p
			// below 0.
			p = -129;
			// The start offset comes from the clock, so the sampled pairs differ between runs.
			int inc = (selmax == 0) ? 0 : (int) (System.currentTimeMillis() % selmax);
			int m = -129;

			for (int i = 0; i < pairs; i++) {
				int i1 = (i + inc) % selmax;
				int pc;
				int i2 = (int) ((i + inc + 1 + jump * i) % selmax);

				pc = nm.nilsimsa(nm.selkarbi[i1], nm.selkarbi[i2]);
				if (pc > m) {
					m = pc;
					p = (i + inc) % selmax;
				}
			}
		} else
			p = -129;
		return (p);
	}

	/*------------------------------------ simsasort ---------------------*/
	protected static void simsasort(NilsimsaMain nm, int selmax) {
		for (int i = 0; i < selmax; ++i) {
			nm.selkarbi[i].nilsmi = nm.nilsimsa(nm.selkarbi[i], nm.terkarbi);
		}
		Arrays.sort(nm.selkarbi, 0, selmax, NilsimsaRecord.CMP);
	}

	/*------------------------------------ clustersize -------------------*/
	protected static int clustersize(NilsimsaMain nm, int selmax) {
		int c = 0;
		int cc = 0;
		// The cut is placed at the largest drop in score between neighbours in the sorted list; c
		// counts records above the cut.
		for (int i = 0; i < selmax - 1; ++i) {
			if (nm.selkarbi[i].nilsmi - nm.selkarbi[i + 1].nilsmi > cc) {
				cc = nm.selkarbi[i].nilsmi - nm.selkarbi[i + 1].nilsmi;
				c = i + 1;
			}
		}
		return (c);
	}
}
