/*
 * Holds a first name, last name and nickname as strings, written only through setters and not read
 * here.
 */
package device.protocol;

public class NameInfo {

    private String firstName;
    private String lastName;
    private String nickname;

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
