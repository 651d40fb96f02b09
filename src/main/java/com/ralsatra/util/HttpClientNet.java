/*
 * Sends JSON POST and GET requests through one static Apache HttpClient. An Authorization header
 * is added only when the given value is not blank. doPost and doGet go through send, which reads
 * the body as UTF-8 whatever the HTTP status and turns an IOException into a logged null.
 * getAuthority lets exceptions propagate instead, and it reshapes any non-200 answer into a small
 * JSON error object.
 */
package com.ralsatra.util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP请求工具，基于Apache httpclient
 */
public class HttpClientNet {

	private static Logger logger = LoggerFactory.getLogger(HttpClientNet.class);

	/**
	 * One client is shared by every static method, so all requests reuse its connection pool.
	 */
	private static CloseableHttpClient httpClient = HttpClients.createDefault();

	/**
	 * POST JSON，返回响应内容(不论HTTP状态)，请求失败返回null
	 */
	public static String doPost(String url, String json, String authorization) {
		return send(post(url, json, authorization));
	}

	/**
	 * GET，返回响应内容(不论HTTP状态)，请求失败返回null
	 */
	public static String doGet(String url, String authorization) {
		return send(withAuthorization(new HttpGet(url), authorization));
	}

	/**
	 * 权限认证：HTTP状态为200时返回响应内容，否则返回{responseStatusCode:xxx,ecode:xx,enote:xxxx}
	 */
	public static String getAuthority(String url, String authorization, String json) throws ClientProtocolException, IOException {
		// execute with a response handler consumes the entity and releases the connection before
		// it returns the handler's value.
		return httpClient.execute(post(url, json, authorization), response -> {
			String body = body(response);
			int status = response.getStatusLine().getStatusCode();
			if (status == HttpStatus.SC_OK) {
				return body;
			}
			// Example: a 401 with body {"ecode":1,"enote":"x"} becomes an object holding ecode 1,
			// enote x and responseStatusCode 401.
			Map<String, Object> error = new HashMap<String, Object>();
			// A blank body skips parsing, so the error then holds only the status.
			if (StringUtils.isNotBlank(body)) {
				Map answer = Bean2Json.Json2JavaBean(body, Map.class);
				error.put("ecode", answer.get("ecode"));
				error.put("enote", answer.get("enote"));
			}
			error.put("responseStatusCode", status);
			return Bean2Json.javaBean2Json(error);
		});
	}

	private static String send(HttpRequestBase request) {
		try {
			// The method reference to body serves as the response handler, so the body is read
			// whatever the status is.
			return httpClient.execute(request, HttpClientNet::body);
		} catch (IOException e) {
			// Only IOException is caught, and ClientProtocolException is one; the caller then gets
			// null.
			logger.error(request.getMethod() + "请求异常:" + request.getURI() + " " + e.getMessage(), e);
			return null;
		}
	}

	private static HttpPost post(String url, String json, String authorization) {
		HttpPost post = new HttpPost(url);
		// APPLICATION_JSON sets the type application/json with charset UTF-8 and encodes the text
		// in it.
		post.setEntity(new StringEntity(json, ContentType.APPLICATION_JSON));
		return withAuthorization(post, authorization);
	}

	/**
	 * Generic so that callers get back their own HttpGet or HttpPost; a null or blank
	 * authorization adds no header.
	 */
	private static <T extends HttpRequestBase> T withAuthorization(T request, String authorization) {
		if (StringUtils.isNotBlank(authorization)) {
			request.setHeader("Authorization", authorization);
		}
		return request;
	}

	private static String body(HttpResponse response) throws IOException {
		// A response without an entity yields null rather than an empty string.
		return response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
