/*
 * Static wrappers that turn caller arguments into HTTP requests against endpoint constants on Web
 * and report results through a caller-supplied MyIAsynTask. Most methods pair parameter names with
 * values by array position in appendParams, or put them directly, and then pass the loopj
 * RequestParams, the endpoint and the task to Util.asynTask or Util.postAsynTask. Those Util
 * methods do the sending and call back the task, so nothing is returned here. uploadUserImage is
 * the exception: it sends a multipart body with xUtils itself and drives the task's error,
 * updateUI and onFinish calls directly. The class keeps no state, so calls are independent and
 * need no set order.
 */
package com.zalbetra.web;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.RequestParams;
import com.zalbetra.utils.MyIAsynTask;
import com.zalbetra.utils.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields; the methods share only appendParams and the two toStringsArray overloads.
 */
public class SendRequest {

	/**
	 * Fills the params with direct put calls instead of appendParams; the result is the same
	 * one-entry set.
	 */
	public static void getCourseStudy(String courseid,Context activity,final MyIAsynTask task){
		RequestParams params = new RequestParams();
		params.put("courseId", courseid);
		Util.asynTask(activity, Web.course_study11, params, task);
	}
	
	public static void getCourseStudyCell(Context context,String courseid,String parentid,final MyIAsynTask task){
		RequestParams params = new RequestParams();
		params.put("parentId", parentid);
		params.put("courseId", courseid);
		Util.asynTask(context, Web.course_study_11_cell, params, task);
	}
	
	/**
	 * Sends auId together with the parentId and courseId keys.
	 */
	public static void getCourseStudyContent(Context context,String courseId,String parentId,String auId,final MyIAsynTask task){
		RequestParams params = new RequestParams();
		params.put("parentId", parentId);
		params.put("courseId", courseId);
		params.put("auId", auId);
		Util.asynTask(context, Web.course_study_11_cell_content, params, task);
	}
	
	public static void getCourseStudyTestList(Context context,String courseid,final MyIAsynTask task){
		RequestParams params = new RequestParams();
		params.put("courseId", courseid);
		Util.asynTask(context, Web.course_study_12, params, task);
	}
	
