/*
 * Cleans a map track in two passes. A moving average first smooths jitter, then Douglas-Peucker
 * drops points that lie within a distance threshold of the simplified line. pathOptimize is the
 * only public entry point, and it returns null or lists of two points or fewer unchanged.
 */
package cn.oblavan.manager.utils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 轨迹平滑：滑动平均去抖动，再用Douglas-Peucker抽稀
 */
public class PathSmoothTool {
    private int mIntensity = 3;//平滑强度：每个点取前后各intensity/2个点求平均
    private double mThreshold = 0.3;//抽稀阈值（米）

    public void setIntensity(int intensity) {
        this.mIntensity = intensity;
    }

    public List<LatLng> pathOptimize(List<LatLng> originList) {
        if (originList == null || originList.size() <= 2) {
            return originList;
        }
        return reducePoints(smooth(originList));
    }

    /* 滑动平均，首尾点不动 */
    private List<LatLng> smooth(List<LatLng> list) {
        // Intensity 3 gives radius 1; any intensity below 2 still averages with radius 1.
        int radius = Math.max(mIntensity / 2, 1);
        int size = list.size();
        List<LatLng> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // The window shrinks near the ends to stay in range: with 5 points, index 0 gets r 0
            // and keeps its value, and index 1 gets r 1.
            int r = Math.min(radius, Math.min(i, size - 1 - i));
            double lat = 0, lng = 0;
            for (int j = i - r; j <= i + r; j++) {
                lat += list.get(j).latitude;
                lng += list.get(j).longitude;
            }
            // Each point is the mean of 2r + 1 neighbours, e.g. three points when r is 1.
            result.add(new LatLng(lat / (2 * r + 1), lng / (2 * r + 1)));
        }
        return result;
    }

    /* Douglas-Peucker抽稀 */
    private List<LatLng> reducePoints(List<LatLng> list) {
        List<LatLng> result = new ArrayList<>();
        // The endpoints are always kept; reduce adds only interior points, in path order, between
        // them.
        result.add(list.get(0));
        reduce(list, 0, list.size() - 1, result);
        result.add(list.get(list.size() - 1));
        return result;
    }

    private void reduce(List<LatLng> list, int first, int last, List<LatLng> result) {
        double maxDistance = 0;
        int index = 0;
        // With no interior points the loop does not run, maxDistance stays 0 and the recursion
        // stops.
        for (int i = first + 1; i < last; i++) {
            double distance = distanceToLine(list.get(i), list.get(first), list.get(last));
            if (distance > maxDistance) {
                maxDistance = distance;
                index = i;
            }
        }
        // Output stays in path order because the left half is emitted before the split point and
        // the right half after it.
        if (maxDistance > mThreshold) {
            reduce(list, first, index, result);
            result.add(list.get(index));
            reduce(list, index, last, result);
        }
    }

    /* 点p到线段ab的距离（米），小范围内按平面近似 */
    private double distanceToLine(LatLng p, LatLng a, LatLng b) {
        // Longitude degrees are scaled by the cosine of latitude, and both axes by about 111 km
        // per degree, giving a flat local plane in metres.
        double k = Math.cos(Math.toRadians(a.latitude));
        double m = 6371000 * Math.PI / 180;
        double bx = (b.longitude - a.longitude) * k * m, by = (b.latitude - a.latitude) * m;
        double px = (p.longitude - a.longitude) * k * m, py = (p.latitude - a.latitude) * m;
        double len2 = bx * bx + by * by;
        // t is the projection of p onto ab clamped to [0,1], so points beyond either end are
        // measured to that end; a zero-length segment measures to a.
        double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
        return Math.hypot(px - t * bx, py - t * by);
    }
}
