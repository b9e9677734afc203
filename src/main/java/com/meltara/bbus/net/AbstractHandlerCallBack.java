package com.meltara.bbus.net;

/**
 * 自定义请求回调 可所有请求回调请继承此类
 *
 * @param <T> 请求返回的数据类型
 */
public abstract class AbstractHandlerCallBack<T>
{
    /**
     * 请求开始时回调
     */
    public void onStart()
    {
    }

    /**
     * 请求成功时回调
     *
     * @param t 返回数据
     */
    public void onSuccess(T t)
    {
    }

    /**
     * 请求失败时回调
     *
     * @param t 失败原因
     */
    public void onFailure(Throwable t)
    {
    }

    /**
     * 请求取消时回调
     */
    public void onCancel()
    {
    }

    /**
     * 请求结束时回调(在onSuccess或 onFailure之后被调用)
     */
    public void onComplete()
    {
    }

    /**
     * 请求完成 加载数据时回调 可根据不同请求类型 在子类中重写
     *
     * @param obj
     */
    public void onLoad(Object... obj)
    {
    }
}
