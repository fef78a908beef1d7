/*
 * Wraps an Android Path so that every moveTo and lineTo also records its coordinate as an integer
 * Point, building a list that can be read back in drawing order. A separate end point can be set
 * and read on its own and is not added to that list.
 */
package com.ralrodor.dslr.camera.effect.blur.image.drawing;

import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

public class PointPath extends Path {
	private ArrayList<Point> points = new ArrayList<Point>();
	private int endX;
	private int endY;

	public PointPath() {
		super();
		points =  new ArrayList<Point>();
	}

	@Override
	public void moveTo(float x, float y) {
		super.moveTo(x, y);
		// The casts truncate toward zero, so a touch at (3.9, 7.2) is stored as (3, 7), while the
		// Path itself keeps the exact floats.
		points.add(new Point((int) x, (int) y));

	}

	@Override
	public void lineTo(float x, float y) {
		super.lineTo(x, y);
		points.add(new Point((int) x, (int) y));

	}
	
	// Does nothing.
	public void setOffset(int offsetX, int offsetY) {

	}

	public ArrayList<Point> getPoints() {
		// Returns the live list, not a copy, so callers that change it change this path's record.
		return points;
	}

	@Override
	public void close() {
		super.close();
	}

	public void setEndPoint(int endX, int endY) {
		this.endX = endX;
		this.endY = endY;
	}

	public int getEndX() {
		return endX;
	}

	public int getEndY() {
		return endY;
	}
}
