/*
 * Keeps a polygon and an image sized to its bounding box. setPoints derives the closed path, the
 * box size (viewWidth, viewHeight), its (minX, minY) corner and a vertex average. loadFile then
 * decodes the file at that size, binds a filtering Canvas to the bitmap and fits transform so the
 * image covers the box. Points must be set before loadFile, since decoding and fitting read the
 * box size. release and refresh free and rebuild bitmap and canvas, linked by the dirty flag, and
 * reloadBitmap swaps in a mutable ARGB_8888 copy.
 */
package com.gv.djc.editor.entry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;

import com.gv.djc.editor.BitmapUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PolygonImage {
	private List<PointF> points;
	private PointF center;
	private PointF centroid;
	private Path polygonPath;
	private Matrix transform = new Matrix();
	/**
	 * Set by release and cleared by refresh, so refresh reloads only after a release.
	 */
	private Boolean dirty = false;
	
	private String filePath;
	private Bitmap bitmap;
	private Canvas canvas;
	private float viewWidth;
	private float viewHeight;
	/**
	 * Copy of the fitted transform, unaffected by later changes to transform.
	 */
	private Matrix displayMatrix;
	private Path offsetPath;
	
	public void loadFile(String filePath) {
		this.filePath = filePath;
		this.bitmap = loadBitmap();
		
		if(canvas == null){
			canvas = new Canvas();
			PaintFlagsDrawFilter drawFilter = 
					new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			canvas.setDrawFilter(drawFilter);
		}
		canvas.setBitmap(this.bitmap);
		
		fitMatrix(this.bitmap);
	}
	
	private Bitmap loadBitmap() {
		Bitmap returnBitmap = null, gimpactBitmap=null;

		if(!TextUtils.isEmpty(filePath)){			
			try {
				// The size is truncated to int, e.g. a 120.7 by 80.2 box requests 120 by 80; any
				// exception yields null rather than propagating.
				gimpactBitmap = BitmapUtils.decodeSampledPath(filePath, (int) viewWidth, (int) viewHeight);
			} catch (Exception e) {
				gimpactBitmap = null;
			}
		}

		if(gimpactBitmap != null){
			returnBitmap = BitmapUtils.toArgb4444(gimpactBitmap);
		}

		// The decoded bitmap is recycled after conversion, so only the ARGB_4444 result is
		// returned; that result is null when the path is empty or decoding failed.
		if(gimpactBitmap != null && !gimpactBitmap.isRecycled()){
			gimpactBitmap.recycle();
			gimpactBitmap = null;
		}
		return returnBitmap;
	}
	
	public void release(){
		// The canvas is dropped only when a live bitmap is freed, but dirty is set every time so
		// the next refresh reloads.
		if(bitmap!=null&&!bitmap.isRecycled()) {
			canvas=null;
			bitmap.recycle();
			bitmap=null;
		}
		this.dirty=true;
	}

	public void refresh() {
		if (this.dirty) {
			// Reloads at the current box size but does not rerun fitMatrix, so transform keeps
			// what it held before release.
			this.bitmap = loadBitmap();
			if (canvas == null) {
				canvas = new Canvas();
				PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				canvas.setDrawFilter(drawFilter);
			}
			canvas.setBitmap(this.bitmap);
			this.dirty = false;
		}
	}
	
	public void setTransformValues(String s) {
		if (transform == null)
			transform = new Matrix();
		float values[] = new float[9];
		// Expects nine comma-separated numbers in Matrix value order, e.g. "1,0,0,0,1,0,0,0,1"
		// gives identity; any other count applies all-zero values, and a non-numeric token throws
		// NumberFormatException.
		String[] token = s.split(",");
		if (token.length == 9) {
			for (int i = 0; i < token.length; i++)
				values[i] = Float.parseFloat(token[i]);
		}
		transform.setValues(values);
	}
	
	private void createBlankBitmap(int orgWidth, int orgHeight){
		this.bitmap = Bitmap.createBitmap(orgWidth, orgHeight, Bitmap.Config.ARGB_8888);
	}
	public void reloadBitmap() {
		Bitmap bitmap = loadBitmap();
		// A failed load keeps the current bitmap; on success the old one is recycled and replaced
		// by a mutable ARGB_8888 copy, which is rebound to the canvas if one exists.
		if (bitmap != null) {
			// recycle existing bitmap
			recycleBitmap();

			this.bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			if (this.bitmap != null) {
				if (this.canvas != null) {
					this.canvas.setBitmap(this.bitmap);
				}
			}
		}
	}

	private void recycleBitmap(){
		if(this.bitmap != null && !this.bitmap.isRecycled()){
			this.bitmap.recycle();
			this.bitmap = null;
		}
	}
	
	public void parsePoints(String s) {
		List<PointF> points=new ArrayList<PointF>();
		String[] token = s.split(",");
		// Tokens are read as x,y pairs and an odd trailing token is ignored, e.g. "0,0,10,0,10"
		// yields two points; an empty string gives an empty list.
		int len = token.length/2;
		if (len > 0) {
			for (int i = 0; i < len; i++){
				points.add(new PointF(Float.parseFloat(token[2*i]), Float.parseFloat(token[i*2+1])));
			}
		}
		setPoints(points);
	}
	
	public void setPoints(List<PointF> points) {
		this.points=points;
		this.polygonPath= new Path();
		if (points != null && points.size() > 0) {
			for (int i = 0; i < points.size(); i++)
				if (i == 0)
					polygonPath.moveTo(points.get(i).x, points.get(i).y);
				else
					polygonPath.lineTo(points.get(i).x, points.get(i).y);
			polygonPath.lineTo(points.get(0).x, points.get(0).y);
			polygonPath.close();
		}
		// For points (0,0),(10,0),(10,5),(0,5): viewWidth 10, viewHeight 5, center (0,0) and
		// centroid (5,2.5); a null or empty list gives zeros throughout.
		this.viewWidth=this.spanX();
		this.viewHeight=this.spanY();
		this.center= new PointF(minX(), minY());
		this.centroid = this.computeCentroid();
	}
	
	private void buildOffsetPath(List<PointF> points) {
		float offset = 1.0f;
		this.offsetPath = new Path();
		if (points != null && points.size() > 0) {
			for (int i = 0; i < points.size(); i++)
				if (i == 0) {
					offsetPath.moveTo(points.get(i).x-offset, points.get(i).y-offset);
				} else {
					offsetPath.lineTo(points.get(i).x-offset, points.get(i).y-offset);
				}
			offsetPath.lineTo(points.get(0).x-offset, points.get(0).y-offset);
			offsetPath.close();
		}
	}
	
	/*
	 * Generate matrix to fit original image into given view.
	 */
	private void fitMatrix(Bitmap bitmap){
		if(bitmap != null){
			int orgWidth = bitmap.getWidth();
			int orgHeight = bitmap.getHeight();
			
			float scaleWidth = viewWidth / (float) orgWidth;
			float scaleHeight = viewHeight / (float) orgHeight;
			
			this.transform.reset();
			
			// The larger ratio makes the image cover the box, cropping the overflow evenly; e.g. a
			// box of 100 by 50 and a bitmap of 200 by 200 give ratios 0.5 and 0.25, scale 0.5 and
			// translation (0, -25).
			float scale = Math.max(scaleWidth, scaleHeight);
			this.transform.postScale(scale, scale);
			this.transform.postTranslate((viewWidth-scale*orgWidth)/2, (viewHeight-scale*orgHeight)/2);
			
			this.displayMatrix = new Matrix(this.transform);
		}
	}
	
	public PointF getCentroid() {
		return centroid;
	}

	public Path getPolygonPath() {
		return polygonPath;
	}
	public Matrix getTransform() {
		return transform;
	}
	public List<PointF> getPoints() {
		return points;
	}
	
	public Bitmap getBitmap(){
		return this.bitmap;
	}
	
	public Canvas getCanvas(){
		return this.canvas;
	}
	
	public float getViewWidth(){
		return this.viewWidth;
	}
	
	public float getViewHeight(){
		return this.viewHeight;
	}
	
	public Matrix getDisplayMatrix() {
		return displayMatrix;
	}	
	
	public Path getOffsetPath() {
		return offsetPath;
	}

	/**
	 * Mean of the vertices, not the area centroid; null or empty points give (0,0).
	 */
	private PointF computeCentroid() {
		PointF pointF=new PointF();
		float centroidX = 0;
		float centroidY = 0;
		if (points != null && points.size() > 0) {
			for (PointF p: points){
				centroidX += p.x;
				centroidY += p.y;
			}
			pointF.x=centroidX/points.size();
			pointF.y=centroidY/points.size();
		}
		return pointF;
	}

	private float spanX() {
		float span=0;
		if (points == null || points.size() == 0)
			return span;
		List<Float> listX=new ArrayList<Float>();
		for(PointF p:points){
			listX.add(p.x);
		}
		span=maxOf(listX)-minOf(listX);
		return span;
	}

	private float spanY() {
		float span = 0;
		if (points == null || points.size() == 0)
			return span;
		List<Float> listY = new ArrayList<Float>();
		for (PointF p : points) {
			listY.add(p.y);
		}
		span = maxOf(listY) - minOf(listY);
		return span;
	}

	public float minX() {
		float min = 0;
		if (points == null || points.size() == 0)
			return min;
		List<Float> listX = new ArrayList<Float>();
		for (PointF p : points) {
			listX.add(p.x);
		}
		min = minOf(listX);
		return min;
	}

	public float minY() {
		float min = 0;
		if (points == null || points.size() == 0)
			return min;
		List<Float> listY = new ArrayList<Float>();
		for (PointF p : points) {
			listY.add(p.y);
		}
		min = minOf(listY);
		return min;
	}
	public float maxY() {
		float max = 0;
		if (points == null || points.size() == 0)
			return max;
		List<Float> listY = new ArrayList<Float>();
		for (PointF p : points) {
			listY.add(p.y);
		}
		max = maxOf(listY);
		return max;
	}
	public float maxX() {
		float max = 0;
		if (points == null || points.size() == 0)
			return max;
		List<Float> listX = new ArrayList<Float>();
		for (PointF p : points) {
			listX.add(p.x);
		}
		max = maxOf(listX);
		return max;
	}
	
	
	/**
	 * Sorts the passed list in place; callers guard against an empty list, which would throw.
	 */
	private float maxOf(List<Float> list){
		Collections.sort(list);
		return list.get(list.size()-1);
	}
	
	private float minOf(List<Float> list){
		Collections.sort(list);
		return list.get(0);
	}

	/**
	 * Replaces the corner setPoints computed, until the next setPoints call.
	 */
	public void setCenter(PointF center) {
		this.center = center;
	}

	public PointF getCenter() {
		return center;
	}
}
