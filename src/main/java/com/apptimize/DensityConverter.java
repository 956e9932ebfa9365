package com.apptimize;

import android.content.res.Resources;

public class DensityConverter implements Converter<Number, Number> {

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
	public Number revert(final Number number) {
		return (int) (number.intValue() / this.factor + 0.5f);
	}

	@Override
	public Number convert(final Number number) {
		return (int) (number.intValue() * this.factor + 0.5f);
	}

	@Override
	public Class<Number> firstType() {
		return Number.class;
	}

	@Override
	public Class<Number> secondType() {
		return Number.class;
	}
}
