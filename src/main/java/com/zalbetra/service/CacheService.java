/*
 * Wraps an xUtils DbUtils database to read, save, update and clear Cache rows. The three write
 * methods return 1 on success and -1 after printing any exception, while getAllCaches lets its
 * exception reach the caller.
 */
package com.zalbetra.service;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.zalbetra.bean.Cache;

import java.util.List;

public class CacheService {

	private DbUtils dbUtils;
	public CacheService(Context context) {
		dbUtils = DbUtils.create(context);
	}

	public  List<Cache> getAllCaches() throws Exception {
		 return dbUtils.findAll(Cache.class);
	}
	
	public int addCache(Cache cache){
		int result = -1;
		try {
			dbUtils.save(cache);
			result = 1;
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}finally{
			return result;
		}
	}
	
	public int updateCache(Cache cache){
		int result = -1;
		try {
			dbUtils.update(cache);
			result = 1;
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}finally{
			return result;
		}
	}
	
	public int deleteCache(){
		int result = -1;
		try {
			// Removes every Cache row, because no single entry can be picked here.
			dbUtils.deleteAll(Cache.class);
			result = 1;
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}finally{
			return result;
		}
	}
}
