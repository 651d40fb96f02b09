/*
 * Declares registration of APIs with the authentication service and of this service with the
 * management service.
 */
package com.ralsatra.service;

import com.ralsatra.vo.RegisterVo;

public interface IServiceRegister {
    Object register2AuthServiceByApi(RegisterVo registerVo);
    Object register2ManageService(RegisterVo registerVo);
}
