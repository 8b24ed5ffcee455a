package androidx.compose.ui.layout;

import androidx.compose.runtime.Stable;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.unit.Density;
import androidx.compose.ui.unit.DpRect;
import androidx.compose.ui.unit.LayoutDirection;

import kotlin.jvm.internal.Intrinsics;

import kotlin.Metadata;

@Metadata(d1 = "\0\u0012\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0003\bf\u0018\u00002\u00020\u0001R\u0012\u0010\u0002\u001a\u00020\u0003X\u00a6\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0004\u0010\u0005\u00a8\u0006\u0006", d2 = {"Landroidx/compose/ui/layout/IntrinsicMeasureScope;", "Landroidx/compose/ui/unit/Density;", "layoutDirection", "Landroidx/compose/ui/unit/LayoutDirection;", "getLayoutDirection", "()Landroidx/compose/ui/unit/LayoutDirection;", "ui_release"}, mv = {1, 5, 1}, xi = 48)
public interface IntrinsicMeasureScope extends Density {
    LayoutDirection getLayoutDirection();

    @Metadata(mv = {1, 5, 1}, xi = 48)
    public static final class DefaultImpls {
        @Stable
        public static int roundToPx_0680j_4(IntrinsicMeasureScope scope, float sp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.roundToPx_0680j_4(scope, sp);
        }

        @Stable
        public static float toPx__R2X_6o(IntrinsicMeasureScope scope, long sp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toPx__R2X_6o(scope, sp);
        }

        @Stable
        public static int roundToPx__R2X_6o(IntrinsicMeasureScope scope, long sp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.roundToPx__R2X_6o(scope, sp);
        }

        @Stable
        public static long toSp_kPz2Gy4(IntrinsicMeasureScope scope, float dp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toSp_kPz2Gy4_2(scope, dp);
        }

        @Stable
        public static float toPx_0680j_4(IntrinsicMeasureScope scope, float dp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toPx_0680j_4(scope, dp);
        }

        @Stable
        public static float toDp_u2uoSUM(IntrinsicMeasureScope scope, float sp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toDp_u2uoSUM_2(scope, sp);
        }

        @Stable
        public static Rect toRect(IntrinsicMeasureScope scope, DpRect receiver) {
            Intrinsics.checkNotNullParameter(scope, "this");
            Intrinsics.checkNotNullParameter(receiver, "receiver");
            return Density.DefaultImpls.toRect(scope, receiver);
        }

        @Stable
        public static long toSp_0xMU5do(IntrinsicMeasureScope scope, float px) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toSp_0xMU5do(scope, px);
        }

        @Stable
        public static float toDp_GaN1DYA(IntrinsicMeasureScope scope, long sp) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toDp_GaN1DYA(scope, sp);
        }

        @Stable
        public static float toDp_u2uoSUM_2(IntrinsicMeasureScope scope, int px) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toDp_u2uoSUM(scope, px);
        }

        @Stable
        public static long toSp_kPz2Gy4_2(IntrinsicMeasureScope scope, int px) {
            Intrinsics.checkNotNullParameter(scope, "this");
            return Density.DefaultImpls.toSp_kPz2Gy4(scope, px);
        }
    }
}
