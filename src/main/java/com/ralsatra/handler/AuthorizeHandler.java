/*
 * Spring MVC interceptor that decides whether a request may proceed. It lowercases the request
 * headers, records an error note when the authorization header is missing, and lets the request
 * through at once if a non-blank ignoreauth header is present. Otherwise it posts
 * {"perm":{"type":"api","api":{"verb","path"}}} with the authorization value to the
 * auth_service_path from manager.properties. The request passes only when the JSON reply has a
 * non-blank user_unid. Every other outcome writes the collected ecode/enote as JSON to the
 * response and returns false.
 */
package com.ralsatra.handler;

import com.ralsatra.enumers.BusinessCodeEnum;
import com.ralsatra.util.Bean2Json;
import com.ralsatra.util.HttpClientNet;
import com.ralsatra.util.StartiemProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class AuthorizeHandler extends HandlerInterceptorAdapter {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// 从请求头中取authorization
		Object authorization = null;
		Map<String, Object> responseMap = new HashMap<>();
		// 获取请求头信息
		Map<String, String> headers = getHeadersInfo(request);
		if (null == headers || headers.size() == 0) {
			responseMap.put("enote", "authorization不能为空");
		} else {
			authorization = headers.get("authorization");
		}
		if (null == authorization || authorization.toString().length() == 0) {
			responseMap.put("enote", "authorization不能为空");
		}
		// The bypass is checked after the authorization checks, so it applies even when
		// authorization is missing.
		String ignore_auth = headers.get("ignoreauth");
		logger.info("ignoreauth="+ignore_auth);
		//控制是否拦截校验
		if(ignore_auth!=null&&!"".equals(ignore_auth.trim())){
			//跳过认证直接访问。
			return true;
		} 
		String result = null;
		//没有错误信息时，调用认证服务进行确认
		if (null == responseMap || responseMap.size() == 0) {
			// 构建请求参数
			Map<String, Object> perm = new HashMap<String, Object>();
			perm.put("type", "api");
			Map<String, String> api = new HashMap<String, String>();
			api.put("verb",request.getMethod());
			String path=request.getRequestURL().toString().substring(
					request.getRequestURL().toString().indexOf("/api/v1/"), request.getRequestURL().toString().length())
					;
			api.put("path",path);
			perm.put("api",api);
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("perm",perm);
			logger.info("拦截认证请求信息："+Bean2Json.javaBean2Json(param));
			Integer status = HttpServletResponse.SC_OK;
			try {
				StartiemProperties util=new StartiemProperties("manager.properties");
				result = HttpClientNet.getAuthority(util.getProperty("auth_service_path"),authorization.toString(), Bean2Json.javaBean2Json(param));
				// 原始的错误返回的{responseStatusCode:xxx,ecode:xx,enote:xxxx}
				logger.info("拦截认证结果："+result);
				// A blank reply keeps status 200 but carries the AUTH_FAILED code in the body.
				if (!StringUtils.isNotBlank(result)) {
					//认证失败
					response.setStatus(status);
					responseMap.put("ecode", BusinessCodeEnum.AUTH_FAILED.getCode());
					responseMap.put("enote", "认证失败");
				} else {
					Map map = Bean2Json.Json2JavaBean(result, Map.class);
					String user_unid = (String) map.get("user_unid");
					if (StringUtils.isNotBlank(user_unid)) {
						//认证通过
						return true;
					} else {
						//认证失败
						status = (Integer) map.get("responseStatusCode");
						response.setStatus(status);
						responseMap.put("ecode", map.get("ecode"));
						responseMap.put("enote", map.get("enote"));
					}
				}
				
			} catch (ClientProtocolException e) {
				logger.error("客户端协议错误",e);
				responseMap.put("enote", e.getMessage());
			} catch (Exception e) {
				logger.error("处理拦截信息异常："+e.getMessage(), e);
				responseMap.put("enote", e.getMessage());
			}
		}

		// Every path that reaches this point is a failure, so the body is written and false is
		// returned to stop the handler chain.
		PrintWriter out = null;
		try {
			response.setCharacterEncoding("UTF-8");
			response.setContentType("application/json; charset=utf-8");
			out = response.getWriter();
			String respMessage = Bean2Json.javaBean2Json(responseMap);
			out.print(respMessage);
			out.flush();
			logger.info("权限认证失败,给客户端返回信息："+respMessage);
		} catch (IOException ex) {
			logger.error("IOException", ex);
			return false;
		} finally {
			if (null != out) {
				out.close();
			}
		}
		return false;
	}

	// 获取请求头信息
	private Map<String, String> getHeadersInfo(HttpServletRequest request) {
		Map<String, String> map = new HashMap<String, String>();
		Enumeration<String> headerNames = request.getHeaderNames();
		while (headerNames.hasMoreElements()) {
			String key = headerNames.nextElement();
			String value = request.getHeader(key);
			// Keys are lowercased so the lookups of "authorization" and "ignoreauth" match
			// whatever casing the client sends.
			map.put(key.toLowerCase(), value);
		}
		return map;
	}


}
