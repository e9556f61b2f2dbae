// Stand-in for com.gu.option's Option (needed by dirchooser 3.2 at run time): a value that may be
// absent, with the members dirchooser's bytecode calls.
package com.gu.option;

public final class Option<T> {
	private static final Option<Object> NONE = new Option<Object>(null);

	private final T value;

	private Option(T value) {
		this.value = value;
	}

	public static <T> Option<T> some(T value) {
		return new Option<T>(value);
	}

	@SuppressWarnings("unchecked")
	public static <T> Option<T> none() {
		return (Option<T>) NONE;
	}

	public static <T> Option<T> option(T value) {
		return value == null ? Option.<T>none() : some(value);
	}

	/** None holds no value and gives null. */
	public T get() {
		return value;
	}

	public void foreach(UnitFunction<T> function) {
		if (this != NONE)
			function.apply(value);
	}
}
