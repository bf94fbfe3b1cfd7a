package nl.rennovo.geometrycore.geometry.linear;

import java.util.ArrayList;
import java.util.List;

import nl.rennovo.geometrycore.geometry.BaseGeometry;
import nl.rennovo.geometrycore.geometry.Vector;
import nl.rennovo.geometrycore.geometry.mix.GeometryGroup;
import nl.rennovo.geometrycore.util.DoubleUtil;

/**
 * Intersection of the boundaries of polygons and groups of polygons, used by
 * their intersect methods.
 */
public final class LinearIntersection {

    private LinearIntersection() {
    }

    /**
     * Computes where the boundaries of a and b meet, with tolerance
     * DoubleUtil.EPS. The result holds first one LineSegment per maximal
     * stretch that both boundaries share, then one Vector per other point
     * where they touch or cross; no point lies on a returned segment or on
     * another returned point. All returned geometries are new objects.
     *
     * @param a a geometry
     * @param b another geometry
     * @return the pieces of intersection, empty when the boundaries are apart
     * @throws UnsupportedOperationException if either contains another kind
     * of geometry
     */
    public static List<BaseGeometry> intersect(BaseGeometry a, BaseGeometry b) {
        double eps = DoubleUtil.EPS;
        List<Vector[]> pa = new ArrayList<>(), pb = new ArrayList<>();
        pieces(a, pa);
        pieces(b, pb);
        List<BaseGeometry> result = new ArrayList<>();
        double[] ba = bounds(pa), bb = bounds(pb);
        if (ba == null || bb == null || !overlap(ba, bb, eps)) {
            return result;
        }

        List<Vector[]> segs = new ArrayList<>();
        List<Vector> pts = new ArrayList<>();
        for (Vector[] p : pa) {
            double[] bp = bounds(p);
            if (!overlap(bp, bb, eps)) {
                continue;
            }
            for (Vector[] q : pb) {
                if (overlap(bp, bounds(q), eps)) {
                    meet(p, q, eps, segs, pts);
                }
            }
        }
        merge(segs, eps);

        for (Vector[] s : segs) {
            result.add(new LineSegment(s[0].clone(), s[1].clone()));
        }
        List<Vector> kept = new ArrayList<>();
        points:
        for (Vector p : pts) {
            for (Vector[] s : segs) {
                if (distanceToSegment(p, s[0], s[1]) <= eps) {
                    continue points;
                }
            }
            for (Vector k : kept) {
                if (k.distanceTo(p) <= eps) {
                    continue points;
                }
            }
            kept.add(p);
            result.add(p.clone());
        }
        return result;
    }

    /**
     * Adds the straight pieces of the boundary of g as {start, end} pairs; a
     * point is a pair with equal ends.
     */
    private static void pieces(BaseGeometry g, List<Vector[]> out) {
        if (g instanceof Polygon) {
            chain(((Polygon) g).vertices(), out);
        } else if (g instanceof GeometryGroup) {
            for (BaseGeometry part : ((GeometryGroup<?>) g).getParts()) {
                pieces(part, out);
            }
        } else {
            throw new UnsupportedOperationException("Cannot intersect a " + g.getGeometryType());
        }
    }

    private static void chain(List<Vector> vs, List<Vector[]> out) {
        int n = vs.size();
        if (n == 1) {
            out.add(new Vector[]{vs.get(0), vs.get(0)});
        }
        int edges = n > 2 ? n : n - 1;
        for (int i = 0; i < edges; i++) {
            Vector p = vs.get(i), q = vs.get((i + 1) % n);
            if (p.distanceTo(q) > 0) {
                out.add(new Vector[]{p, q});
            }
        }
    }

    /**
     * Records where pieces a and b meet: their collinear overlap as a
     * segment, or their touching or crossing points.
     */
    private static void meet(Vector[] a, Vector[] b, double eps, List<Vector[]> segs, List<Vector> pts) {
        double la = a[0].distanceTo(a[1]), lb = b[0].distanceTo(b[1]);
        if (la <= eps || lb <= eps) {
            Vector p = la <= eps ? a[0] : b[0];
            Vector[] s = la <= eps ? b : a;
            if (distanceToSegment(p, s[0], s[1]) <= eps) {
                pts.add(p);
            }
            return;
        }
        if (distanceToLine(a[0], b) <= eps && distanceToLine(a[1], b) <= eps
                && (distanceToLine(b[0], a) > eps || distanceToLine(b[1], a) > eps)) {
            // a lies along b but not the other way round (b is much longer)
            Vector[] t = a;
            a = b;
            b = t;
            la = lb;
        }
        if (distanceToLine(b[0], a) <= eps && distanceToLine(b[1], a) <= eps) {
            // collinear: overlap of the parameter intervals along a
            double tb0 = param(b[0], a), tb1 = param(b[1], a);
            double lo = Math.max(0, Math.min(tb0, tb1)), hi = Math.min(la, Math.max(tb0, tb1));
            Vector[] cands = {a[0], a[1], b[0], b[1]};
            double[] ts = {0, la, tb0, tb1};
            if (hi - lo > eps) {
                segs.add(new Vector[]{nearest(cands, ts, lo), nearest(cands, ts, hi)});
            } else if (hi - lo >= -eps) {
                pts.add(nearest(cands, ts, lo));
            }
            return;
        }
        boolean touch = false;
        for (Vector p : a) {
            if (distanceToSegment(p, b[0], b[1]) <= eps) {
                pts.add(p);
                touch = true;
            }
        }
        for (Vector p : b) {
            if (distanceToSegment(p, a[0], a[1]) <= eps) {
                pts.add(p);
                touch = true;
            }
        }
        if (touch) {
            return;
        }
        double d1 = cross(a[0], a[1], b[0]), d2 = cross(a[0], a[1], b[1]);
        double d3 = cross(b[0], b[1], a[0]), d4 = cross(b[0], b[1], a[1]);
        if (d1 * d2 < 0 && d3 * d4 < 0) {
            double t = d3 / (d3 - d4);
            pts.add(new Vector(a[0].getX() + t * (a[1].getX() - a[0].getX()),
                    a[0].getY() + t * (a[1].getY() - a[0].getY())));
        }
    }

