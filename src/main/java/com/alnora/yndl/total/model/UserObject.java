package com.alnora.yndl.total.model;

import java.io.Serializable;

/**
 * The logged-in user (saved in the app cache by MyApp.saveUserObject). pw is the md5 password the
 * user endpoints take; u_type is the account type sent as u_type/type (1 = mobile phone account).
 */
public class UserObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_name;
	private String user_address;
	private String user_email;
	private int country_code;
	private String user_phone;
	private String head;
	private int user_id;
	private String pw;
	private int u_type = 1;

	public UserObject(String user_name, String user_address, String user_email, int country_code,
			String user_phone, String head, int user_id, String pw) {
		this.user_name = user_name;
		this.user_address = user_address;
		this.user_email = user_email;
		this.country_code = country_code;
		this.user_phone = user_phone;
		this.head = head;
		this.user_id = user_id;
		this.pw = pw;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_email() {
		return user_email;
	}

	public String getUser_phone() {
		return user_phone;
	}

	public int getUser_id() {
		return user_id;
	}

	public String getPw() {
		return pw;
	}

	public int getU_type() {
		return u_type;
	}

	public void setU_type(int u_type) {
		this.u_type = u_type;
	}
}
