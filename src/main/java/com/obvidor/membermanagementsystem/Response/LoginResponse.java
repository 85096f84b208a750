package com.obvidor.membermanagementsystem.Response;

/**
 * Result of a login; the token is stored and sent back as "BasicAuth " + token.
 */
public class LoginResponse {

    private String Token;

    public String getToken() {
        return Token;
    }

    public void setToken(String Token) {
        this.Token = Token;
    }
}
