/*
 * Plain field holder for one user's account data and preferences.
 */
package core;

public class User {
	
	public String email;
	public String password;
	public boolean isAdmin;
	public String prefLang;
	public String projects;
}