	/**
	 * The names and values arrays line up by index, so "userId" gets userId and "id" gets id;
	 * reordering one array without the other swaps the values sent.
	 */
	public static void getCourseStudyExerciseDoing(Context context,String userId,String id,final MyIAsynTask task){
		String[] names = {"userId","id"};
		String[] values = {userId,id};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_12_exercise_doing, params, task);
	}
	
	public static void getCourseStudyHomeWorkList(Context context,String courseid,final MyIAsynTask task){
		String[] names = {"courseId"};
		String[] values = {courseid};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_13, params, task);
	}
	
	
	public static void getCourseStudyHomeWorkMessage(Context context,String courseId,String workId,String userId,MyIAsynTask task){
		String[] names = {"courseId","workId","userId"};
		String[] values = {courseId,workId,userId};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_13_one_list, params, task);
	}
	
	
	public static void getResourceMessage(Context context,String id,MyIAsynTask task){
		String[] names = {"id"};
		String[] values = {id};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.resource, params, task);
	}
	
	
	
	
	
	
	
	
	
	/**
	 * The id argument goes out under the key paperId, and json is sent whole as one string value
	 * rather than split into fields. The request goes through Util.postAsynTask.
	 */
	public static void courseStudyExerciseSubmit(Context context,String id,String json,MyIAsynTask task){
		String[] names = {"paperId","json"};
		String[] values = {id,json};
		RequestParams params = appendParams(names, values);
		Util.postAsynTask(context, Web.course_study_12_exercise_submit, params, task);
	}
	
	
	public static void getCourseStudyWorkOthersDone(Context context,String id,String userId,final MyIAsynTask task){
		String[] names = {"id","userId"};
		String[] values = {id,userId};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_13_work_others_done, params, task);
	}
	
	public static void getCourseStudyWorkOthersTodo(Context context,String id,String userId,final MyIAsynTask task){
		String[] names = {"id","userId"};
		String[] values = {id,userId};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_13_work_others_todo, params, task);
	}
	
	/**
	 * Key order differs from argument order: sign is second in the arrays but last in the
	 * signature. Only the index pairing inside the arrays matters.
	 */
	public static void getCourseStudyStudent(Context context,String orderBy,String courseId,String sign,final MyIAsynTask task){
		String[] names = {"orderBy","sign","courseId"};
		String[] values = {orderBy,sign,courseId};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_14, params, task);
	}
	
	/**
	 * The signature takes userId first, but the arrays list courseId first; both arrays keep the
	 * same order, so each value still meets its key.
	 */
	public static void getCourseStudyRecord(Context context,String userId,String courseId,final MyIAsynTask task){
		String[] names = {"courseId","userId"};
		String[] values = {courseId,userId};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_15, params, task);
	}
	
	public static void getUserInfo(Context context,String userid,final MyIAsynTask task){
		// With only String arguments the call binds to the String... overload, the more specific
		// one, so the result is a String[].
		String[] names = toStringsArray("userId");
		String[] values = toStringsArray(userid);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.user_info, params, task);
	}
	
	
	/**
	 * Sends no parameters and uses the Util.asynTask overload that takes no RequestParams.
	 */
	public static void getInformationCatalogList(Context context,final MyIAsynTask task){
		Util.asynTask(context, Web.getChannelCatalog1, task);
	}
	
	public static void getChannelList(Context context,String cid,String istable,String isreply,final MyIAsynTask task){
		String[] names = toStringsArray("cid","istable","isreply");
		String[] values = toStringsArray(cid,istable,isreply);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.getChannelList, params, task);
	}
	
	public static void getChannelContent(Context context,String cid,final MyIAsynTask task){
		String[] names = toStringsArray("cid");
		String[] values = toStringsArray(cid);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.getChannelContent, params, task);
	}
	
	public static void chatAddUser(Context context,String userId,String friendId,final MyIAsynTask task){
		String[] names = toStringsArray("friendId","userId");
		String[] values = toStringsArray(friendId,userId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_add_user, params, task);
	}
	
	public static void getCourseStudyOneList(Context context,String courseId,String userId,String exId,final MyIAsynTask task){
		// This method is the only one that sends the user under the key "userID" rather than
		// "userId".
		String[] names = {"courseId","exId","userID"};
		String[] values = {courseId,exId,userId};
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.course_study_12_one_list, params, task);
	}
	
	
	public static void chatQueryUser(Context context,String name,final MyIAsynTask task){
		String[] names = toStringsArray("name");
		String[] values = toStringsArray(name);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_query_user, params, task);
	}
	
	public static void chatQueryFriend(Context context,String userId,final MyIAsynTask task){
		String[] names = toStringsArray("userId");
		String[] values = toStringsArray(userId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_query_friend, params, task);
	}
	
	public static void chatDelUser(Context context,String userId,String friendId,final MyIAsynTask task){
		String[] names = toStringsArray("friendId","userId");
		String[] values = toStringsArray(friendId,userId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_del_user, params, task);
	}
	
	public static void chatQueryGroup(Context context,String userId,final MyIAsynTask task){
		String[] names = toStringsArray("userId");
		String[] values = toStringsArray(userId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_query_group, params, task);
	}
	
	/**
	 * Goes through postAsynTask, as do group rename, the exercise and profile submits, the reply
	 * votes and the friend-list calls.
	 */
	public static void chatAddGroup(Context context,String userId,String groupName,final MyIAsynTask task){
		String[] names = toStringsArray("groupName","userId");
		String[] values = toStringsArray(groupName,userId);
		RequestParams params = appendParams(names, values);
		Util.postAsynTask(context, Web.chat_add_group, params, task);
	}
	
	/**
	 * Key order is groupId then friendId, the reverse of the parameters; values follow the same
	 * reversed order.
	 */
	public static void chatAddGroupFriend(Context context,String friendId,String groupId,final MyIAsynTask task){
		String[] names = toStringsArray("groupId","friendId");
		String[] values = toStringsArray(groupId,friendId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_add_group_friend, params, task);
	}	
	
	public static void chatQueryGroupFriend(Context context,String groupId,final MyIAsynTask task){
		String[] names = toStringsArray("groupId");
		String[] values = toStringsArray(groupId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_query_group_friend, params, task);
	}	
	
	public static void chatUpdateGroup(Context context,String groupId,String groupName,final MyIAsynTask task){
		String[] names = toStringsArray("groupName","groupId");
		String[] values = toStringsArray(groupName,groupId);
		RequestParams params = appendParams(names, values);
		Util.postAsynTask(context, Web.chat_update_group, params, task);
	}	

	public static void chatDeleteGroup(Context context,String userId,String groupId,final MyIAsynTask task){
		String[] names = toStringsArray("groupId","userId");
		String[] values = toStringsArray(groupId,userId);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.chat_delete_group, params, task);
	}	
	
	/**
	 * Loops over args.length, so the value count sets how many entries are made. Extra names are
	 * ignored, and a names array shorter than args throws ArrayIndexOutOfBoundsException. Empty
	 * arrays give empty params. For example, names {"userId","start","limit"} with args {"u1", 0,
	 * 20} yields userId=u1, start=0, limit=20.
	 */
	private static RequestParams appendParams(String[] names,Object[] args){
		RequestParams params = new RequestParams();
		for (int i = 0; i < args.length; i++) {
			params.put(names[i], args[i]);
		}
		return params;
	}
	

	/**
	 * Returns the varargs array itself, with no copy; it is only a shorthand for writing an array
	 * literal.
	 */
	public static String[] toStringsArray(String ...names){
		return names;
	}
	
	/**
	 * Picked when any argument is not a String. For example, the int start and limit values are
	 * autoboxed to Integer and passed to appendParams as Object.
	 */
	public static Object[] toStringsArray(Object ...names){
		return names;
	}
	
	public static void getCourseExpandDetail(Context context,String id,final MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("id"), toStringsArray(id));
		Util.asynTask(context, Web.course_expand_01_detail, params, task);
	}
	
	
	
	public static void getUserCourseList(Context context,String userId,final MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("userId"), toStringsArray(userId));
		Util.asynTask(context, Web.user_course_list, params, task);
	}
	
	/**
	 * Uploads the file as multipart form data with xUtils instead of going through Util, and takes
	 * no Context. On failure the task receives error and then onFinish. On success it receives
	 * updateUI and then onFinish.
	 */
	public static void uploadUserImage(File file,String userId,final MyIAsynTask task){
		// The constructor argument is a timeout in milliseconds: 60 * 1000 = 60000, one minute.
		HttpUtils httpUtils = new HttpUtils(60 * 1000);
        // Fully qualified because the imported RequestParams is the loopj class, which has the
        // same simple name.
        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        requestParams.addBodyParameter("userId", userId);
        // Adding a File as a body parameter is what makes xUtils send a multipart request.
        requestParams.addBodyParameter("avatar", file);
		httpUtils.send(HttpRequest.HttpMethod.POST, Web.upload_user_headThumb, requestParams, new RequestCallBack<String>() {
			 
		    @Override
		    public void onFailure(HttpException e, String msg) {
		    	Log.v("upload", "\u02a7\ufffd\ufffd");
		    	// error comes before onFinish, so the task learns of the failure before it is told
		    	// the call has ended.
		    	task.error(e);
		    	task.onFinish();
		    }
		 
		    @Override
		    public void onSuccess(ResponseInfo<String> responseInfo) {
		        Log.v("upload", "\ufffd\u0279\ufffd"+responseInfo.toString());
		        // The response body is only logged; updateUI always gets an empty map, so callers
		        // learn that the upload succeeded but get no data from the server.
		        Map<String, String> jsonMap = new HashMap<String, String>();
		        task.updateUI(jsonMap);
		        task.onFinish();
		    }
		});
	}
	
	public static void updateUserInfo(Context context,String userId,String gen,String sign,String email,final MyIAsynTask task){
		// The gen argument is sent under the key "gender". Keys follow the order userId, sign,
		// email, gender, not the signature order.
		String[] names = toStringsArray("userId","sign","email","gender");
		String[] values = toStringsArray(userId,sign,email,gen);
		RequestParams params = appendParams(names, values);
		Util.postAsynTask(context, Web.update_user_info, params, task);
	}
	
	public static void userPwdUpdate(Context context,String userId,String newPwd,String oldPwd,final MyIAsynTask task){
		// newPwd is sent twice, as newPwd and as confirmPwd, so the confirmation always matches.
		// Note that the signature takes newPwd before oldPwd.
		String[] names = toStringsArray("userId","oldPwd","newPwd","confirmPwd");
		String[] values = toStringsArray(userId,oldPwd,newPwd,newPwd);
		RequestParams params = appendParams(names, values);
		Util.asynTask(context, Web.user_pwd_update, params, task);
	}
	
	public static void userInfoTj(Context context,String userId,MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("userId"), toStringsArray(userId));
		Util.asynTask(context, Web.user_info_tj, params, task);
	}

	public static void courseStudy12All(Context context,String userId,int start,int limit,MyIAsynTask task){
		// Because start and limit are ints, the values call resolves to the Object... overload and
		// they are boxed. names and values still pair by position.
		RequestParams params = appendParams(toStringsArray("userId","start","limit"), toStringsArray(userId,start,limit));
		Util.asynTask(context, Web.course_study_12_all, params, task);
	}
	
	public static void courseStudy13All(Context context,String userId,int start,int limit,MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("userId","start","limit"), toStringsArray(userId,start,limit));
		Util.asynTask(context, Web.course_study_13_all, params, task);
	}
	
	public static void courseSudy13WorkSubmit(Context context,String userId,String workId,String courseId,String workContent,MyIAsynTask task){
		// The workId argument goes out under the key "id", not "workId".
		RequestParams params = appendParams(toStringsArray("userId","id","courseId","workContent"), toStringsArray(userId,workId,courseId,workContent));
		Util.asynTask(context, Web.course_study_13_work_submit, params, task);
	}
	
	/**
	 * Sends only the reply id; the opposition method below differs only in its endpoint.
	 */
	public static void bbsReplySupport(Context context,String id,MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("id"), toStringsArray(id));
		Util.postAsynTask(context, Web.bbs_reply_support, params, task);
	}
	
	public static void bbsReplyOpposition(Context context,String id,MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("id"), toStringsArray(id));
		Util.postAsynTask(context, Web.bbs_reply_opposition, params, task);
	}
	
	public static void userMeWantList(Context context,String userId,String userName,MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("userId","userName"), toStringsArray(userId,userName));
		Util.postAsynTask(context, Web.user_me_want_list, params, task);
	}
	
	public static void userWantMeList(Context context,String userId,String userName,MyIAsynTask task){
		RequestParams params = appendParams(toStringsArray("userId","userName"), toStringsArray(userId,userName));
		Util.postAsynTask(context, Web.user_want_me_list, params, task);
	}
	
	public static void userFriendDo(Context context,String userId,String friendId,String dos,MyIAsynTask task){
		// The dos argument goes out under the key "do", which cannot be a Java parameter name
		// because it is a keyword.
		RequestParams params = appendParams(toStringsArray("userId","friendId","do"), toStringsArray(userId,friendId,dos));
		Util.postAsynTask(context, Web.user_friend_do, params, task);
	}
}
