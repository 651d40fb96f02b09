/*
 * Declares the login calls to an authentication service and to a management service.
 */
package com.ralsatra.service;

import com.ralsatra.vo.LoginVo;

public interface IServiceLogin {
    Object login2UathService(LoginVo loginVo);
    Object login2ManageService(LoginVo loginVo);
}