    /**
     * Merges collinear segments that overlap or touch end to end, until no
     * two can be merged.
     */
    private static void merge(List<Vector[]> segs, double eps) {
        boolean changed = true;
        while (changed) {
            changed = false;
            search:
            for (int i = 0; i < segs.size(); i++) {
                Vector[] s = segs.get(i);
                for (int j = i + 1; j < segs.size(); j++) {
                    Vector[] r = segs.get(j);
                    if (distanceToLine(r[0], s) > eps || distanceToLine(r[1], s) > eps) {
                        continue;
                    }
                    double ls = s[0].distanceTo(s[1]), tr0 = param(r[0], s), tr1 = param(r[1], s);
                    if (Math.max(0, Math.min(tr0, tr1)) > Math.min(ls, Math.max(tr0, tr1)) + eps) {
                        continue;
                    }
                    Vector[] cands = {s[0], s[1], r[0], r[1]};
                    double[] ts = {0, ls, tr0, tr1};
                    double lo = Math.min(0, Math.min(tr0, tr1)), hi = Math.max(ls, Math.max(tr0, tr1));
                    segs.set(i, new Vector[]{nearest(cands, ts, lo), nearest(cands, ts, hi)});
                    segs.remove(j);
                    changed = true;
                    break search;
                }
            }
        }
    }

    /**
     * @return the candidate whose parameter is closest to t
     */
    private static Vector nearest(Vector[] cands, double[] ts, double t) {
        int best = 0;
        for (int i = 1; i < cands.length; i++) {
            if (Math.abs(ts[i] - t) < Math.abs(ts[best] - t)) {
                best = i;
            }
        }
        return cands[best];
    }

    /**
     * @return the distance from the start of s to the projection of p on the
     * line through s (s has positive length)
     */
    private static double param(Vector p, Vector[] s) {
        double dx = s[1].getX() - s[0].getX(), dy = s[1].getY() - s[0].getY();
        return ((p.getX() - s[0].getX()) * dx + (p.getY() - s[0].getY()) * dy) / Math.hypot(dx, dy);
    }

    private static double distanceToLine(Vector p, Vector[] s) {
        return Math.abs(cross(s[0], s[1], p)) / s[0].distanceTo(s[1]);
    }

    /**
     * @return the cross product of (q - p) and (r - p)
     */
    private static double cross(Vector p, Vector q, Vector r) {
        return (q.getX() - p.getX()) * (r.getY() - p.getY()) - (q.getY() - p.getY()) * (r.getX() - p.getX());
    }

    /**
     * @return the distance from p to the segment from s to e
     */
    static double distanceToSegment(Vector p, Vector s, Vector e) {
        double dx = e.getX() - s.getX(), dy = e.getY() - s.getY();
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((p.getX() - s.getX()) * dx + (p.getY() - s.getY()) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(p.getX() - (s.getX() + t * dx), p.getY() - (s.getY() + t * dy));
    }

    private static double[] bounds(Vector[] p) {
        return new double[]{Math.min(p[0].getX(), p[1].getX()), Math.max(p[0].getX(), p[1].getX()),
            Math.min(p[0].getY(), p[1].getY()), Math.max(p[0].getY(), p[1].getY())};
    }

    /**
     * @return {minx, maxx, miny, maxy} of all pieces, or null if there are
     * none
     */
    private static double[] bounds(List<Vector[]> ps) {
        double[] r = null;
        for (Vector[] p : ps) {
            double[] b = bounds(p);
            if (r == null) {
                r = b;
            } else {
                r = new double[]{Math.min(r[0], b[0]), Math.max(r[1], b[1]), Math.min(r[2], b[2]), Math.max(r[3], b[3])};
            }
        }
        return r;
    }

    private static boolean overlap(double[] a, double[] b, double eps) {
        return a[0] <= b[1] + eps && b[0] <= a[1] + eps && a[2] <= b[3] + eps && b[2] <= a[3] + eps;
    }
}
