/*
 * Parses a login response exactly as RegisterResponse does, adding nothing.
 */
package com.zennetix.model.response;

public class LoginResponse extends RegisterResponse {

	public LoginResponse(String jsonData) {
		super(jsonData);
	}
}
