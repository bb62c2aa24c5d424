package com.pelrolia.chitatelapp.custom.view;

import android.view.animation.Interpolator;

/**
 * Ease curve: the cubic Bezier through (0,0), (0.4,0), (0.2,1), (1,1).
 */
final class EaseInterpolator implements Interpolator {

	static Interpolator create() {
		return new EaseInterpolator();
	}

	@Override
	public float getInterpolation(float input) {
		// Finds the curve parameter whose x is the input, then returns its y.
		float low = 0;
		float high = 1;
		float t = input;
		for (int i = 0; i < 20; i++) {
			t = (low + high) / 2;
			if (bezier(t, 0.4F, 0.2F) < input)
				low = t;
			else
				high = t;
		}
		return bezier(t, 0, 1);
	}

	private static float bezier(float t, float p1, float p2) {
		float u = 1 - t;
		return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
	}
}
