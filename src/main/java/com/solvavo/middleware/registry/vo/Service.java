package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Service<br>
 * 
 * This class holds service attributes, service input/output details of a service.
 * 
 */

@XmlRootElement
public class Service implements Serializable
{
    /**
     * Getters carry the JAXB annotations, so these field defaults apply whenever the XML omits the
     * attribute.
     */
    private static final long serialVersionUID = 1L;
	private String id="";
	private String serviceType="";
	private boolean smsEnabled=false;
	private String smsCode="";
	private boolean cachable=false;
	/**
	 * Kept as text exactly as read from the XML attribute; callers must parse it before using it
	 * as seconds.
	 */
	private String cacheduration="";
	private String encfld="";
	@XmlElement(name="service-config")
	public ServiceConfig getServiceConfig()
	{
		return serviceConfig;
	}

	public void setServiceConfig(ServiceConfig serviceConfig) 
	{
		this.serviceConfig = serviceConfig;
	}

	private ServiceConfig serviceConfig = new ServiceConfig();	// config params
	/**
	 * Maps the XML attribute "passwordencrypted" onto the field encfld.
	 */
	@XmlAttribute(name="passwordencrypted")
	public String getEncFld() 
	{
		return encfld;
	}

	public void setEncFld(String passwordEncrypted) 
	{
		this.encfld = passwordEncrypted;
	}

	@XmlAttribute
	public boolean isCachable() 
	{
		return cachable;
	}

	public void setCachable(boolean isCachable) 
	{
		this.cachable = isCachable;
	}

	@XmlAttribute
	public String getCacheduration() 
	{
		return cacheduration;
	}

	public void setCacheduration(String cacheduration) 
	{
		this.cacheduration = cacheduration;
	}

	/**
	 * Created eagerly so getServiceInput and getServiceOutput return non-null unless a setter
	 * passes null.
	 */
	private ServiceInput serviceInput = new ServiceInput();	// input params
	private ServiceOutput serviceOutput = new ServiceOutput();	// output params

	/**
	 * @return the id
	 */
	@XmlAttribute
	public String getId() 
	{
		return id;
	}

	/**
	 *
	 * @param id the id to set
	 */
	public void setId(String id)
	{
		this.id = id;
	}



	/**
	 *
	 * @return the serviceInput
	 */
	@XmlElement(name="service-input")
	public ServiceInput getServiceInput() 
	{
		return serviceInput;
	}

	/**
	 *
	 * @param serviceInput the serviceInput to set
	 */
	public void setServiceInput(ServiceInput serviceInput) 
	{
		this.serviceInput = serviceInput;
	}

	/**
	 *
	 * @return the serviceOutput
	 */
	@XmlElement(name="service-output")
	public ServiceOutput getServiceOutput()
	{
		return serviceOutput;
	}

	/**
	 *
	 * @param serviceOutput the serviceOutput to set
	 */
	public void setServiceOutput(ServiceOutput serviceOutput) 
	{
		this.serviceOutput = serviceOutput;
	}

	/**
	 *
	 * @return the serviceType
	 */
	@XmlAttribute(name="type")
	public String getServiceType()
	{
		return serviceType;
	}

	/**
	 *
	 * @param serviceType the serviceType to set
	 */
	public void setServiceType(String serviceType)
	{
		this.serviceType = serviceType;
	}

	/**
	 * @return the smsCode
	 */
	@XmlAttribute(name="smscode")
	public String getSmsCode() 
	{
		return smsCode;
	}

	/**
	 *
	 * @param smsCode the smsCode to set
	 */
	public void setSmsCode(String smsCode)
	{
		this.smsCode = smsCode;
	}

	/**
	 * @return the smsenabled
	 */
	@XmlAttribute(name="smsenabled")
	public boolean isSmsEnabled() 
	{
		return smsEnabled;
	}

	/**
	 *
	 * @param smsEnabled the smsEnabled flag to set
	 */
	public void setSmsEnabled(boolean smsEnabled)
	{
		this.smsEnabled = smsEnabled;
	}

}
