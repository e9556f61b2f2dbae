// Stand-in for com.gu.option's UnitFunction (needed by dirchooser 3.2 at run time): a function
// run for its effect on a value.
package com.gu.option;

public interface UnitFunction<T> {
	void apply(T value);
}
