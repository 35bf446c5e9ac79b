/*
 * Extends DPPair with a final third value; create lets the compiler infer all three type
 * arguments.
 */
package com.zenririo.dpanda.util;

public class DPTriple<F, S, T> extends DPPair<F, S> {
	private final T third;
	
	public static <F, S, T> DPTriple<F, S, T> create(F first, S second, T third) {
		return new DPTriple<F, S, T>(first, second, third);
	}
	
	public DPTriple(F first, S second, T third) {
		super(first, second);
		this.third = third;
	}
	
	public T getThird() {
		return third;
	}
}
