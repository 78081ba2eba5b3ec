/*
 * Each row binds one Course from the shared list. The cover is sized only when a row view is
 * inflated, so recycled rows keep the size computed from the screen width. Server text fields are
 * cleaned before display, and the cover URL is Web.course_base followed by the course's cover
 * path.
 */
package com.zalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalbetra.bean.Course;
import com.zalbetra.utils.Util;
import com.zalbetra.view.R;
import com.zalbetra.view.course.CourseMessage;
import com.zalbetra.web.Web;

import java.util.ArrayList;
import java.util.List;

/**
 * Course rows: cover, title, teachers, department and level. A tap opens the course page, unless
 * the host handles clicks itself (openOnClick false).
 */
public class RecommendedCourseAdapter extends BaseListAdapter<Course> {
	/** cover width in px; the height is three quarters of it */
	protected int coverWidth;
	/**
	 * This is protected so a subclass can switch off the built-in tap, and it is checked on every
	 * bind.
	 */
	protected boolean openOnClick = true;

	public RecommendedCourseAdapter(Context context, List<Course> list, int screenWidth) {
		super(context, list);
		// With integer math, a 1080 px wide screen gives a 360 px cover, and getView makes it 360
		// * 3 / 4 = 270 px high.
		this.coverWidth = screenWidth / 3;
	}

	/**
	 * The list starts empty, and pages are appended with setList.
	 */
	public RecommendedCourseAdapter(Context context, int screenWidth) {
		this(context, new ArrayList<Course>(), screenWidth);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.course_item, null);
			holder = new Holder();
			ViewUtils.inject(holder, convertView);
			holder.course_image.getLayoutParams().width = coverWidth;
			holder.course_image.getLayoutParams().height = coverWidth * 3 / 4;
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final Course course = list.get(position);
		holder.title.setText(course.getTitle());
		// Teachers come as HTML and are shown as styled text; null shows as empty.
		holder.teachers.setText(course.getTeachers() == null ? "" : Html.fromHtml(course.getTeachers()));
		String department = course.getDepartmentname();
		// departmentname is a comma-separated path; its last part names the department
		holder.suoshu_yuanxi.setText(department == null ? "" : department.substring(department.lastIndexOf(',') + 1));
		// Every "1_" is removed, so "1_adult" shows as "adult"; null shows as empty.
		holder.sy_renqun.setText(course.getLevel() == null ? "" : course.getLevel().replace("1_", ""));
		ImageLoader.getInstance().displayImage(Web.course_base + course.getCover(), holder.course_image,
				Util.getDisplayImageOptions(R.drawable.default_thumbnail_square));
		if (openOnClick) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CourseMessage.class);
					// CourseMessage gets the course id under the key "courseid".
					intent.putExtra("courseid", course.getId());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class Holder {
		@ViewInject(R.id.course_image)
		private ImageView course_image;
		@ViewInject(R.id.title)
		private TextView title;
		@ViewInject(R.id.teachers)
		private TextView teachers;
		@ViewInject(R.id.suoshu_yuanxi)
		private TextView suoshu_yuanxi;
		@ViewInject(R.id.sy_renqun)
		private TextView sy_renqun;
	}
}
