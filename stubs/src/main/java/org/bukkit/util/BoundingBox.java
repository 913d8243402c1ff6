// Stand-in for the Paper API: only the members that the plug-in and the stand-in server use.
package org.bukkit.util;

public class BoundingBox {
    private final double[] min;
    private final double[] max;

    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        min = new double[] {Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)};
        max = new double[] {Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    /** Grows every side by the amount and returns this box. */
    public BoundingBox expand(double amount) {
        for (int i = 0; i < 3; i++) {
            min[i] -= amount;
            max[i] += amount;
        }
        return this;
    }

    /**
     * Where the ray from start along direction first meets this box within maxDistance, or null.
     * A start inside the box hits at the start.
     */
    public RayTraceResult rayTrace(Vector start, Vector direction, double maxDistance) {
        double[] o = {start.getX(), start.getY(), start.getZ()};
        double[] d = {direction.getX(), direction.getY(), direction.getZ()};
        double len = Math.sqrt(d[0] * d[0] + d[1] * d[1] + d[2] * d[2]);
        double near = 0;
        double far = maxDistance;
        for (int i = 0; i < 3; i++) {
            double di = d[i] / len;
            if (Math.abs(di) < 1e-12) {
                if (o[i] < min[i] || o[i] > max[i]) {
                    return null;
                }
                continue;
            }
            double t1 = (min[i] - o[i]) / di;
            double t2 = (max[i] - o[i]) / di;
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) {
                return null;
            }
        }
        return new RayTraceResult(new Vector(o[0] + d[0] / len * near, o[1] + d[1] / len * near,
                o[2] + d[2] / len * near));
    }
}
