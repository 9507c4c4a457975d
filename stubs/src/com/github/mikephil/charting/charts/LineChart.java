// Stand-in for MPAndroidChart's (v2 API) LineChart, written for this project from the app's calls.
// A plain View that keeps the given LineData and draws it with Canvas: y labels and grid, the x
// labels, each data set as a polyline with circles in its colours, and the legend. Touch, drag,
// zoom, highlight and animation settings are ignored.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A line chart over the x labels of its LineData. The y range is the left axis's, taken from
 * the data where the axis sets no end.
 */
public class LineChart extends View {

	private static final int Y_LABEL_COUNT = 6;
	private static final int GRID_COLOR = 0xFFC0C0C0;

	private LineData data;
	private final Legend legend = new Legend();
	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();

	private String description = "";
	private String noDataTextDescription;
	private boolean drawGridBackground = true;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
	}

	public Legend getLegend() {
		return legend;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	/** Text drawn at the bottom right; empty for none. */
	public void setDescription(String description) {
		this.description = description;
		invalidate();
	}

	/** Text shown in the middle while there is no data. */
	public void setNoDataTextDescription(String text) {
		this.noDataTextDescription = text;
		invalidate();
	}

	public void setDrawGridBackground(boolean enabled) {
		this.drawGridBackground = enabled;
		invalidate();
	}

	/**
	 * Ignored in this stub; in MPAndroidChart this turns on highlighting of touched values.
	 */
	public void setHighlightEnabled(boolean enabled) {
	}

	/**
	 * Ignored in this stub, as are the three setters below: this View handles no touch, drag,
	 * scale or pinch gestures, while MPAndroidChart's chart responds to them when enabled.
	 */
	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	/** The chart is always drawn unzoomed, so this only redraws. */
	public void fitScreen() {
		invalidate();
	}

	/** The chart is drawn whole at once. */
	public void animateXY(int durationMillisX, int durationMillisY) {
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (data == null || data.getDataSets().isEmpty()) {
			if (noDataTextDescription != null && noDataTextDescription.length() > 0) {
				textPaint.setColor(legend.getTextColor());
				textPaint.setTextSize(dp(12f));
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(noDataTextDescription, width / 2f, height / 2f, textPaint);
			}
			return;
		}
		List<String> xVals = data.getXVals();
		List<LineDataSet> sets = data.getDataSets();

		// y range
		float min = axisLeft.getAxisMinValue() != null ? axisLeft.getAxisMinValue()
				: axisLeft.isStartAtZeroEnabled() ? Math.min(0f, data.getYMin()) : data.getYMin();
		float max = axisLeft.getAxisMaxValue() != null ? axisLeft.getAxisMaxValue() : data.getYMax();
		if (max <= min) {
			max = min + 1f;
		}

		// space for the labels and the legend around the content area
		float pad = dp(6f);
		float leftOffset = pad;
		float rightOffset = pad;
		textPaint.setTextAlign(Paint.Align.LEFT);
		if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
			textPaint.setTextSize(dp(axisLeft.getTextSize()));
			leftOffset += widestYLabel(axisLeft, min, max) + pad;
		}
		if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
			textPaint.setTextSize(dp(axisRight.getTextSize()));
			rightOffset += widestYLabel(axisRight, min, max) + pad;
		}
		textPaint.setTextSize(dp(xAxis.getTextSize()));
		float widest = 0f;
		for (String label : xVals) {
			widest = Math.max(widest, textPaint.measureText(label == null ? "" : label));
		}
		float xLabelHeight = 0f;
		if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
			xLabelHeight = textPaint.getTextSize() + pad;
			// the first and last labels are centred on the chart's ends
			leftOffset = Math.max(leftOffset, widest / 2f + pad);
			rightOffset = Math.max(rightOffset, widest / 2f + pad);
		}
		textPaint.setTextSize(dp(legend.getTextSize()));
		float legendHeight = legend.isEnabled() ? textPaint.getTextSize() + pad : 0f;
		float top = pad + dp(Math.max(axisLeft.getTextSize(), axisRight.getTextSize()));
		float left = leftOffset;
		float right = width - rightOffset;
		float bottom = height - pad - xLabelHeight - legendHeight;
		if (right <= left || bottom <= top) {
			return;
		}

		if (drawGridBackground) {
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(0xFFF0F0F0);
			canvas.drawRect(left, top, right, bottom, fillPaint);
		}

		int n = xVals.size();
		float slot = n > 1 ? (right - left) / (n - 1) : 0f;

		// y grid and labels
		linePaint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < Y_LABEL_COUNT; i++) {
			float value = min + (max - min) * i / (Y_LABEL_COUNT - 1);
			float y = yPos(value, min, max, top, bottom);
			if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
				gridPaint(axisLeft);
				canvas.drawLine(left, y, right, y, linePaint);
			}
			drawYLabel(canvas, axisLeft, value, left - pad, y, Paint.Align.RIGHT);
			// The right axis is labelled with the left axis's range here; in MPAndroidChart each y
			// axis computes its own range from the data sets that depend on it.
			drawYLabel(canvas, axisRight, value, right + pad, y, Paint.Align.LEFT);
		}

		// x grid, axis line and labels
		textPaint.setTextSize(dp(xAxis.getTextSize()));
		float need = widest + xAxis.getSpaceBetweenLabels() * textPaint.measureText("h");
		int step = slot > 0f ? Math.max(1, (int) Math.ceil(need / slot)) : 1;
		for (int i = 0; i < n; i += step) {
			float x = n > 1 ? left + slot * i : (left + right) / 2f;
			if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
				gridPaint(xAxis);
				canvas.drawLine(x, top, x, bottom, linePaint);
			}
			if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xVals.get(i) != null) {
				textPaint.setColor(xAxis.getTextColor());
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(xVals.get(i), x, bottom + pad + textPaint.getTextSize() * 0.8f, textPaint);
			}
		}
		linePaint.setPathEffect(null);
		if (xAxis.isEnabled()) {
			linePaint.setColor(xAxis.getTextColor());
			linePaint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
			canvas.drawLine(left, bottom, right, bottom, linePaint);
		}
		if (axisLeft.isEnabled()) {
			linePaint.setColor(axisLeft.getTextColor());
			linePaint.setStrokeWidth(dp(axisLeft.getAxisLineWidth()));
			canvas.drawLine(left, top, left, bottom, linePaint);
		}

		// data sets
		canvas.save();
		canvas.clipRect(left, top - dp(8f), right + dp(8f), bottom + dp(8f));
		for (LineDataSet set : sets) {
			drawDataSet(canvas, set, n, left, right, slot, min, max, top, bottom);
		}
		canvas.restore();

		// legend below the chart, on the right
		if (legend.isEnabled()) {
			// The legend's position setting is never read here: the legend is always drawn below
			// the chart, on the right.
			drawLegend(canvas, sets, width - pad, height - pad);
		}
		if (description != null && description.length() > 0) {
			textPaint.setTextSize(dp(9f));
			textPaint.setColor(legend.getTextColor());
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, right, bottom - pad, textPaint);
		}
	}

	private float yPos(float value, float min, float max, float top, float bottom) {
		return bottom - (value - min) / (max - min) * (bottom - top);
	}

	private float widestYLabel(YAxis axis, float min, float max) {
		float widest = 0f;
		for (int i = 0; i < Y_LABEL_COUNT; i++) {
			float value = min + (max - min) * i / (Y_LABEL_COUNT - 1);
			widest = Math.max(widest, textPaint.measureText(axis.getFormattedLabel(value)));
		}
		return widest;
	}

	private void drawYLabel(Canvas canvas, YAxis axis, float value, float x, float y, Paint.Align align) {
		if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
			return;
		}
		textPaint.setTextSize(dp(axis.getTextSize()));
		textPaint.setColor(axis.getTextColor());
		textPaint.setTextAlign(align);
		canvas.drawText(axis.getFormattedLabel(value), x, y + textPaint.getTextSize() / 3f, textPaint);
	}

	private void gridPaint(AxisBase axis) {
		linePaint.setColor(GRID_COLOR);
		linePaint.setStrokeWidth(dp(0.5f));
		float[] dash = axis.getGridDash();
		linePaint.setPathEffect(dash == null ? null
				: new DashPathEffect(new float[] { dp(dash[0]), dp(dash[1]) }, dp(dash[2])));
	}

	private void drawDataSet(Canvas canvas, LineDataSet set, int n, float left, float right, float slot,
			float min, float max, float top, float bottom) {
		List<Entry> entries = new ArrayList<Entry>(set.getYVals());
		Collections.sort(entries, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				return a.getXIndex() - b.getXIndex();
			}
		});
		if (entries.isEmpty()) {
			return;
		}
		Path path = new Path();
		float[] xs = new float[entries.size()];
		float[] ys = new float[entries.size()];
		for (int i = 0; i < entries.size(); i++) {
			Entry e = entries.get(i);
			xs[i] = n > 1 ? left + slot * e.getXIndex() : (left + right) / 2f;
			ys[i] = yPos(e.getVal(), min, max, top, bottom);
			if (i == 0) {
				path.moveTo(xs[i], ys[i]);
			} else {
				path.lineTo(xs[i], ys[i]);
			}
		}
		linePaint.setPathEffect(null);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(set.getColor());
		linePaint.setStrokeWidth(dp(set.getLineWidth()));
		canvas.drawPath(path, linePaint);

		float radius = dp(set.getCircleSize());
		fillPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(dp(9f));
		textPaint.setColor(set.getColor());
		textPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < xs.length; i++) {
			fillPaint.setColor(set.getCircleColor());
			canvas.drawCircle(xs[i], ys[i], radius, fillPaint);
			if (set.isDrawCircleHoleEnabled()) {
				fillPaint.setColor(0xFFFFFFFF);
				canvas.drawCircle(xs[i], ys[i], radius / 2f, fillPaint);
			}
			if (set.isDrawValuesEnabled()) {
				// Values above the points are formatted with the left axis's formatter in this
				// stub; MPAndroidChart formats them with the data set's own value formatter.
				canvas.drawText(axisLeft.getFormattedLabel(entries.get(i).getVal()), xs[i], ys[i] - radius - dp(3f),
						textPaint);
			}
		}
	}

	/** Draws the entries right-aligned, ending at x, with their baseline at y. */
	private void drawLegend(Canvas canvas, List<LineDataSet> sets, float x, float y) {
		textPaint.setTextSize(dp(legend.getTextSize()));
		textPaint.setColor(legend.getTextColor());
		textPaint.setTextAlign(Paint.Align.LEFT);
		float form = dp(8f);
		float gap = dp(6f);
		float total = 0f;
		for (LineDataSet set : sets) {
			String label = set.getLabel() == null ? "" : set.getLabel();
			total += form + gap + textPaint.measureText(label) + gap * 2;
		}
		float cx = x - total + gap * 2;
		fillPaint.setStyle(Paint.Style.FILL);
		for (LineDataSet set : sets) {
			String label = set.getLabel() == null ? "" : set.getLabel();
			fillPaint.setColor(set.getColor());
			canvas.drawRect(cx, y - form, cx + form, y, fillPaint);
			cx += form + gap;
			canvas.drawText(label, cx, y, textPaint);
			cx += textPaint.measureText(label) + gap * 2;
		}
	}
}
