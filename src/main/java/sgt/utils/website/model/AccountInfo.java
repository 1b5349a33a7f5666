package sgt.utils.website.model;

/**
 * Plain holder for account fields, with no defaults or validation.
 */
public class AccountInfo {
	public String preloads;
	public String gameCookies;
	public String userName;
	public String password;
	public int passwordFlag;
	public String autoCode;
}
