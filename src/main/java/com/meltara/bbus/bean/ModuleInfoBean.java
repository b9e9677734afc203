/*
 * Serializable holder for a module-support response: a status, a list of Module entries and an
 * error message. Each Module has a code, URL, name, an enabled flag ("1" on, "0" off) and a nested
 * Char object. Char holds a daily speed-up limit and a bind type. Nesting goes three levels deep,
 * and the outer toString prints each level through the inner toString methods.
 */
package com.meltara.bbus.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 作用：获取模块支持性信息
 */
public class ModuleInfoBean implements Serializable {

	/**
	 * Each nested class has its own serialVersionUID; changing any of them breaks reading of
	 * earlier serialized data.
	 */
	private static final long serialVersionUID = -8194002433787918908L;

	private String successful;// 1：正常 0：异常
	private List<Module> modules;
	private String errorMsg;// 异常时错误信息

	public String getSuccessful() {
		return successful;
	}

	public void setSuccessful(String successful) {
		this.successful = successful;
	}

	public List<Module> getModules() {
		return modules;
	}

	public void setModules(List<Module> modules) {
		this.modules = modules;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ModuleInfoBean [successful=" + successful + ", modules=" + modules + ", errorMsg=" + errorMsg + "]";
	}

	/**
	 * One module; enabled is compared as text, so values other than "1" or "0" are not rejected
	 * here.
	 */
	public static class Module implements Serializable {

		private static final long serialVersionUID = -2932880501693302237L;

		private String code;// 模块代码
		private String moduleUrl;// 模块url
		private String name;// 模块名称
		/**
		 * May be null when no extra info was set; toString then prints null for it.
		 */
		private Char charInfo;// 模块相关信息
		private String enabled;// 模块功能开启状态：1开；0关

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getModuleUrl() {
			return moduleUrl;
		}

		public void setModuleUrl(String moduleUrl) {
			this.moduleUrl = moduleUrl;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public Char getCharInfo() {
			return charInfo;
		}

		public void setCharInfo(Char charInfo) {
			this.charInfo = charInfo;
		}

		public String getEnabled() {
			return enabled;
		}

		public void setEnabled(String enabled) {
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			// charInfo is printed last even though it is declared before enabled.
			return "Module [code=" + code + ", moduleUrl=" + moduleUrl + ", name=" + name + ", enabled=" + enabled + ", charInfo=" + charInfo + "]";
		}

		/**
		 * Extra per-module settings. bindType "1" means router binding and "0" means no router
		 * binding.
		 */
		public static class Char implements Serializable {

			private static final long serialVersionUID = -7296185692147615668L;

			private String RSpeedup;// 日提速限制
			private String bindType;// 绑定类型 1.路由器绑定 0.非路由器绑定

			public String getBindType() {
				return bindType;
			}

			public void setBindType(String bindType) {
				this.bindType = bindType;
			}

			public String getRSpeedup() {
				return RSpeedup;
			}

			/**
			 * The parameter rSpeedup differs in case from the field RSpeedup, so the assignment
			 * needs no this prefix. The accessor pair maps to the property RSpeedup.
			 */
			public void setRSpeedup(String rSpeedup) {
				RSpeedup = rSpeedup;
			}

			@Override
			public String toString() {
				return "Char [bindType=" + bindType + ", RSpeedup=" + RSpeedup + "]";
			}
		}
	}
}
