/*
 * Maps a parameter x to a 2D point along a chain of segments, each a straight line or a
 * quarter-ellipse arc between two consecutive control points. The constructor turns per-segment
 * type codes into Segment objects spanning consecutive breakpoints. Each evaluation method finds
 * the first segment whose end is at or past x and asks it for a point or tangent. Arc segments
 * keep mutable angle state: computeAngle must run before getPointX/Y or getTangentX/Y read it.
 * Outside the breakpoint range the position methods mostly extend from the first or last segment,
 * while getDerivatives clamps x into the range.
 */
package app.curve;

import java.util.Arrays;

public class SplineCurve extends Curve {
    /**
     * The same array passed to the constructor, handed out without copying by getBreakpoints.
     */
    private final double[] breakpoints;
    Segment[] segments;
    /**
     * When true, an x outside the breakpoints is extended from the nearest end segment; when
     * false, x is clamped into the range.
     */
    private boolean segmented = true;

    /**
     * Needs at least two breakpoints, one control point per breakpoint and one type code per
     * segment. Codes map to Segment types: 3 is linear, 1 a reversed arc, 2 a forward arc, and a
     * code outside 0..3 reuses the previous segment's type. Example: codes {2, 0, 3} give types 2,
     * 3, then 1, because code 0 leaves typePrev at 2 and code 3 then flips it.
     */
    public SplineCurve(int[] splines, double[] mBreakPoints, double[][] points) {
        this.breakpoints = mBreakPoints;
        segments = new Segment[mBreakPoints.length - 1];
        int typePrev = 1;
        int typeThis = 1;
        for (int i = 0; i < segments.length; i++) {
            int spline = splines[i];
            // 0: linear, 1 and 2: fixed arc direction, 3: flip the previous arc direction
            switch (spline) {
                case 0:
                    // Only this segment is made linear; typePrev is left alone, so a later code 3
                    // still flips the last arc direction.
                    typeThis = 3;
                    break;
                case 1:
                    typePrev = 1;
                    typeThis = 1;
                    break;
                case 2:
                    typePrev = 2;
                    typeThis = 2;
                    break;
                case 3:
                    typePrev = (typePrev == 1) ? 2 : 1;
                    typeThis = typePrev;
                    break;
            }
            // Segment i joins control points i and i+1 over breakpoints i and i+1, so points needs
            // one more row than there are segments.
            segments[i] = new Segment
                    (
                            typeThis,
                            mBreakPoints[i], mBreakPoints[i + 1],
                            points[i][0], points[i][1],
                            points[i + 1][0], points[i + 1][1]);
        }
    }

