/*
 * Holds one tile's bitmap, bounds, visibility and two int values. getIndex returns the first
 * constructor int and getRotation returns the last. Equality and hash use only the first int and
 * the four bounds edges, so setRotation never changes them.
 */
package tiles;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class TileRegion {

	private int rotation;

	private Bitmap bitmap;

	private RectF bounds;

	private boolean visible;

	private int rotation2;

	public TileRegion(int rotation, Bitmap bitmap, RectF bounds, boolean visible, int rotation2) {
		this.rotation = rotation;
		this.bitmap = bitmap;
		this.bounds = bounds;
		this.visible = visible;
		this.rotation2 = rotation2;
	}

    public int getRotation() {
        return rotation2;
    }

	public int getIndex() {
		return rotation;
	}

	public RectF getBounds() {
		return bounds;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isVisible() {
		return visible;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof TileRegion)) {
			return false;
		}
		TileRegion other = (TileRegion) o;
		// Bounds edges are compared with ==, so 0f equals -0f and a NaN edge never equals
		// anything.
		return (other.getIndex() == rotation && other.getBounds().left == bounds.left &&
				other.getBounds().right == bounds.right && other.getBounds().top == bounds.top && other.getBounds().bottom == bounds.bottom);
	}

	@Override
	public int hashCode() {
		int result = rotation;
		result = 31 * result + edgeHash(bounds.left);
		result = 31 * result + edgeHash(bounds.right);
		result = 31 * result + edgeHash(bounds.top);
		result = 31 * result + edgeHash(bounds.bottom);
		return result;
	}

	private static int edgeHash(float v) {
		// Maps both 0f and -0f to 0, so edges that are equal under == hash alike. floatToIntBits
		// alone would give them different bits.
		return v == 0f ? 0 : Float.floatToIntBits(v);
	}

    public void setRotation(int rotation) {
        this.rotation2 = rotation;
    }
}
