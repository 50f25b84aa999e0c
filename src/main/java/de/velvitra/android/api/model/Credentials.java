/*
 * Login data. The constructor puts a name containing @ into email and any other name into
 * username, leaving the other field null.
 */
package de.velvitra.android.api.model;

public class Credentials {

    public Credentials(String username, String password) {
        if (username.contains("@")) this.email = username;
        else this.username = username;
        this.password = password;
    }

    public String username;
    public String email;
    public String password;

}
