package com.ixnovio.platform.cocos2dx;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Pairs a reflected Method with a JSON object of parameters.
 */
class KNPlatformCocos2dxMessage
{
    public Method     methodToCall;
    public JSONObject methodParams;
}
