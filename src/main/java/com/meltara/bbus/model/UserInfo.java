/*
 * Holds the signed-in user's profile and persists it through MobileUtil's shared-preference
 * helpers. Every public instance field is read and written by reflection. save gathers the
 * non-null fields into a map keyed by field name, query asks for each field by name and type, and
 * clear wipes the store. The store name is the md5 of the simple class name, so all three methods
 * address the same store, and renaming the class moves to a different one.
 */
package com.meltara.bbus.model;

import android.content.Context;

import com.meltara.bbus.core.util.MobileUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息 model
 */
public class UserInfo implements Serializable
{
    private static final long serialVersionUID = 7503916512591930924L;
    public String id;
    public String name;

    public String password;

    public int mobile;

    public String lanId;

    public int bindStatus;

    public int point;

    public int vipFlag;

    public String broadbandAccount;

    public String broadbandAccountCode;

    public long realRate;

    public long upRealRate;

    public long tisuRateDesc;
    
	public String district;
	

    /**
     * 获取用户信息
     * 
     * @param ct
     * @return
     */
    public static UserInfo getInstance(Context ct)
    {
        // Fills a fresh object from storage, so any field with no stored value keeps its Java
        // default of null or 0.
        return new UserInfo().query(ct);
    }

    /**
     * 保存用户信息
     * 
     * @param context
     * @return
     */
    public boolean save(Context context)
    {
        // Returns whatever writeToSharedPreferences reports, with the map from getValues as the
        // content.
        return MobileUtil.writeToSharedPreferences(context,
                MobileUtil.md5(getClass().getSimpleName()), getValues());
    }

    /**
     * 清除用户信息
     * 
     * @param context
     * @return
     */
    public boolean clear(Context context)
    {
        return MobileUtil.clearShareValues(context,
                MobileUtil.md5(getClass().getSimpleName()));
    }

    /**
     * 查询用户信息
     * 
     * @param context
     * @return
     */
    public UserInfo query(Context context)
    {
        // getFields returns only public fields, so the private serialVersionUID is never stored or
        // read back.
        Field[] mFields = this.getClass().getFields();
        String mSpName = MobileUtil.md5(getClass().getSimpleName());
        try
        {
            for (Field field : mFields)
            {
            	// Passes the field's declared type, so primitives are asked for as int or long,
            	// and the current value is passed as the default.
            	Object mVal = MobileUtil.getShareValue(context, mSpName,field.getName(), field.getType(), field.get(this));
            	// Skipping null results keeps the current value and avoids the exception that
            	// setting a primitive field to null would throw.
            	if (mVal!=null) {
            		field.set(this, mVal);
				}
            }
        }
        catch (Exception e)
        {
            // An exception stops the loop, so fields after the failing one keep their previous
            // values and the partly filled object is still returned.
            e.printStackTrace();
        }
        
        return this;
    }

    private Map<String, Object> getValues()
    {
        Map<String, Object> mMap = new HashMap<String, Object>();
        Field[] mFields = this.getClass().getFields();
        try
        {
            for (Field field : mFields)
            {
            	// Primitive fields are boxed and never null, so only null String fields are left
            	// out of the map.
            	Object mVal=field.get(this);
				if (mVal!=null) {
					mMap.put(field.getName(), field.get(this));
				}
            }
            return mMap;
        }
        catch (Exception e)
        {
            
        }
        // If reflection fails, this returns the entries gathered before the failure.
        return mMap;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public int getMobile()
    {
        return mobile;
    }

    public void setMobile(int mobile)
    {
        this.mobile = mobile;
    }

    public String getLanId()
    {
        return lanId;
    }

    public void setLanId(String lanId)
    {
        this.lanId = lanId;
    }

    public int getBindStatus()
    {
        return bindStatus;
    }

    public void setBindStatus(int bindStatus)
    {
        this.bindStatus = bindStatus;
    }

    public int getPoint()
    {
        return point;
    }

    public void setPoint(int point)
    {
        this.point = point;
    }

    public int getVipFlag()
    {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag)
    {
        this.vipFlag = vipFlag;
    }

    public String getBroadbandAccount()
    {
        return broadbandAccount;
    }

    public void setBroadbandAccount(String broadbandAccount)
    {
        this.broadbandAccount = broadbandAccount;
    }

    public String getBroadbandAccountCode()
    {
        return broadbandAccountCode;
    }

    public void setBroadbandAccountCode(String broadbandAccountCode)
    {
        this.broadbandAccountCode = broadbandAccountCode;
    }

    public long getRealRate()
    {
        return realRate;
    }

    public void setRealRate(long realRate)
    {
        this.realRate = realRate;
    }

    public long getUpRealRate()
    {
        return upRealRate;
    }

    public void setUpRealRate(long upRealRate)
    {
        this.upRealRate = upRealRate;
    }

    public long getTisuRateDesc()
    {
        return tisuRateDesc;
    }

    public void setTisuRateDesc(long tisuRateDesc)
    {
        this.tisuRateDesc = tisuRateDesc;
    }
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}

    @Override
	public String toString() {
		return "UserInfo [id=" + id + ", name=" + name + ", password=" + password + ", mobile=" + mobile + ", lanId="
				+ lanId + ", bindStatus=" + bindStatus + ", point=" + point + ", vipFlag=" + vipFlag
				+ ", broadbandAccount=" + broadbandAccount + ", broadbandAccountCode=" + broadbandAccountCode
				+ ", realRate=" + realRate + ", upRealRate=" + upRealRate + ", tisuRateDesc=" + tisuRateDesc
				+ ", district=" + district + "]";
	}

}
