/*
 * Converts a point from GCJ-02 to BD-09 with the standard closed-form offset, and carries
 * coordinates in its own latitude/longitude pair.
 */
package cn.oblavan.manager.utils;

/**
 * 坐标系转换：GCJ-02（高德）-> BD-09（百度）
 */
public class JZLocationConverter {
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static LatLng gcj02ToBd09(LatLng gcj) {
        double x = gcj.getLongitude();
        double y = gcj.getLatitude();
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        // Latitude is the first constructor argument, so the 0.006 offset goes to latitude and
        // 0.0065 to longitude.
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    public static class LatLng {
        private double latitude;
        private double longitude;

        /**
         * The argument order is latitude first, then longitude.
         */
        public LatLng(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
