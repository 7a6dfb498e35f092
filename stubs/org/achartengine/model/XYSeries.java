/* Stand-in for the achartengine chart renderer: only what the app's charts call. */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Points kept sorted by x, so lines run from left to right, plus text annotations.
 */
public class XYSeries {
	private final String title;
	private final List<double[]> points = new ArrayList<double[]>();
	private final List<String> annotations = new ArrayList<String>();
	private final List<double[]> annotationPoints = new ArrayList<double[]>();

	public XYSeries(String title) { this.title = title; }
	public String getTitle() { return title; }

	public void add(double x, double y) {
		int i = points.size();
		while (i > 0 && points.get(i - 1)[0] > x) {
			i--;
		}
		points.add(i, new double[] {x, y});
	}

	public int getItemCount() { return points.size(); }
	public double getX(int index) { return points.get(index)[0]; }
	public double getY(int index) { return points.get(index)[1]; }

	public void addAnnotation(String text, double x, double y) {
		annotations.add(text);
		annotationPoints.add(new double[] {x, y});
	}

	public int getAnnotationCount() { return annotations.size(); }
	public String getAnnotationAt(int index) { return annotations.get(index); }
	public double getAnnotationX(int index) { return annotationPoints.get(index)[0]; }
	public double getAnnotationY(int index) { return annotationPoints.get(index)[1]; }
}
