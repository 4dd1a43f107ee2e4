/*
 * Holds one map marker's icon, point, heading and anchor, along with vehicle details, and draws
 * itself. MarkLayer projects the point to the screen, bounds() places the icon box around it, and
 * draw() paints the icon rotated about the box centre, with the title below when showTitle is set.
 */
package com.nordanor.libs.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;

import com.baidu.mapapi.GeoPoint;

/**
 * A sprite on a MarkLayer: an icon at a point, turned to its heading, plus what the map screens
 * know of the vehicle it stands for. Type 2 is a vehicle.
 */
public class Mark {
	private Bitmap icon;
	private GeoPoint position;
	private int type;
	private boolean showTitle;
	/**
	 * Starts at 0, so a mark that is never given a heading is drawn upright.
	 */
	private int direction;
	/** share of the icon's height above the point: 1 puts its bottom on the point, 0.5 its centre */
	private float anchor = 1f;

	/**
	 * These fields are carried for the screens only. Drawing uses none of them except title.
	 */
	private String id;
	private String title;
	private String name;
	private String idName;
	private String lpno;
	private int isOwner;
	private int onlineStatus;
	private String speed;
	private String serviceTypeDesc;
	private int hasExtStatus;
	private String time;

	public Mark(Bitmap icon, GeoPoint position, int type, boolean showTitle) {
		this.icon = icon;
		this.position = position;
		this.type = type;
		this.showTitle = showTitle;
	}

	public int getType() {
		return type;
	}

	public GeoPoint getPosition() {
		return position;
	}

	public void moveTo(GeoPoint position) {
		this.position = position;
	}

	/** Heading in degrees clockwise from north; the icon is drawn turned by it. */
	public void setDiretion(int direction) {
		this.direction = direction;
	}

	public void setAnchor(float anchor) {
		this.anchor = anchor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getidName() {
		return idName;
	}

	public void setidName(String idName) {
		this.idName = idName;
	}

	public String getLpno() {
		return lpno;
	}

	public void setLpno(String lpno) {
		this.lpno = lpno;
	}

	public int getIsOwner() {
		return isOwner;
	}

	public void setIsOwner(int isOwner) {
		this.isOwner = isOwner;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	/** Same value as getOnlineStatus: tracking updates it under this name. */
	public int getOnlineState() {
		return onlineStatus;
	}

	public void setOnlineState(int onlineState) {
		this.onlineStatus = onlineState;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	public String getServiceTypeDesc() {
		return serviceTypeDesc;
	}

	public void setServiceTypeDesc(String serviceTypeDesc) {
		this.serviceTypeDesc = serviceTypeDesc;
	}

	public int getHasExtStatus() {
		return hasExtStatus;
	}

	public void setHasExtStatus(int hasExtStatus) {
		this.hasExtStatus = hasExtStatus;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/** The icon's box when the mark's point is at screen point p. */
	RectF bounds(Point p) {
		// With no icon, the box has zero size, so RectF.contains is false and such a mark cannot
		// be tapped.
		int w = icon == null ? 0 : icon.getWidth();
		int h = icon == null ? 0 : icon.getHeight();
		// Example: with height 40, anchor 1 gives top = p.y - 40, so the icon sits on the point.
		// Anchor 0.5 gives top = p.y - 20, which centres it.
		float top = p.y - h * anchor;
		return new RectF(p.x - w / 2f, top, p.x + w / 2f, top + h);
	}

	void draw(Canvas canvas, Point p, Paint paint) {
		RectF box = bounds(p);
		if (icon != null) {
			// Translates first, then rotates about the box centre in screen coordinates, so
			// turning the icon does not move it off its spot.
			Matrix m = new Matrix();
			m.postTranslate(box.left, box.top);
			m.postRotate(direction, box.centerX(), box.centerY());
			canvas.drawBitmap(icon, m, paint);
		}
		if (showTitle && title != null) {
			paint.setColor(Color.BLACK);
			// The title's baseline is one text size below the box bottom. This call sets the
			// shared paint's colour to black, so marks drawn after it with the same paint are
			// affected too.
			canvas.drawText(title, box.left, box.bottom + paint.getTextSize(), paint);
		}
	}
}
