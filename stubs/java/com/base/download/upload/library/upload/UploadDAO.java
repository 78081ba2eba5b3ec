package com.base.download.upload.library.upload;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the upload library's UploadDAO (working replacement): the queued uploads in
 * SQLite (through the DbUtils stand-in), oldest first.
 */
public class UploadDAO {

	public static List<UploadInfo> getAllUploadInfo(Context context) {
		try {
			return DbUtils.create(context).findAll(Selector.from(UploadInfo.class).orderBy("id", false));
		} catch (DbException e) {
			e.printStackTrace();
			return new ArrayList<UploadInfo>();
		}
	}

	public static void addUploadInfo(Context context, UploadInfo info) {
		try {
			DbUtils.create(context).save(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static void updateUploadInfo(UploadInfo info, Context context) {
		try {
			DbUtils.create(context).update(info);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