    /**
     * Returns the x coordinate when outputType is 0 and the y coordinate for any other value. NaN
     * comes back only if no segment end is at or past x, as for a NaN x, since every comparison
     * with it is false.
     */
    @Override
    public double getValue(double x, int outputType) {
        if (segmented) {
            // Before the first breakpoint the curve continues in a straight line: the start point
            // plus dpos, negative here, times the slope or tangent.
            if (x < segments[0].start) {
                double dpos = x - segments[0].start;
                if (segments[0].isLinear) {
                    if (outputType == 0) {
                        // For a linear segment from (0,0) to (4,2) over breakpoints 0..2, the
                        // slope vx is 2 per unit, so x = -1 gives 0 + (-1) * 2 = -2.
                        return segments[0].interpolateA(segments[0].start)
                                + dpos * segments[0].getCoeffX(segments[0].start);
                    } else {
                        return segments[0].interpolateB(segments[0].start)
                                + dpos * segments[0].getCoeffY(segments[0].start);
                    }
                }
                // The tangent has length arcScale, the arc length per unit x, so the extension
                // keeps the speed the arc has at its start.
                segments[0].computeAngle(segments[0].start);
                if (outputType == 0) {
                    return segments[0].getPointX() + dpos * segments[0].getTangentX();
                } else {
                    return segments[0].getPointY() + dpos * segments[0].getTangentY();
                }
            }
            // Past the last breakpoint dpos is positive and the extension starts at the last
            // segment's end point.
            if (x > segments[segments.length - 1].end) {
                double dpos = x - segments[segments.length - 1].end;
                if (!segments[segments.length - 1].isLinear) {
                    // Past the curve, an arc extends along its tangent at the end point.
                    segments[segments.length - 1].computeAngle(segments[segments.length - 1].end);
                    if (outputType == 0) {
                        return segments[segments.length - 1].getPointX()
                                + dpos * segments[segments.length - 1].getTangentX();
                    } else {
                        return segments[segments.length - 1].getPointY()
                                + dpos * segments[segments.length - 1].getTangentY();
                    }
                }
                if (outputType == 0) {
                    return segments[segments.length - 1].interpolateA(segments[segments.length - 1].end)
                            + dpos * segments[segments.length - 1]
                            .getCoeffX(segments[segments.length - 1].end);
                } else {
                    return segments[segments.length - 1].interpolateB(segments[segments.length - 1].end)
                            + dpos * segments[segments.length - 1]
                            .getCoeffY(segments[segments.length - 1].end);
                }
            }
        } else {
            // The clamped x lands exactly on the first start or the last end, so the loop below
            // evaluates that endpoint.
            if (x < segments[0].start) {
                x = segments[0].start;
            } else if (x > segments[segments.length - 1].end) {
                x = segments[segments.length - 1].end;
            }
        }
        // Segments are contiguous and increasing, so the first one whose end is at or past x
        // contains it; an x exactly on an inner breakpoint uses the segment ending there.
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].end) {
                if (segments[i].isLinear) {
                    if (outputType == 0) {
                        return segments[i].interpolateA(x);
                    } else {
                        return segments[i].interpolateB(x);
                    }
                }
                // Sets sinT and cosT for x; getPointX/Y read them, so this call must come first.
                segments[i].computeAngle(x);
                if (outputType == 0) {
                    return segments[i].getPointX();
                } else {
                    return segments[i].getPointY();
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Same lookup as getValue but writes x into values[0] and y into values[1], so values needs at
     * least two slots; nothing is written for a NaN x.
     */
    @Override
    public void getValues(double x, double[] values) {
        if (segmented) {
            Segment s = segments[0];
            if (x < s.start) {
                double dpos = x - s.start;
                if (s.isLinear) {
                    values[0] = s.interpolateA(s.start) + dpos * segments[0].getCoeffX(s.start);
                    values[1] = segments[0].interpolateB(s.start) + dpos * segments[0].getCoeffY(s.start);
                } else {
                    s.computeAngle(s.start);

                    values[0] = segments[0].getPointX() + dpos * segments[0].getTangentX();
                    values[1] = segments[0].getPointY() + dpos * segments[0].getTangentY();
                }
                return;
            }
            s = segments[segments.length - 1];
            if (x > s.end) {
                double dpos = x - s.end;
                double y = s.end;
                s = segments[segments.length - 1];
                if (s.isLinear) {
                    values[0] = s.interpolateA(y) + dpos * segments[segments.length - 1].getCoeffX(y);
                    values[1] = segments[segments.length - 1].interpolateB(y)
                            + dpos * segments[segments.length - 1].getCoeffY(y);
                } else {
                    // computeAngle gets x rather than the end, but lookupArc clamps the fraction
                    // to 0 or 1, which is the end point either way: a forward pos exceeds 1 and a
                    // reversed pos drops below 0.
                    s.computeAngle(x);

                    values[0] = segments[segments.length - 1].getPointX()
                            + dpos * segments[segments.length - 1].getTangentX();
                    values[1] = segments[segments.length - 1].getPointY()
                            + dpos * segments[segments.length - 1].getTangentY();
                }
                return;
            }
        } else {
            Segment s = segments[0];
            if (x < s.start) {
                x = s.start;
            }
            s = segments[segments.length - 1];
            if (x > s.end) {
                x = s.end;
            }
        }
        for (int i = 0; i < segments.length; i++) {
            Segment s = segments[i];
            if (x <= s.end) {
                if (s.isLinear) {
                    values[0] = s.interpolateA(x);
                    values[1] = segments[i].interpolateB(x);
                    return;
                }
                s.computeAngle(x);

                values[0] = segments[i].getPointX();
                values[1] = segments[i].getPointY();
                return;
            }
        }
    }

    /**
     * Float variant of getValues; each sum is computed in double and narrowed once at the end.
     */
    @Override
    public void getValuesFloat(double x, float[] values) {
        if (segmented) {
            Segment s = segments[0];
            if (x < s.start) {
                double dpos = x - s.start;
                if (s.isLinear) {
                    values[0] = (float) (s.interpolateA(s.start) + dpos * segments[0].getCoeffX(s.start));
                    values[1] = (float) (segments[0].interpolateB(s.start) + dpos * segments[0].getCoeffY(s.start));
                } else {
                    s.computeAngle(s.start);

                    values[0] = (float) (segments[0].getPointX() + dpos * segments[0].getTangentX());
                    values[1] = (float) (segments[0].getPointY() + dpos * segments[0].getTangentY());
                }
                return;
            }
            s = segments[segments.length - 1];
            if (x > s.end) {
                double dpos = x - s.end;
                double y = s.end;
                s = segments[segments.length - 1];
                if (s.isLinear) {
                    values[0] = (float) (s.interpolateA(y) + dpos * segments[segments.length - 1].getCoeffX(y));
                    values[1] = (float) (segments[segments.length - 1].interpolateB(y)
                            + dpos * segments[segments.length - 1].getCoeffY(y));
                } else {
                    // For an arc past the end this writes the arc's end point itself, since
                    // computeAngle clamps x there and no dpos term is added.
                    s.computeAngle(x);
                    values[0] = (float) segments[segments.length - 1].getPointX();
                    values[1] = (float) segments[segments.length - 1].getPointY();
                }
                return;
            }
        } else {
            // Without extension, x is clamped to the first start or the last end.
            Segment s = segments[0];
            if (x < s.start) {
                x = s.start;
            } else if (x > segments[segments.length - 1].end) {
                x = segments[segments.length - 1].end;
            }
        }
        for (int i = 0; i < segments.length; i++) {
            Segment s = segments[i];
            if (x <= s.end) {
                if (s.isLinear) {
                    values[0] = (float) s.interpolateA(x);
                    values[1] = (float) segments[i].interpolateB(x);
                    return;
                }
                s.computeAngle(x);

                values[0] = (float) segments[i].getPointX();
                values[1] = (float) segments[i].getPointY();
                return;
            }
        }
    }

    /**
     * Writes dX/dx and dY/dx at x, clamping x into the breakpoint range whatever segmented is. A
     * linear segment gives its constant slopes; an arc gives its tangent, whose length is
     * arcScale.
     */
    @Override
    public void getDerivatives(double x, double[] values) {
        if (x < segments[0].start) {
            x = segments[0].start;
        } else if (x > segments[segments.length - 1].end) {
            x = segments[segments.length - 1].end;
        }
        for (int i = 0; i < segments.length; i++) {
            if (x <= segments[i].end) {
                if (segments[i].isLinear) {
                    values[0] = segments[i].getCoeffX(x);
                    values[1] = segments[i].getCoeffY(x);
                    return;
                }
                segments[i].computeAngle(x);

                values[0] = segments[i].getTangentX();
                values[1] = segments[i].getTangentY();
                return;
            }
        }
    }

    @Override
    public double[] getBreakpoints() {
        return breakpoints;
    }

    /**
     * One piece between two control points. A linear piece stores its endpoints and slopes; an arc
     * traces a quarter ellipse whose corner is at (pax, pby) for type 2 or (pbx, pay) for type 1,
     * traversed at constant speed through an arc-length table.
     */
    private static class Segment {
        /**
         * When the endpoints differ by less than this in x or in y, the segment is made linear
         * instead of an arc.
         */
        final static Double MONOTONIC_ACCURACY = .001;
        /**
         * Static scratch shared by all segments: the normalized cumulative chord length at each
         * whole degree from 0 to 90, meaningful only while buildArcTable runs.
         */
        private static double[] arcTable = new double[91];

        /**
         * Maps 101 evenly spaced arc-length fractions to the matching fraction of the quarter
         * turn.
         */
        double[] arcLengths;
        boolean reversed;
        boolean isLinear = false;
        double start;
        double end;
        double startA;
        double startB;
        double endA;
        double endB;
        double arcLength;
        double arcScale;
        double dx;
        double dy;
        /**
         * For an arc, vx and vy are the ellipse corner; for a linear piece they are the slopes per
         * unit x that getCoeffX/Y return.
         */
        double vx;
        double vy;
        double sinT, cosT;
        /**
         * Reciprocal of the breakpoint span; equal breakpoints make it infinite.
         */
        double invSpan;

        Segment(int type, double start, double end, double pax, double pay, double pbx, double pby) {
            // Type 1 runs the arc backwards: computeAngle measures from the end, so the angle
            // falls as x rises.
            reversed = type == 1;
            this.start = start;
            this.end = end;
            invSpan = 1 / (end - start);
            if (3 == type) {
                isLinear = true;
            }
            double dy = pby - pay;
            double dx = pbx - pax;
            // Example: points (0,0) and (5,0.0005) have |dy| under 0.001, so they are joined
            // linearly even for an arc code.
            if (isLinear || Math.abs(dx) < MONOTONIC_ACCURACY
                    || Math.abs(dy) < MONOTONIC_ACCURACY) {
                isLinear = true;
                startA = pax;
                startB = pay;
                endA = pbx;
                endB = pby;
                arcLength = Math.hypot(dy, dx);
                arcScale = arcLength * invSpan;
                vx = (endA - startA) / (this.end - this.start);
                vy = (endB - startB) / (this.end - this.start);
                return;
            }
            arcLengths = new double[101];
            // The signs put angle 0 on (pax, pay) for type 2 and on (pbx, pby) for type 1, with
            // angle pi/2 on the other endpoint.
            this.dx = dx * (this.reversed ? -1 : 1);
            this.dy = dy * (this.reversed ? 1 : -1);
            this.vx = ((this.reversed) ? pbx : pax);
            this.vy = ((this.reversed) ? pay : pby);
            buildArcTable(pax, pay, pbx, pby);
            // The arc length per unit x, the constant speed the tangents are scaled to.
            arcScale = arcLength * invSpan;
        }

        /**
         * Samples the quarter ellipse at each degree and accumulates chord lengths into arcTable,
         * then inverts it so lookupArc can turn an arc-length fraction into an angle fraction.
         * Both semi-axes are at least 0.001 here, so the total ll is positive.
         */
        private void buildArcTable(double pax, double pay, double pbx, double pby) {
            double dx = (pbx - pax);
            double dy = (pay - pby);
            double priorx = 0;
            double priory = 0;
            double len = 0;
            for (int i = 0; i < arcTable.length; i++) {
                double angle = Math.toRadians(90 * i / (double) (arcTable.length - 1));
                double x = Math.sin(angle) * dx;
                double y = Math.cos(angle) * dy;
                // arcTable[0] is never written and stays 0, since 0 divided by ll is still 0.
                if (i > 0) {
                    double hypot = Math.hypot(x - priorx, y - priory);
                    len += hypot;
                    arcTable[i] = len;
                }
                priorx = x;
                priory = y;
            }
            double ll = len;
            arcLength = ll;
            for (int i = 0; i < arcTable.length; i++) {
                arcTable[i] /= ll; //normalize to 0..1
            }

            for (int i = 0; i < arcLengths.length; i++) {
                double pos = i / (double) (arcLengths.length - 1);
                // arcTable rises from 0 to 1, so the binary search finds the degree at pos or the
                // entries just around it.
                int ii = Arrays.binarySearch(arcTable, pos);
                if (ii >= 0) {
                    arcLengths[i] = ii / (double) (arcTable.length - 1);
                } else if (ii == -1) {
                    arcLengths[i] = 0;
                } else {
                    // On a miss, -ii is the insertion point plus one, so ii-1 indexes the first
                    // entry above pos and ii-2 the last below. Example: pos between arcTable[10]
                    // and arcTable[11] gives ii = 12 and ans = 10 plus the fraction between them,
                    // then divided by 90.
                    ii = -ii;
                    double lp = arcTable[ii - 2];
                    double lc = arcTable[ii - 1];
                    double ans = (ii - 2) + (pos - lp) / (lc - lp);
                    arcLengths[i] = ans / (double) (arcTable.length - 1);
                }
            }
        }

        /**
         * The derivative of the point with respect to angle is (dx cos, -dy sin); it is scaled to
         * length arcScale and flipped when reversed, because there the angle falls as x rises.
         * Reads sinT and cosT from the last computeAngle.
         */
        double getTangentX() {
            double x = dx * cosT;
            double y = -dy * sinT;
            double norm = arcScale / (double) Math.hypot(x, y);
            return (reversed ? -x : x) * norm;
        }

        double getTangentY() {
            double x = dx * cosT;
            double y = -dy * sinT;
            double norm = arcScale / (double) Math.hypot(x, y);
            return (reversed ? -y : y) * norm;
        }

        /**
         * Straight-line interpolation from (startA, startB) at start to (endA, endB) at end; it
         * continues unchanged past both ends.
         */
        public double interpolateA(double pos) {
            pos = (pos - start) * invSpan;
            return startA + pos * (endA - startA);
        }

        public double interpolateB(double pos) {
            pos = (pos - start) * invSpan;
            return startB + pos * (endB - startB);
        }

        /**
         * Clamps pos to 0..1 and interpolates arcLengths; for pos below 1 the index ii is at most
         * 99, so ii + 1 stays within the 101 entries.
         */
        double lookupArc(double pos) {
            if (pos <= 0) {
                return 0;
            } else if (pos >= 1) {
                return 1;
            }
            double p = pos * (arcLengths.length - 1);
            int ii = (int) p;
            double ans = arcLengths[ii];
            return ans + (p - ii) * (arcLengths[ii + 1] - ans);
        }

        /**
         * Goes from x to an arc-length fraction, then through lookupArc to an angle fraction, then
         * to an angle in 0..pi/2. Example: forward, start 0, end 2, x 1 gives pos 0.5, the angle
         * reached at half the arc length.
         */
        void computeAngle(double x) {
            double pos = x - start;
            if (reversed) {
                pos = end - x;
            }
            pos *= invSpan;
            double angle = (lookupArc(pos) * (Math.PI / 2));
            sinT = Math.sin(angle);
            cosT = Math.cos(angle);
        }

        /**
         * x is ignored because a linear piece has a constant slope.
         */
        public double getCoeffX(double x) {
            return vx;
        }

        public double getCoeffY(double x) {
            return vy;
        }

        /**
         * Point on the ellipse for the angle set by computeAngle.
         */
        double getPointX() {
            return vx + dx * sinT;
        }

        double getPointY() {
            return vy + dy * cosT;
        }
    }

}
