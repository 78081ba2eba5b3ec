package com.zalbetra.view.course.adapter;

import android.content.Context;

import com.zalbetra.adapter.RecommendedCourseAdapter;

/**
 * The course centre's grid, filled page by page through setList; CourseList handles the taps and
 * keeps its own copy of the courses in the same order.
 */
public class CouseAdapter extends RecommendedCourseAdapter {

	public CouseAdapter(Context context, int width) {
		super(context, width);
		// two cells to a row
		coverWidth = width / 4;
		openOnClick = false;
	}
}
