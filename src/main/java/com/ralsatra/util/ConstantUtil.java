/*
 * Holds the open interface's command names as string constants. They cover the blacklist face
 * library, the crucial face library, search by picture, batch picture retrieval, and sending or
 * counting face, crowd and border events. Each value is its constant's name in lower case.
 */
package com.ralsatra.util;

public class ConstantUtil {
	/*****************************************开放接口******************************************/
	public static final String CREATE_BLACK_FACE = "create_black_face";//在黑名单库创建一个或多个面孔
	public static final String DELETE_BLACK_FACE = "delete_black_face";//从黑名单库删除一个或多个面孔
	public static final String ADD_BLACK_FACE_PICTURE = "add_black_face_picture";//添加一张或多张照片到黑名单库的面孔
	public static final String REMOVE_BLACK_FACE_PICTURE = "remove_black_face_picture";//从黑名单库中的面孔删除一张或多张照片
	public static final String SEARCH_EVENTS_BY_PIC = "search_events_by_pic";//以图搜图
	public static final String GET_BLACK_FACES_COUNT = "get_black_faces_count";//获取黑名单库的面孔数量
	public static final String GET_BLACK_FACES = "get_black_faces";//获取黑名单库
	public static final String BATCH_GET_PICS = "batch_get_pics";//批量获取图片
	public static final String SEND_FACE_EVENTS = "send_face_events";//POST方法将事件传递给图像服务器。事件在黑名单/白名单顺序，根据时间戳升序。批量方式发送，每一批事件必须具有相同的事件类型（黑名单或白名单）
	public static final String GET_FACE_EVENTS_COUNT = "get_face_events_count";//从图像服务器的事件总数。可以按events类型（黑名单、白名单）或专用验证周期（时间戳）的相机ID的选择
	public static final String GET_FACE_EVENTS = "get_face_events";//从图像服务器事件
	public static final String SEND_CROWD_EVENTS = "send_crowd_events";//POST方法将事件传递给图像服务器。在crowd事件根据时间戳升序，批量发送，批量延迟是10秒钟
	public static final String SEND_BORDER_EVENTS = "send_border_events";//POST方法将事件传递给图像服务器。Events的边界是根据时间戳升序，批量发送，批量延迟是10秒钟
	/**
	 * These four crucial-library commands mirror the blacklist create, delete, add-picture and
	 * remove-picture commands above.
	 */
	public static final String CREATE_CRUCIAL_FACE = "create_crucial_face";//在重点库创建一个或多个面孔
	public static final String DELETE_CRUCIAL_FACE = "delete_crucial_face";//从重点库删除一个或多个面孔
	public static final String ADD_CRUCIAL_FACE_PICTURE = "add_crucial_face_picture";//添加一张或多张照片到重点库的面孔
	public static final String REMOVE_CRUCIAL_FACE_PICTURE = "remove_crucial_face_picture";//从重点库中的面孔删除一张或多张照片
}
