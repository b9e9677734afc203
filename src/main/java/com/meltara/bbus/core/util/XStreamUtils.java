/*
 * Converts objects to XML and back with XStream, using alias maps supplied by the caller; one
 * shared instance is created lazily. Every call builds a fresh XStream through getXStream. That
 * instance skips members it cannot resolve to a class, applies default security and allows all
 * types under the com.meltara.bbus packages. The read methods also allow the aliased classes. Each
 * method returns null without touching its input when aliMap is null, and the three-map xml2Obj
 * also needs typeAliMap.
 */
package com.meltara.bbus.core.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.mapper.MapperWrapper;

import java.util.Map;
import java.util.Set;

/**
 * XStream工具类.
 */
public class XStreamUtils {
	
	private static XStreamUtils xStreamUtils;
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static XStreamUtils getInstance(){
		if (xStreamUtils==null){
			xStreamUtils=new XStreamUtils();
		}
		return xStreamUtils;
	}

	private XStreamUtils(){}
	
    private XStream getXStream(){
        // A new XStream per call means aliases and permissions from one call never carry into
        // another.
        XStream xStream = new XStream() {

            protected MapperWrapper wrapMapper(MapperWrapper next) {

                return new MapperWrapper(next) {

                    public boolean shouldSerializeMember(@SuppressWarnings("rawtypes") Class definedIn,String fieldName) {

                        // 无法解析字段对应的类（抛出异常）时不进行序列化
                        boolean isShould = false;
                        // For members reported as declared on Object, the member is kept only if
                        // its name resolves to a class; a lookup failure makes it skipped instead
                        // of throwing.
                        if (definedIn == Object.class) {
                            try {
                                if (this.realClass(fieldName) != null) {
                                    isShould = true;
                                }
                            } catch (Exception e) {
                                isShould = false;
                            }
                        } else {
                            isShould = super.shouldSerializeMember(definedIn, fieldName);
                        }

                        return isShould;
                    }
                };
            }
        };
        XStream.setupDefaultSecurity(xStream);
        // The double-star wildcard covers the package and all of its subpackages.
        xStream.allowTypesByWildcard(new String[]{"com.meltara.bbus.**"});
        return xStream;
    }

    private void allowAliasedTypes(XStream xStream, Map<String, Class<?>> aliMap){
        if (aliMap!=null){
            // Lets fromXML build aliased classes even when they lie outside the allowed package
            // wildcard.
            xStream.allowTypes(aliMap.values().toArray(new Class[0]));
        }
    }
    
	/**
	 * Aliases only rename tags on output, e.g. key "user" to UserInfoBean writes a <user> element;
	 * no types are allowed because XStream's type permissions apply to reading only.
	 */
	public String obj2Xml(Object obj,Map<String, Class<?>> aliMap){
    	String XML= null;
    	XStream xStream=getXStream();
    	if (aliMap!=null){
        	Set<String> keys=aliMap.keySet();
        	for (String key:keys) {
            	xStream.alias(key, aliMap.get(key));
			}
        	XML=xStream.toXML(obj);
    	}
    	return XML;
    }
    
	public Object xml2Obj(String XML,Map<String, Class<?>> aliMap){
    	Object object= null;
    	XStream xStream=getXStream();
    	if (aliMap!=null){
        	Set<String> keys=aliMap.keySet();
        	for (String key:keys) {
            	xStream.alias(key, aliMap.get(key));
			}
        	// Permissions are added before fromXML, which would otherwise reject classes outside
        	// the wildcard.
        	allowAliasedTypes(xStream, aliMap);
        	object=xStream.fromXML(XML);
    	}
    	return object;
    }
    
    public Object xml2Obj(String XML,Map<String, Class<?>> aliMap,String alis,@SuppressWarnings("rawtypes") Class whichClass,String tag){
        Object object= null;
        XStream xStream=getXStream();
        if (aliMap!=null){
        	Set<String> keys=aliMap.keySet();
        	for (String key:keys) {
            	xStream.alias(key, aliMap.get(key));
			}
        	// Maps the XML element named alis to the field named tag declared in whichClass.
        	xStream.aliasField(alis, whichClass, tag); 
        	allowAliasedTypes(xStream, aliMap);
        	if (whichClass!=null){
        		// whichClass is allowed separately because it need not be a value in aliMap.
        		xStream.allowTypes(new Class[]{whichClass});
        	}
        	object=xStream.fromXML(XML);
        }
        return object;
    }
    
    public Object xml2Obj(String XML,Map<String, Class<?>> aliMap,Map<String, Class<?>> typeAliMap){
        Object object= null;
        XStream xStream=getXStream();
        if (aliMap!=null){
        	Set<String> keys=aliMap.keySet();
        	for (String key:keys) {
            	xStream.alias(key, aliMap.get(key));
			}
        	if (typeAliMap!=null){
            	Set<String> typeKeys=typeAliMap.keySet();
            	for (String key:typeKeys) {
                	// aliasType names the class and also its subclasses, unlike alias.
                	xStream.aliasType(key, typeAliMap.get(key));
    			}
            	allowAliasedTypes(xStream, aliMap);
            	allowAliasedTypes(xStream, typeAliMap);
            	object=xStream.fromXML(XML);
        	}
        }
        return object;
    }
    
    
}
