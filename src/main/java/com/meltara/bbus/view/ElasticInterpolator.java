/*
 * Maps animation progress to an exponentially decaying sine wave, giving an elastic overshoot and
 * wobble. getInterpolation picks one of three private curve functions by the stored easing type.
 * Each function returns 0 for input 0 and 1 for input 1 or more, using the amplitude and period
 * set in the constructor.
 */
package com.meltara.bbus.view;

import android.view.animation.Interpolator;

/**
 * 弹性反弹补间工具,辅助Animation,相当于easing
 * 
 */
public class ElasticInterpolator implements Interpolator{

	private EasingType.Type type;
	private float amplitude;
	private float period;
	
	/**
	 * @param type 缓动类型
	 * @param amplitude 振幅
	 * @param period 周期
	 */
	public ElasticInterpolator(EasingType.Type type,float amplitude,float period){
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}
	
	/**
	 * A null type matches no branch and yields 0 for every input.
	 */
	public float getInterpolation(float input) {
		if(type == EasingType.Type.IN){
			return in(input, amplitude, period);
		}else if(type == EasingType.Type.OUT){
			return out(input, amplitude, period);
		}else if(type == EasingType.Type.INOUT){
			return inout(input, amplitude, period);
		}
		return 0;
	}
	
	private float in(float t ,float a,float p){
		float ret = 0;
		if(t == 0)
			return 0;
		if(t >= 1f)
			return 1f;
		
		if(p == 0)
			p = 0.3f;
		float s = 0f;
		// Amplitudes below 1 are raised to 1 with shift s = p/4 (p=0.3 gives 0.075); otherwise s
		// comes from asin(1/a), which is defined only for a ≥ 1.
		if(a == 0 || a < 1){
			a = 1;
			s = p / 4f;
		}else{
			s = (float)(p/(2 * Math.PI) * Math.asin(1/a));
		}
		t = t - 1;
		ret = (float)-(a * Math.pow(2, 10 * t)* Math.sin((t - s) * (2 * Math.PI) / p));
		return ret;
	}
	
	private float out(float t ,float a,float p){
		float ret = 0;
		if(t == 0)
			return 0;
		if(t >= 1f)
			return 1f;
		if(p == 0)
			p = 0.3f;
		float s = 0f;
		if(a == 0 || a < 1){
			a = 1f;
			s = p / 4f;
		}else{
			s = (float) (p/(2 * Math.PI) * Math.asin(1/a));
		}
		ret = (float)(a * Math.pow(2,-10 * t) * Math.sin((t-s)*(2*Math.PI)/p) + 1);
		return ret;
	}

	private float inout(float t ,float a,float p){
		float ret = 0;
		if(t == 0)
			return 0;
		if(t >= 1f)
			return 1f;
		if(p == 0)
			p = 0.3f * 1.5f;
		float s = 0f;
		if(a == 0 || a < 1){
			a = 1f;
			s = p / 4f;
		}else{
			s = (float)(p/(2*Math.PI) * Math.asin(1/a));
		}
		// Doubles t so each half of the input runs a full in or out curve, each scaled by 0.5.
		if((t = t * 2) < 1){
			t = t - 1;
			ret =  (float)(-0.5 * (a * Math.pow(2, 10 * t)* Math.sin((t - s) * (2 * Math.PI) / p)));
		}else{
			t = t - 1;
			ret =  (float)(a * Math.pow(2, -10 * t)*Math.sin((t-s)*(2*Math.PI)/p) * 0.5 + 1);
		}
		return ret;
	}
}
