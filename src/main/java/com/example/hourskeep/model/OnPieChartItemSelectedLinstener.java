/*
 * Callback whose single method receives a PieChartView together with a sub-item count, name,
 * angles and a flag.
 */
package com.example.hourskeep.model;

public interface OnPieChartItemSelectedLinstener {
	public void onPieChartItemSelected(PieChartView view, int subItemCount, String subItemNane, float sweepAngle, float startAngle, boolean flag, float selectedAngle);

}
