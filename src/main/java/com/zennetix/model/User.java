/*
 * Holds the signed-in user's fields and persists the whole object to a private app file with Java
 * serialization. readUser loads that file and saveUser overwrites it. setUserInfo copies only the
 * profile fields from a server response and leaves account, password, token and userid untouched.
 */
package com.zennetix.model;

import com.zennetix.MainApplication;
import com.zennetix.model.response.UserInfoResponse;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 说明：用户对象
 */
public class User implements Serializable {

	public String account;
	public String nick;
	public String password;
	public String phone;
	public String token;
	public String userPhotoUrl;
	public String signature;
	public String userid;

	/**
	 * The single file shared by readUser and saveUser; renaming it makes previously saved data
	 * unreachable.
	 */
	private static final String USER_DATA_FILE_NAME = "user.dat";

	public void setUserInfo(UserInfoResponse userInfo) {
		// A null response leaves every field unchanged.
		if (userInfo != null) {
			signature = userInfo.getExplain();
			userPhotoUrl = userInfo.getPhotoImageUrl();
			nick = userInfo.getUsername();
			phone = userInfo.getPhone();
		}
	}

	/**
	 * Returns null when no file exists yet, on read errors, or when the stored class is not found.
	 * With no serialVersionUID declared, changing this class's fields can make old files fail as
	 * an IOException, which also yields null.
	 */
	public static User readUser() {
		User user = null;
		try {
			FileInputStream fileIn;
			fileIn = MainApplication.getApplicaitonContext().openFileInput(USER_DATA_FILE_NAME);
			try {
				ObjectInputStream in = new ObjectInputStream(fileIn);
				user = (User) in.readObject();
				in.close();
			} finally {
				// Closes the raw stream even when the object stream could not be created or read;
				// closing it again after in.close() does nothing further.
				fileIn.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return user;
	}

	public static void saveUser(User user) {
		if (user == null) {
			// Fails fast with an unchecked exception instead of serializing a null object.
			throw new NullPointerException("user 对象不能为空啊!");
		}

		try {
			FileOutputStream fileOut;
			// MODE_PRIVATE replaces any existing file and keeps it readable only by this app.
			fileOut = MainApplication.getApplicaitonContext().openFileOutput(USER_DATA_FILE_NAME, MainApplication.MODE_PRIVATE);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
				out.writeObject(user);
				out.close();
			} finally {
				fileOut.close();
			}

		} catch (IOException e) {
			// Write failures are only logged, so callers get no signal that saving failed.
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		// Concatenates every field; null fields print as "null".
		return "account=" + account + "    nick=" + nick + "    password="
			+ password + "    phone=" + phone + "    token=" + token
			+ "    userPhotoUrl=" + userPhotoUrl + "    signature=" + signature
			+ "    userid=" + userid + "    ";
	}
}
