/*
 * Carries the logged-in user returned by login: id, username, nickname and email, all held as
 * strings with plain getters and setters and no checks.
 */
package cn.oblavan.manager.entity;

/**
 * 登录用户：/login 返回的 data 对象（fastjson 读写，UserUtil 存取）
 */
public class User {

    /**
     * The id is kept as a string, so compare it with equals rather than as a number.
     */
    private String id;
    private String username;
    private String nickname;
    private String email;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
