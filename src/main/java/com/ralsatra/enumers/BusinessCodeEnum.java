/*
 * Business result codes, each paired with a message, plus a lookup from a number to its message.
 */
package com.ralsatra.enumers;

public enum BusinessCodeEnum {
	SUCCESS(200,"OK"), 
	//代码异常
	CODE_EXCEPTION(100000000, "代码异常"),
	//业务处理失败
	BUS_FAILED(100000001, "处理失败"),
	// 参数错误
	PARAM_ERROR(100400100, "参数错误"),
	// 未知的异常
	UNKNOWN_EXCEPTION(100400000, "未知的异常"),
	// 资源冲突
	RESOURCE_CONFLICT(100409000, "资源冲突"),
	// 未认证 用户信息无效 四个子异常
	AUTH_FAILED(100401000, "认证失败"),
	// 未发现资源
	NO_RESOURCES(100404000, "未发现资源"),
	//atoken超时
	ATOKEN_TIMEOUT(1004010001, "认证失败atoken过期"),
	//R token超时
	RTOKEN_TIMEOUT(1004010002, "认证失败rtoken过期"),
	//接口未授权交互失败
	API_FAILED(1004010003, "认证失败 API认证失败"),
	//没有访问权限
	INSUFFICIENT_PERMISSIONS(1004010004, "权限不足");
	
	private BusinessCodeEnum(Integer code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	private Integer code;
	private String msg;

	public Integer getCode() {
		return code;
	}

	/**
	 * The setters change the shared enum constant, so the change is seen everywhere in the JVM.
	 */
	public void setCode(Integer code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	/**
	 * The lookup is a linear scan that unboxes each code for comparison. For example, 100404000
	 * gives "未发现资源", while an unknown 42 falls through to CODE_EXCEPTION's message.
	 */
	public static String getMsgByCode(int code) {
		for(BusinessCodeEnum responseInfo : BusinessCodeEnum.values()) {
			if(code == responseInfo.getCode()) {
				return responseInfo.getMsg();
			}
		}
		
		return  CODE_EXCEPTION.getMsg();
	}
}
