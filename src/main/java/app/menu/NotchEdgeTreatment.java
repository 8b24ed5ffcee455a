/*
 * Draws an edge as a straight line broken by one triangular notch whose apex sits notchOffset
 * before the edge's end, with depth and half-width both scaled by interpolation so that at 0 the
 * edge is flat.
 */
package app.menu;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

import kotlin.jvm.internal.Intrinsics;

/** An [EdgeTreatment] that inserts a single triangular notch. */
public final class NotchEdgeTreatment extends EdgeTreatment {
	public final float notchDepth;
	public final float notchOffset;

	public NotchEdgeTreatment(float notchDepth, float notchOffset) {
		this.notchDepth  = notchDepth;
		this.notchOffset = notchOffset;
	}

	@Override
	public void getEdgePath(float length, float center, float interpolation, ShapePath shapePath) {
		Intrinsics.checkNotNullParameter(shapePath, "shapePath");
		// With length 100, notchOffset 20, notchDepth 8 and interpolation 1, the path runs through
		// (72,0), the apex (80,-8), then (88,0) and (100,0).
		float x1 = length - notchOffset;
		shapePath.lineTo(x1 - notchDepth * interpolation, 0.0f);
		shapePath.lineTo(x1, -notchDepth * interpolation);
		shapePath.lineTo(x1 + notchDepth * interpolation, 0.0f);
		shapePath.lineTo(length, 0.0f);
	}
}
