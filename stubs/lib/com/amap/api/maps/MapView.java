// Stand-in for the AMap map SDK (com.amap.api.maps, not served): a plain renderer, called members only.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.GroundOverlayOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the AMap content on a plain background in Web Mercator around the camera: overlays, then
 * lines (solid, dotted or colored per point), then markers and the own-position dot. No tiles.
 */
public class MapView extends View {
    private static final float TILE = 256f;
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setResources(context.getApplicationContext().getResources());
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Empty in this stub. In the AMap SDK, onCreate must be called before the map is used, and the
     * lifecycle calls below drive the map's rendering and resources, so hosts forward them.
     */
    public void onCreate(Bundle state) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle state) {
    }

    private float scale() {
        return (float) Math.pow(2, map.getCameraPosition().zoom) * getResources().getDisplayMetrics().density;
    }

    private static double worldX(double lng) {
        return (lng + 180) / 360 * TILE;
    }

    private static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * TILE;
    }

    PointF toScreen(LatLng p) {
        LatLng c = map.getCameraPosition().target;
        float k = scale();
        return new PointF((float) ((worldX(p.longitude) - worldX(c.longitude)) * k) + getWidth() / 2f,
                (float) ((worldY(p.latitude) - worldY(c.latitude)) * k) + getHeight() / 2f);
    }

    /** The largest zoom at which the box fits the view less the padding. */
    float zoomToFit(LatLngBounds b, int padX, int padY) {
        double dx = Math.abs(worldX(b.northeast.longitude) - worldX(b.southwest.longitude));
        double dy = Math.abs(worldY(b.southwest.latitude) - worldY(b.northeast.latitude));
        float density = getResources().getDisplayMetrics().density;
        double w = Math.max(1, getWidth() - padX) / density;
        double h = Math.max(1, getHeight() - padY) / density;
        double zx = dx > 0 ? Math.log(w / dx) / Math.log(2) : 20;
        double zy = dy > 0 ? Math.log(h / dy) / Math.log(2) : 20;
        return (float) Math.min(zx, zy);
    }

    boolean hits(Marker m, float x, float y) {
        BitmapDescriptor icon = m.getIcon();
        PointF p = toScreen(m.getPosition());
        float w = icon != null ? icon.getBitmap().getWidth() : 20;
        float h = icon != null ? icon.getBitmap().getHeight() : 20;
        return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y).contains(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles only taps. Drags and pinches never move the camera here, unlike AMap, where the
        // enabled scroll and zoom gestures pan and zoom the map.
        if (event.getAction() == MotionEvent.ACTION_UP && map.onTap(event.getX(), event.getY())) {
            return true;
        }
        return event.getAction() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEC, 0xE4));
        for (GroundOverlayOptions o : map.overlays) {
            PointF sw = toScreen(o.getBounds().southwest);
            PointF ne = toScreen(o.getBounds().northeast);
            canvas.drawBitmap(o.getImage().getBitmap(), null, new RectF(sw.x, ne.y, ne.x, sw.y), null);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (PolylineOptions line : new ArrayList<>(map.polylines)) {
            List<LatLng> pts = line.getPoints();
            paint.setStrokeWidth(line.getWidth());
            paint.setPathEffect(line.isDottedLine() ? new DashPathEffect(new float[]{line.getWidth(), line.getWidth() * 2}, 0) : null);
            for (int i = 1; i < pts.size(); i++) {
                PointF a = toScreen(pts.get(i - 1));
                PointF b = toScreen(pts.get(i));
                paint.setColor(line.colorAt(i - 1));
                canvas.drawLine(a.x, a.y, b.x, b.y, paint);
            }
        }
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        List<Marker> markers = new ArrayList<>(map.markers);
        markers.sort((a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        for (Marker m : markers) {
            if (!m.isVisible() || m.getIcon() == null) {
                continue;
            }
            Bitmap bm = m.getIcon().getBitmap();
            PointF p = toScreen(m.getPosition());
            canvas.drawBitmap(bm, p.x - bm.getWidth() / 2f, p.y - bm.getHeight(), null);
            View info = m.isInfoWindowShown() ? map.infoWindowFor(m) : null;
            if (info != null) {
                Bitmap ib = BitmapDescriptorFactory.fromView(info).getBitmap();
                canvas.drawBitmap(ib, p.x - ib.getWidth() / 2f, p.y - bm.getHeight() - ib.getHeight(), null);
            }
        }
        if (map.myLocation != null) {
            PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            // Only the style's fill color is used here, with a fixed blue dot. The style's icon,
            // stroke color and stroke width are ignored, while AMap draws the icon set with
            // myLocationIcon.
            paint.setColor(map.myLocationStyle.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, 24, paint);
            paint.setColor(Color.BLUE);
            canvas.drawCircle(p.x, p.y, 8, paint);
        }
    }
}
