package com.alrorex.tpq.base.ws;

@javax.jws.WebService()
public interface IWebserviceLogin {
	/**
	 * Names for login's requiredLoginFeatures, which takes plain strings rather than this enum.
	 */
	public static enum TpqFeatures { TpqUploader, TpqSync };
	public String getCurrentCustomizingId();
	
	/**
	 * call of the login method
	 *  
	 * @param aUserLoginName the e-mail of the user
	 * @param aPlainPassword the password
	 * @param aRequiredLoginFeatures the required features (see TpqFeatures)
	 * @return userDto
	 */
	public UserDto login(@javax.jws.WebParam(name = "email") String aUserLoginName, @javax.jws.WebParam(name = "password") String aPlainPassword, @javax.jws.WebParam(name = "requiredLoginFeatures") String... aRequiredLoginFeatures);
	
	/**
	 * @return the current user
	 */
	public UserDto getCurrentUser();
	
	/**
	 * logout
	 */
	public void logout();
}
