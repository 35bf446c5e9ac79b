package com.zenririo.dpanda.util;

/**
 * Immutable pair of values.
 */
public class DPPair<F, S> {
	protected final F first;
	protected final S second;
	
	public DPPair(F first, S second) {
		this.first = first;
		this.second = second;
	}
}
