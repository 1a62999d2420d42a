// Stand-in for Paper 1.21.1 (org.bukkit.util.Vector).
package org.bukkit.util;

public class Vector implements Cloneable {
    private double x, y, z;

    public Vector() {}

    public Vector(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vector setX(double x) { this.x = x; return this; }
    public Vector setY(double y) { this.y = y; return this; }
    public Vector setZ(double z) { this.z = z; return this; }

    public Vector add(Vector o) { x += o.x; y += o.y; z += o.z; return this; }
    public Vector multiply(double m) { x *= m; y *= m; z *= m; return this; }
    public double length() { return Math.sqrt(lengthSquared()); }
    public double lengthSquared() { return x * x + y * y + z * z; }

    /**
     * A zero vector stays unchanged here, whereas Bukkit divides by the zero length and gives NaN
     * components.
     */
    public Vector normalize() {
        double len = length();
        return len == 0 ? this : multiply(1 / len);
    }

    public Vector rotateAroundY(double angle) {
        double cos = Math.cos(angle), sin = Math.sin(angle);
        double nx = cos * x + sin * z, nz = -sin * x + cos * z;
        x = nx; z = nz;
        return this;
    }

    @Override public Vector clone() { return new Vector(x, y, z); }

    /**
     * Compares exactly, while Bukkit allows a small epsilon.
     */
    @Override public boolean equals(Object o) { return o instanceof Vector v && v.x == x && v.y == y && v.z == z; }
    @Override public int hashCode() { return java.util.Objects.hash(x, y, z); }

    @Override public String toString() { return String.format(java.util.Locale.ROOT, "%.2f,%.2f,%.2f", x + 0.0, y + 0.0, z + 0.0); }
}
