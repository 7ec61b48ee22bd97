/*
 * Static helpers that hide sensitive data before it reaches logs. maskResponse and
 * maskJSONResponse blank out response elements named in MiddlewareValidationListener's mask list.
 * maskTrace drops stack traces when trace masking is on, and isSecureParamsPresent checks a
 * service's output definition against that listener's key list. updateServiceTimeToRequest adds up
 * service time on the servlet request across calls.
 */
package com.solvavo.middleware.utilities;

import com.kony.log.adapter.LogFactory;
import com.kony.log.adapter.Logger;
import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.registry.vo.Dataset;
import com.solvavo.middleware.registry.vo.Param;
import com.solvavo.middleware.registry.vo.Service;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MiddlewareUtils 
{
	private static final Logger logger = LogFactory.getLogger(MiddlewareUtils.class);

    /**
     * The arguments' values are never read. Only their count matters: maskString("a", "b") gives
     * "****,****", and no arguments gives an empty string.
     */
    public static String maskString(String ... strArr)
    {
        StringBuilder buffer = new StringBuilder();
        String maskedStr = null;
        try
        {
            for(int i=0; i<strArr.length; i++) {
                buffer.append("****");
                if(i<strArr.length-1) {
                    buffer.append(",");
                }
            }
            maskedStr = buffer.toString();
        }
        finally {
            // Runs after toString has already produced maskedStr, so clearing the builder does not
            // change the result.
            buffer.delete(0, buffer.length());
        }

        return maskedStr;
    }

	/**
	 * For each name in the mask list, the lazy .*? match replaces the content of every
	 * <name>...</name> pair separately. For example, with "pin" listed, "<pin>1</pin><pin>2</pin>"
	 * becomes "<pin>****</pin><pin>****</pin>". Only tags written exactly as <name>, with no
	 * attributes, match.
	 */
	public static String maskResponse(String response)
	{
		if(!MiddlewareValidationListener.getResponseElementMaskList().isEmpty()) {
            for (String element : MiddlewareValidationListener.getResponseElementMaskList()) {
                String startElement = new StringBuilder("<").append(element).append(">").toString();
		    	String endElement = new StringBuilder("</").append(element).append(">").toString();
                String regex = new StringBuilder(startElement).append(".*?").append(endElement).toString();
                response = response.replaceAll(regex, startElement + "****" + endElement);
            }
        }

		return response;
	}

    /**
     * The result is a readable string for logging, with keys unquoted. Input that is neither a
     * JSONObject nor a JSONArray gives "".
     */
    public static String maskJSONResponse(Object jsonObject) throws JSONException
    {
        StringBuilder response = new StringBuilder();

        if(jsonObject instanceof JSONObject) {
            maskJSON((JSONObject) jsonObject, response);
        } else if(jsonObject instanceof JSONArray) {
            maskJSON((JSONArray) jsonObject, response);
        }

        return response.toString();
    }

    /**
     * With "pin" listed, {"pin":"1234","id":7} is written as {pin: *******, id: 7}. The key order
     * follows the object's keys iterator.
     */
    private static void maskJSON(JSONObject jsonDocument, StringBuilder json) throws JSONException
    {
        json.append("{");
        Iterator jsonItr = jsonDocument.keys();
        while(jsonItr.hasNext()) {
            Object child = jsonItr.next();
            if (MiddlewareValidationListener.getResponseElementMaskList().contains(child)) {
                json.append(child + ": *******");
            } else {
                // Values are appended through their toString, so nested objects are written as
                // they are and only keys at this level are masked.
                json.append(child + ": " + jsonDocument.get(child.toString()));
            }
            json.append(jsonItr.hasNext() ? ", " : "");
        }
        json.append("}");
    }

    private static void maskJSON(JSONArray jsonDocument, StringBuilder json) throws JSONException
    {
        json.append("[");
        for (int i=0; i<jsonDocument.length(); i++) {
            // getJSONObject throws JSONException for any element that is not an object, and that
            // exception propagates to the caller.
            maskJSON(jsonDocument.getJSONObject(i), json);
        }
        json.append("]");
    }

    public static void maskTrace(String str, Exception e)
    {
        // With trace masking on, only the message is logged and the exception's stack trace is
        // left out.
        if (!MiddlewareValidationListener.isMaskTrace()) {
            logger.error(str, e);
        } else {
            logger.error(str);
        }
    }

    /**
     * Only the service output is examined: first the param names, then dataset ids, then the param
     * names inside each dataset. The first match with the key list returns true.
     */
    public static boolean isSecureParamsPresent(Service service)
	{
		boolean present = false;
		// Check output params
		if(!present)
		{
			ArrayList<Param> params = service.getServiceOutput().getParams();
			if(params != null)
			{
				for(int idx=0; idx<params.size(); idx++)
				{
					Param param = params.get(idx);
					if(MiddlewareValidationListener.getKeyList().contains(param.getName()))
					{
						present = true;
						break;
					}
				}
			}
			if(!present)
			{
				ArrayList<Dataset> datasets = service.getServiceOutput().getDatasets();
				if(datasets != null)
				{
					for(int idx=0; idx<datasets.size(); idx++)
					{
						Dataset dataset = datasets.get(idx);
						if(MiddlewareValidationListener.getKeyList().contains(dataset.getId()))
						{
							present = true;
							break;
						}
						else
						{
							ArrayList<Param> paramList = dataset.getParams();
							for(int idy=0; idy<paramList.size(); idy++)
							{
								Param param = paramList.get(idy);
								if(MiddlewareValidationListener.getKeyList().contains(param.getName()))
								{
									present = true;
									break;
								}
							}
						}
					}
				}

			}
		}
		return present;
	}

    /**
     * Adds serviceTime to the running total on the original servlet request. For example, calls
     * with 120 and then 80 leave 200. An attribute of any type other than Long is left unchanged.
     */
    public static void updateServiceTimeToRequest(DataControllerRequest request, long serviceTime) {
        HttpServletRequest originalRequest = (HttpServletRequest) request.getOriginalRequest();
        Object o = originalRequest.getAttribute("serviceTimeInMillis");
        if(o == null) {
            originalRequest.setAttribute("serviceTimeInMillis", serviceTime);
        } else if(o instanceof Long) {
            Long totalServiceTime = (Long) o;
            totalServiceTime = serviceTime + totalServiceTime;
            originalRequest.setAttribute("serviceTimeInMillis", totalServiceTime);
        }
    }
}
