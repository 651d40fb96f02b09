/*
 * Runs once the root Spring context has refreshed, using settings read from special.properties, to
 * connect this service to an authorization platform and a management service. When
 * auth_serv_is_usable is true, init logs in to the auth service and registers the application's
 * request mappings there. getApis collects those mappings from RequestMappingHandlerMapping into a
 * RegisterVo and also stores it in VariableVo.apiR. init then may set the shared
 * VariableVo.owner_serv_unid, registers with the management service and logs in to it. Any
 * exception from these steps is printed and swallowed.
 */
package com.ralsatra.controller;

import com.ralsatra.service.IServiceLogin;
import com.ralsatra.service.IServiceRegister;
import com.ralsatra.util.StartiemProperties;
import com.ralsatra.vo.RegisterVo;
import com.ralsatra.vo.VariableVo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@EnableWebMvc
@Configuration
@Component("sysServletContruller")
public class SysServletContruller implements ApplicationListener<ContextRefreshedEvent>{

	@Resource(name="startitemIServiceLogin")
	IServiceLogin iServiceLogin;
	@Resource(name="startitemIServiceRegister")
	IServiceRegister iServiceRegister;
	/**
	 * One loader, built at class load, is shared by every instance; the instance initializers
	 * below read from it each time the bean is constructed.
	 */
	static  StartiemProperties propertiesUtil = new StartiemProperties("special.properties");
	protected String owner_serv_type;

	{
		 owner_serv_type = propertiesUtil.getProperty("owner_serv_type");
	}
	//控制是否开启鉴权和认证，是否注册到权限认证服务平台 
	private Boolean auth_serv_is_usable=false;
	{
		 
		// A missing or empty value gives false; otherwise Boolean.parseBoolean is used, so any
		// text but "true" (in any case) is also false.
		auth_serv_is_usable=(propertiesUtil.getProperty("auth_serv_is_usable")!=null&&!"".equals(propertiesUtil.getProperty("auth_serv_is_usable")))
				?Boolean.parseBoolean(propertiesUtil.getProperty("auth_serv_is_usable"))
				:false;
		
	}
	/*
	 * 拥有类服务标识，未设置owner_serv_unid时用作拥有类
	  */
	private String serv_unid;
	{
		serv_unid = propertiesUtil.getProperty("serv_unid");
	}
	
	/**
	 * This static guard, together with the parent check, skips refresh events that arrive while
	 * init is running. It is reset afterwards, so a later refresh of the root context runs init
	 * again.
	 */
	private static boolean flag=false;
	
	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		//root context没有父节点
		if(event.getApplicationContext().getParent()==null&&!flag) {
			flag=true;
			this.init(event);
			flag=false;
		}
		
	}
	/**
	 * 基础数据加载完成后执行。
	 */
	private void init(ContextRefreshedEvent event) {
		try {
			// The steps run in order, and an exception in any of them skips all the later ones.
			if(auth_serv_is_usable ) {
				//认证注册
				iServiceLogin.login2UathService(null);
				//注册接口到权限平台
				iServiceRegister.register2AuthServiceByApi(getApis(new RegisterVo(),event));
			}
			//设置拥有类
			if(StringUtils.isNotBlank(serv_unid)&&StringUtils.isBlank(VariableVo.owner_serv_unid)) {
				// The value is filled in only when nothing has set it yet, so an owner id that is
				// already present wins over serv_unid.
				VariableVo.owner_serv_unid=serv_unid;
			}
			//注册到管理服务
			iServiceRegister.register2ManageService(new RegisterVo());
			//登录管理服务
			iServiceLogin.login2ManageService(null);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private RegisterVo getApis(RegisterVo r,ContextRefreshedEvent event) throws UnsupportedEncodingException{
	    RequestMappingHandlerMapping bean = event.getApplicationContext().getBean(RequestMappingHandlerMapping.class);

		final Map<RequestMappingInfo, HandlerMethod> handlerMethods = bean.getHandlerMethods();
        List<Map> sendMsg = new ArrayList<Map>();
        for (final RequestMappingInfo rmi : handlerMethods.keySet()) {
				// 组装属性
				Map map = new HashMap();
				Set<RequestMethod> me=rmi.getMethodsCondition().getMethods();
				map.put("name",rmi.getName());
				map.put("serv_type",owner_serv_type);
				Iterator<RequestMethod> it=me.iterator(); 
				while(it.hasNext()){
					RequestMethod requestMethod=it.next();
					// Each put replaces the previous "verb", so a mapping with several methods
					// keeps only the last one iterated. A mapping without a method condition gets
					// no "verb" key.
					map.put("verb", requestMethod.name());
				}
				
				PatternsRequestCondition pc = rmi.getPatternsCondition();
				Set<String> pSet = pc.getPatterns();
				Iterator<String> pSetit = pSet.iterator();
				while (pSetit.hasNext() ) {
					String pattern = pSetit.next();
					// As with verb, only the last pattern iterated is kept as "path".
					map.put("path", pattern );
				}
				sendMsg.add(map);
		}
        //封装 信息
        r.setApi_msg(sendMsg);
        // The result is also published through a static field for use elsewhere.
        VariableVo.apiR=r;
	    return r;
	}
}
