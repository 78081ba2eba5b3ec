package com.zalbetra.view.course.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.zalbetra.adapter.ImageTextAdapter;
import com.zalbetra.bean.CourseFunction;
import com.zalbetra.view.R;

import java.util.List;

/**
 * The course page's function grid: each function's title with the icon that kecheng pairs with
 * that label ({label, drawable id} rows); titles with no row get the custom-function icon.
 * CourseMessage handles the taps.
 */
public class CourseMessageAdapter extends ImageTextAdapter<CourseFunction> {
	private Object[][] kecheng;

	public CourseMessageAdapter(Context context, int width, List<CourseFunction> functions, Object[][] kecheng) {
		super(context, functions, R.layout.course_kecheng_item, width / 8);
		this.kecheng = kecheng;
	}

	@Override
	protected String getText(CourseFunction item) {
		return item.getTitle();
	}

	@Override
	protected void showImage(ImageView view, CourseFunction item) {
		int icon = R.drawable.zidingyi;
		for (Object[] row : kecheng) {
			if (row[0].equals(item.getTitle())) {
				icon = (Integer) row[1];
				break;
			}
		}
		view.setImageResource(icon);
	}
}
