/*
 * Converts whole-number sizes between two units by a fixed scale factor, rounding half up. The
 * factories take the factor from the display density or the scaled density.
 */
package com.apptimize;

import android.content.res.Resources;

public class DensityConverter implements BidirectionalConverter<Number, Number> {

	private float factor;

	public DensityConverter(final float factor) {
		this.factor = factor;
	}

	public static DensityConverter forDensity(final Resources resources) {
		return new DensityConverter(resources.getDisplayMetrics().density);
	}

	public static DensityConverter forScaledDensity(final Resources resources) {
		return new DensityConverter(resources.getDisplayMetrics().scaledDensity);
	}

	@Override
	public Number toSource(final Number number) {
		// intValue drops any fraction first; with factor 2.0, 25 gives 25 / 2 + 0.5 = 13.0, which
		// becomes 13.
		return (int) (number.intValue() / this.factor + 0.5f);
	}

	@Override
	public Number toTarget(final Number number) {
		// With factor 1.5, 10 gives 10 * 1.5 + 0.5 = 15.5, which the cast truncates to 15.
		return (int) (number.intValue() * this.factor + 0.5f);
	}

	@Override
	public Class<Number> getSourceClass() {
		return Number.class;
	}

	@Override
	public Class<Number> getTargetClass() {
		return Number.class;
	}
}
